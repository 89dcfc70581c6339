/*
 * Holds one mobile number and password pair, set only by the constructor since no method here
 * changes them; Serializable with a fixed serialVersionUID so stored copies stay readable.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 登录时保存的账号和密码，下次打开登录页时回填
 */
public class Account implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mobile;// 手机号
	private String password;// 密码

	public Account(String mobile, String password) {
		this.mobile = mobile;
		this.password = password;
	}

	/**
	 * [获取：手机号]
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * [获取：密码]
	 */
	public String getPassword() {
		return password;
	}

}
