/*
 * A member level's ID and name, both read-only; Serializable with a fixed serialVersionUID so an
 * instance can be passed in an Intent.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 会员等级
 */
public class MemberLevelInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String member_level_id;// 会员等级ID
	private String member_level_name;// 会员等级名称

	/**
	 * [获取：会员等级ID]
	 */
	public String getMember_level_id() {
		return member_level_id;
	}

	/**
	 * [获取：会员等级名称]
	 */
	public String getMember_level_name() {
		return member_level_name;
	}

}
