/*
 * Push payload asking the driver to start reporting an order vehicle's position. It exposes the
 * vehicle ID, message and interval, while retCode is held but not exposed.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 起始定位推送消息（retCode 为 1）：要求司机按 period 分钟的间隔上报该订单车辆的位置
 */
public class RequestPositionPushMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	private int retCode;
	private String orderVehicleId;
	private String message;
	private int period;

	public String getOrderVehicleId() {
		return orderVehicleId;
	}

	public String getMessage() {
		return message;
	}

	public int getPeriod() {
		return period;
	}
}
