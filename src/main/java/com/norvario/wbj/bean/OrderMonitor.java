/*
 * Serializable snapshot of one vehicle on an order: order, vehicle, driver-vehicle, user and
 * company ids, the vehicle number, type and length, the last address and time, status codes, a
 * monitor switch, an hx_account and a mobile number. The class holds no logic, and every accessor
 * stores or returns its field directly. Numeric fields read 0 and strings read null until they are
 * set.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

public class OrderMonitor implements Serializable {
	/**
	 * The serialVersionUID is fixed, so instances serialized earlier stay readable after
	 * compatible field changes. Changing this number makes every previously serialized instance
	 * fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -4467032202112204338L;
	/**
	 * period, status, position_status and monitor_switch are plain ints with no range check, so
	 * any code value is accepted, including 0 for a field that was never set.
	 */
	private int period;
	private String name;
	private int length;
	private int position_status;
	private String last_address;
	private String motorcycle_type_id;
	/**
	 * last_time, create_time and nearly_time are longs. An unset value reads as 0, which cannot be
	 * told apart from a real zero time.
	 */
	private long last_time;
	private String user_id;
	private String vehicle_id;
	private String motorcycle_type_name;
	private String vehicle_number;
	private String order_vehicle_id;
	private long create_time;
	private String driver_vehicle_id;
	private String company_id;
	private long nearly_time;
	private String order_number;
	private int status;
	private int monitor_switch;
	private String hx_account;
	public String getOrder_number() {
		return order_number;
	}
	public void setOrder_number(String order_number) {
		this.order_number = order_number;
	}
	public String getCompany_id() {
		return company_id;
	}
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
	public long getNearly_time() {
		return nearly_time;
	}
	public void setNearly_time(long nearly_time) {
		this.nearly_time = nearly_time;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getMonitor_switch() {
		return monitor_switch;
	}
	public void setMonitor_switch(int monitor_switch) {
		this.monitor_switch = monitor_switch;
	}
	public long getLast_time() {
		return last_time;
	}
	public void setLast_time(long last_time) {
		this.last_time = last_time;
	}
	public String getHx_account() {
		return hx_account;
	}
	public void setHx_account(String hx_account) {
		this.hx_account = hx_account;
	}
	public int getPeriod() {
		return period;
	}
	public void setPeriod(int period) {
		this.period = period;
	}
	public String getVehicle_id() {
		return vehicle_id;
	}
	public void setVehicle_id(String vehicle_id) {
		this.vehicle_id = vehicle_id;
	}
	public String getLast_address() {
		return last_address;
	}
	public void setLast_address(String last_address) {
		this.last_address = last_address;
	}
	public String getMotorcycle_type_name() {
		return motorcycle_type_name;
	}
	public void setMotorcycle_type_name(String motorcycle_type_name) {
		this.motorcycle_type_name = motorcycle_type_name;
	}
	public String getVehicle_number() {
		return vehicle_number;
	}
	public void setVehicle_number(String vehicle_number) {
		this.vehicle_number = vehicle_number;
	}
	public String getDriver_vehicle_id() {
		return driver_vehicle_id;
	}
	public void setDriver_vehicle_id(String driver_vehicle_id) {
		this.driver_vehicle_id = driver_vehicle_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public int getPosition_status() {
		return position_status;
	}
	public void setPosition_status(int position_status) {
		this.position_status = position_status;
	}
	public String getMotorcycle_type_id() {
		return motorcycle_type_id;
	}
	public void setMotorcycle_type_id(String motorcycle_type_id) {
		this.motorcycle_type_id = motorcycle_type_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getOrder_vehicle_id() {
		return order_vehicle_id;
	}
	public void setOrder_vehicle_id(String order_vehicle_id) {
		this.order_vehicle_id = order_vehicle_id;
	}
	/**
	 * mobile is declared after the other accessors, but it is an ordinary field like the rest. Its
	 * position changes neither default serialization, which orders fields by name, nor the
	 * accessors.
	 */
	private String mobile;
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
