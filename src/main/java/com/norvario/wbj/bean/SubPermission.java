/*
 * One sub-permission under a role's permission, read-only. role_permission_id names the role's
 * grant record, code identifies the sub-permission, and permission_status is the on/off int.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 角色某一权限下的子权限。code 是子权限编码（如物流软件的 200001~200006），
 * permission_status 为 1 表示开启。
 */
public class SubPermission implements Serializable {
	private String role_permission_id;
	private String permission_id;
	private String code;
	private String name;
	private int permission_status;

	public String getRole_permission_id() {
		return role_permission_id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getPermission_status() {
		return permission_status;
	}
}
