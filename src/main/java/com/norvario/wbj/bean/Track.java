/*
 * One recorded position of an order vehicle: the address text, latitude and longitude as doubles,
 * and a numeric creation time.
 */
package com.norvario.wbj.bean;

/**
 * 订单车辆的一个定位点（位置历史）
 */
public class Track {
	private String address;
	private double latitude;
	private double longitude;
	private long create_time;

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public long getCreate_time() {
		return create_time;
	}
}
