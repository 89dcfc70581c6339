/*
 * Read-only record of one points-exchange order in the prize lookup: pickup number, goods title
 * and image, claimer and status. create_time is a long, so it holds a numeric timestamp rather
 * than formatted text.
 */
package com.norvario.wbj.bean;

/**
 * 兑奖查询中的积分兑换订单（兑换商品的提货信息）
 */
public class DJCXExpiryInfo {

	private String exchange_goods_order_id;// 兑换订单ID
	private String order_no;// 兑换号
	private String title;// 商品名称
	private String nick_name;// 用户名
	private String mobile;// 手机号
	private String path;// 商品图片地址
	private long create_time;// 兑换时间
	private int exchange_status;// 兑换状态，1为未领取

	public String getExchange_goods_order_id() {
		return exchange_goods_order_id;
	}

	public String getOrder_no() {
		return order_no;
	}

	public String getTitle() {
		return title;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPath() {
		return path;
	}

	public long getCreate_time() {
		return create_time;
	}

	public int getExchange_status() {
		return exchange_status;
	}
}
