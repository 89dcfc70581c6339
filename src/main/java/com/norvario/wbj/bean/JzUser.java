/*
 * Read-only operator of the logistics software and the city they are bound to. cityID is a String,
 * so compare it with equals against "-1" to detect an unbound account.
 */
package com.norvario.wbj.bean;

/**
 * 物流软件（H5权限）用户：开单操作人及其绑定的网点城市。
 * cityID 为 "-1" 表示帐号没有绑定网点。
 */
public class JzUser {
	private String userID;
	private String userName;
	private String cityID;
	private String cityName;

	public String getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public String getCityID() {
		return cityID;
	}

	public String getCityName() {
		return cityName;
	}
}
