/*
 * An outlet's ID and its address, split into province, city, district and street. contacts and
 * contact_phone are parallel comma-separated lists: "A,B" with "111,222" means A has 111 and B has
 * 222, so both must be split the same way.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 网点；联系人、电话是逗号分隔、按位置对应的两个字符串
 */
public class Netdot implements Serializable {
	private String institution_id;
	private String provinceName;
	private String cityName;
	private String areaName;
	private String address;
	private String contacts;
	private String contact_phone;

	public String getInstitution_id() {
		return institution_id;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getAddress() {
		return address;
	}

	public String getContacts() {
		return contacts;
	}

	public String getContact_phone() {
		return contact_phone;
	}
}
