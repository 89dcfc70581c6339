/*
 * Push payload sent when a driver switches monitoring on or off; only the message text is exposed,
 * and retCode stays internal.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 司机开关监控的推送消息（retCode 为 3）：通知公司刷新熟车列表
 */
public class ToggleMonitorPushMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private int retCode;
	private String message;

	public String getMessage() {
		return message;
	}
}
