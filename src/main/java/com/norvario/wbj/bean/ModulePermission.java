/*
 * A home-screen module with this role's permission on it. Of its seven fields only sort has a
 * getter, so that position number is the one value read through this class.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 首页模块及当前角色对它的权限。sort 是模块在首页的序号（1~12），
 * 首页按它选图标和要打开的界面；permission_status 为 1 表示开启。
 */
public class ModulePermission implements Serializable {
	private String module_id;
	private String permission_id;
	private String code;
	private String name;
	private int sort;
	private String role_permission_id;
	private int permission_status;

	public int getSort() {
		return sort;
	}
}
