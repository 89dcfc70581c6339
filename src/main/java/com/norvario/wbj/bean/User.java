package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 登录用户（登录接口 result 的内容），字段名与服务器返回的 JSON 键一致
 */
public class User implements Serializable {

	/**
	 * Fixed serial version; changing it makes users serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String user_id;// 用户ID
	private String company_id;// 所属公司ID
	private String token;// 登录令牌
	private String mobile;// 手机号
	private String name;// 姓名
	private String type;// 用户类型，司机为 driver
	private String hx_account;// 环信账号
	private String role_id;// 角色ID
	private int role_type;// 角色类型，3 为老板
	private String web_id;// 物流系统中的网点ID

	/**
	 * [获取：用户ID]
	 */
	public String getUser_id() {
		return user_id;
	}

	/**
	 * [获取：所属公司ID]
	 */
	public String getCompany_id() {
		return company_id;
	}

	/**
	 * [获取：登录令牌]
	 */
	public String getToken() {
		return token;
	}

	/**
	 * [获取：手机号]
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * [设置：手机号]
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * [获取：姓名]
	 */
	public String getName() {
		return name;
	}

	/**
	 * [获取：用户类型]
	 */
	public String getType() {
		return type;
	}

	/**
	 * [获取：环信账号]
	 */
	public String getHx_account() {
		return hx_account;
	}

	/**
	 * [获取：角色ID]
	 */
	public String getRole_id() {
		return role_id;
	}

	/**
	 * [获取：角色类型]
	 */
	public int getRole_type() {
		return role_type;
	}

	/**
	 * [获取：物流系统网点ID]
	 */
	public String getWeb_id() {
		return web_id;
	}

}
