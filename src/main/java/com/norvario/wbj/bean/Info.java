/*
 * Profile of a chat partner: user and chat-account IDs, name, phone, company, a memo and an
 * avatar. image is the only settable field, so a caller can replace a relative avatar path with a
 * complete one.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 聊天对象的个人信息
 */
public class Info implements Serializable {
	private String user_id;
	/** 环信账号 */
	private String hx_account;
	private String name;
	private String mobile;
	private String companyName;
	/** 备注 */
	private String memo;
	/** 头像，可能是相对路径 */
	private String image;

	public String getUser_id() {
		return user_id;
	}

	public String getHx_account() {
		return hx_account;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getMemo() {
		return memo;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
