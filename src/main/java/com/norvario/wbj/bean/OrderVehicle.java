/*
 * An order a driver is carrying, with the company's name, logo and contact, the contact's chat
 * account and the reporting interval. All fields are read-only; order_vehicle_id identifies the
 * order-vehicle pair, the same kind of ID that LocationTimer tags its fixes with.
 */
package com.norvario.wbj.bean;

/**
 * 司机承运的订单（订单车辆）。period 是定位上报的间隔（秒）。
 */
public class OrderVehicle {
	private String order_vehicle_id;
	private String order_number;
	private String company_id;
	private String companyName;
	private String logo;
	private String name;
	private String mobile;
	private String hx_account;
	private int period;

	public String getOrder_vehicle_id() {
		return order_vehicle_id;
	}

	public String getOrder_number() {
		return order_number;
	}

	public String getCompany_id() {
		return company_id;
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

	public int getPeriod() {
		return period;
	}
}
