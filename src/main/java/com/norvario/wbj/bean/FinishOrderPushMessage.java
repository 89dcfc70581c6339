/*
 * Serializable holder for the outcome of finishing an order: an int return code, the order vehicle
 * id it refers to and a text message, stored and read through plain accessors with no checks.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

public class FinishOrderPushMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private int retCode;
	private String orderVehicleId;
	private String message;
	public int getRetCode() {
		return retCode;
	}
	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}
	public String getOrderVehicleId() {
		return orderVehicleId;
	}
	public void setOrderVehicleId(String orderVehicleId) {
		this.orderVehicleId = orderVehicleId;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
