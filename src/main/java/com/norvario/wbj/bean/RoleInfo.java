/*
 * A company role offered at staff registration, as a read-only ID and name.
 */
package com.norvario.wbj.bean;

/**
 * 公司的一个角色（注册内部用户时选择）
 */
public class RoleInfo {
	private String role_id;
	private String name;

	public String getRole_id() {
		return role_id;
	}

	public String getName() {
		return name;
	}
}
