/*
 * Serializable message tied to an order vehicle: sender and driver user ids, a push id, a title
 * and content, a raw JSON string, status, position status and period codes, and long creation and
 * modification times. The accessors copy values directly. The JSON text is kept as a string and is
 * never parsed here.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

public class PositionMessage implements Serializable {

	private String order_vehicle_id;
	private String driver_user_id;
	private String title;
	private long modify_time;
	private long create_time;
	private String content;
	private String from_user_id;
	
	private String push_id;
	/**
	 * json_message is stored verbatim, so any structure inside it is checked only by whoever
	 * parses it later.
	 */
	private String json_message;
	private int status;
	private int position_status;
	private int period;
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFrom_user_id() {
		return from_user_id;
	}
	public void setFrom_user_id(String from_user_id) {
		this.from_user_id = from_user_id;
	}
	public String getPush_id() {
		return push_id;
	}
	public void setPush_id(String push_id) {
		this.push_id = push_id;
	}
	public String getJson_message() {
		return json_message;
	}
	public void setJson_message(String json_message) {
		this.json_message = json_message;
	}
	public String getOrder_vehicle_id() {
		return order_vehicle_id;
	}
	public void setOrder_vehicle_id(String order_vehicle_id) {
		this.order_vehicle_id = order_vehicle_id;
	}
	public String getDriver_user_id() {
		return driver_user_id;
	}
	public void setDriver_user_id(String driver_user_id) {
		this.driver_user_id = driver_user_id;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getPosition_status() {
		return position_status;
	}
	public void setPosition_status(int position_status) {
		this.position_status = position_status;
	}
	public int getPeriod() {
		return period;
	}
	public void setPeriod(int period) {
		this.period = period;
	}
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public long getModify_time() {
		return modify_time;
	}
	public void setModify_time(long modify_time) {
		this.modify_time = modify_time;
	}
	/**
	 * Although declared last, it applies to the whole class. Keeping it at 1L lets instances
	 * serialized before a compatible field change still load.
	 */
	private static final long serialVersionUID = 1L;
}
