/*
 * One familiar vehicle with its driver: IDs, plate, driver name and phone, vehicle type, length
 * and chat account, all read-only. monitor_switch says whether the driver allows monitoring, and
 * driver_vehicle_id names the driver-vehicle pair used when asking for a position.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 我的熟车：公司熟悉的一辆车及其司机（熟车列表的一项）
 */
public class MyVehicle implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 司机用户ID */
	private String user_id;
	/** 司机与车辆的关联ID，请求定位时用 */
	private String driver_vehicle_id;
	private String vehicle_number;
	private String name;
	private String mobile;
	private String motorcycle_type_name;
	/** 车长（米） */
	private double length;
	/** 司机的环信账号 */
	private String hx_account;
	/** 司机是否允许监控：1 允许 */
	private int monitor_switch;

	public String getUser_id() {
		return user_id;
	}

	public String getDriver_vehicle_id() {
		return driver_vehicle_id;
	}

	public String getVehicle_number() {
		return vehicle_number;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getMotorcycle_type_name() {
		return motorcycle_type_name;
	}

	public double getLength() {
		return length;
	}

	public String getHx_account() {
		return hx_account;
	}

	public int getMonitor_switch() {
		return monitor_switch;
	}
}
