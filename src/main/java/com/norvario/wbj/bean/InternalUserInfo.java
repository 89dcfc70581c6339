/*
 * Read-only staff record: user ID, name, phone, role name and the outlet ID (web_id) that ties the
 * person to the logistics system.
 */
package com.norvario.wbj.bean;

/**
 * 内部用户（员工、主管、老板）
 */
public class InternalUserInfo {
	private String user_id;
	private String name;
	private String mobile;
	private String role_name;
	private String web_id;

	public String getUser_id() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getRole_name() {
		return role_name;
	}

	public String getWeb_id() {
		return web_id;
	}
}
