/*
 * A customer's shipment booking on a route. It carries the route ID, the start and stop city
 * names, sender and receiver contacts, goods with volume, weight and quantity as Strings, the
 * pickup address, remarks and the creation time. Every field is read-only here. status is an int
 * code, so filters compare it with 0, 1 or 2 rather than text, and hx_account lets the app open a
 * chat with the sender.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 订单（客户在线路上预约的发货）
 */
public class Order implements Serializable {
	private String order_id;
	private String order_no;
	private String line_id;
	/** 订单状态：0已预约 1已受理 2已取消 */
	private int status;
	/** 发货人头像，可能是相对路径 */
	private String faceImage;
	private String startCityName;
	private String stopCityName;
	private String sender;
	private String sender_phone;
	/** 发货人的环信账号，聊天用 */
	private String hx_account;
	private String goods;
	private String volume;
	private String weight;
	private String quantity;
	private String address;
	private String receiver;
	private String receiver_phone;
	private String remarks;
	/** 下单时间（毫秒） */
	private long create_time;

	public String getOrder_id() {
		return order_id;
	}

	public String getOrder_no() {
		return order_no;
	}

	public String getLine_id() {
		return line_id;
	}

	public int getStatus() {
		return status;
	}

	public String getFaceImage() {
		return faceImage;
	}

	public String getStartCityName() {
		return startCityName;
	}

	public String getStopCityName() {
		return stopCityName;
	}

	public String getSender() {
		return sender;
	}

	public String getSender_phone() {
		return sender_phone;
	}

	public String getHx_account() {
		return hx_account;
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

	public String getReceiver() {
		return receiver;
	}

	public String getReceiver_phone() {
		return receiver_phone;
	}

	public String getRemarks() {
		return remarks;
	}

	/**
	 * Millisecond value; dividing by 1000 gives seconds, so 1500000000000 becomes 1500000000.
	 */
	public long getCreate_time() {
		return create_time;
	}
}
