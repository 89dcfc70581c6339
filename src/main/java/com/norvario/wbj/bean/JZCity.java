/*
 * A departure or arrival city in the logistics software, with its outlet address and phone for
 * printing. It is built either empty or from an ID and name alone; in the second case the address
 * and phone stay null.
 */
package com.norvario.wbj.bean;

/**
 * 物流软件的网点城市（始发站、到达站），带网点地址和电话，打印托运单时用。
 */
public class JZCity {
	private String cityID;
	private String cityName;
	private String cityTypeaddress;
	private String cityTypeTel;

	public JZCity() {
	}

	/**
	 * 只知道编号和名称时（例如用操作人所在网点做始发站）使用，地址和电话为空
	 */
	public JZCity(String cityID, String cityName) {
		this.cityID = cityID;
		this.cityName = cityName;
	}

	public String getCityID() {
		return cityID;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityTypeaddress() {
		return cityTypeaddress;
	}

	public String getCityTypeTel() {
		return cityTypeTel;
	}
}
