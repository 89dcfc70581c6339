/*
 * Member-list reply: callers check getRet() for 0 before reading getResult(), which returns the
 * list as held, without copying it.
 */
package com.norvario.wbj.bean;

import java.util.List;

/**
 * 会员接口的应答：ret为0表示成功，result为会员列表
 */
public class ResponeHandler {

	private int ret;
	private String message;
	private List<MemberInfo> result;

	public int getRet() {
		return ret;
	}

	public String getMessage() {
		return message;
	}

	public List<MemberInfo> getResult() {
		return result;
	}
}
