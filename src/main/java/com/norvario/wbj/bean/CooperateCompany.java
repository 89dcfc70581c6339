/*
 * Describes one logistics company a driver works with, together with that company's contact, chat
 * account and the driver and driver-vehicle IDs linking them. Only monitor_switch has a setter, so
 * it is the one field callers can update in place; everything else is read-only.
 */
package com.norvario.wbj.bean;

/**
 * 司机合作的物流公司。monitor_switch 为 1 表示公司可以监控该司机的位置，-1 表示关闭。
 */
public class CooperateCompany {
	private String companyId;
	private String companyName;
	private String logo;
	private String name;
	private String mobile;
	private String hx_account;
	private String driverId;
	private String driverVehicleId;
	private int monitor_switch;

	public String getCompanyId() {
		return companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getLogo() {
		return logo;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getHx_account() {
		return hx_account;
	}

	public String getDriverId() {
		return driverId;
	}

	public String getDriverVehicleId() {
		return driverVehicleId;
	}

	public int getMonitor_switch() {
		return monitor_switch;
	}

	public void setMonitor_switch(int monitor_switch) {
		this.monitor_switch = monitor_switch;
	}
}
