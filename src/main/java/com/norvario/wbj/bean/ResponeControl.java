/*
 * Minimal reply wrapper that exposes only the server's message text for display.
 */
package com.norvario.wbj.bean;

/**
 * 只需提示服务器信息的操作应答（如会员等级推送）
 */
public class ResponeControl {

	private String message;

	public String getMessage() {
		return message;
	}
}
