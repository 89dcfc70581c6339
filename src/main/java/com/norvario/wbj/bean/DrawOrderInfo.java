/*
 * Read-only record of one winning lottery order in the prize lookup, shaped like the
 * points-exchange record but naming the draw and the prize. create_time is a numeric long and the
 * status is an int code.
 */
package com.norvario.wbj.bean;

/**
 * 兑奖查询中的抽奖中奖订单
 */
public class DrawOrderInfo {

	private String draw_order_id;// 中奖订单ID
	private String order_no;// 兑换号
	private String name;// 抽奖活动名称
	private String prize_name;// 奖品名称
	private String nick_name;// 用户名
	private String mobile;// 手机号
	private String path;// 奖品图片地址
	private long create_time;// 中奖时间
	private int exchange_status;// 兑换状态，1为未领取

	public String getDraw_order_id() {
		return draw_order_id;
	}

	public String getOrder_no() {
		return order_no;
	}

	public String getName() {
		return name;
	}

	public String getPrize_name() {
		return prize_name;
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
