/*
 * A role in permission management with its ID, company, name and type. It is read-only and
 * Serializable, so the whole role can go into the Intent for the single-role permission screen.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 权限管理中的角色。type 是角色类型（3 为老板），随 Intent 传给单角色权限界面。
 */
public class PermissionRoleInfo implements Serializable {
	private String role_id;
	private String company_id;
	private String name;
	private int type;

	public String getRole_id() {
		return role_id;
	}

	public String getCompany_id() {
		return company_id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}
}
