/*
 * A vehicle and its driver, passed whole through an Intent to the add/edit vehicle screen, so it
 * is Serializable with a fixed serialVersionUID. It carries both motorcycle_type_id and the type's
 * name, letting a form show the name while submitting the ID; length is a double.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 车辆及其司机的信息，随 Intent 传给添加/修改车辆界面
 */
public class VehicleInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String vehicle_id;
	private String driver_id;
	private String name;
	private String mobile;
	private String vehicle_number;
	private String motorcycle_type_id;
	private String motorcycle_type_name;
	private double length;

	public String getVehicle_id() {
		return vehicle_id;
	}

	public String getDriver_id() {
		return driver_id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getVehicle_number() {
		return vehicle_number;
	}

	public String getMotorcycle_type_id() {
		return motorcycle_type_id;
	}

	public String getMotorcycle_type_name() {
		return motorcycle_type_name;
	}

	public double getLength() {
		return length;
	}
}
