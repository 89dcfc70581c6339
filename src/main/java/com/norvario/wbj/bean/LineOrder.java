/*
 * An accepted order on a route, with the sender, goods, volume, weight, quantity, address and
 * creation time. Volume, weight and quantity are Strings, so any arithmetic on them needs parsing
 * first.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 线路上已受理的订单
 */
public class LineOrder implements Serializable {
	private String order_no;
	private String sender;
	private String sender_phone;
	private String goods;
	private String volume;
	private String weight;
	private String quantity;
	private String address;
	/** 下单时间（毫秒） */
	private long create_time;

	public String getOrder_no() {
		return order_no;
	}

	public String getSender() {
		return sender;
	}

	public String getSender_phone() {
		return sender_phone;
	}

	public String getGoods() {
		return goods;
	}

	public String getVolume() {
		return volume;
	}

	public String getWeight() {
		return weight;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getAddress() {
		return address;
	}

	public long getCreate_time() {
		return create_time;
	}
}
