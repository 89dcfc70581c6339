/*
 * A coupon code a user has claimed, with its face value, spend threshold, validity window,
 * instructions and claimer. Serializable so a whole instance can travel in an Intent; it declares
 * no serialVersionUID, so the JVM derives one from the class shape.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 用户领取的优惠券（券码），详情页通过Intent传递
 */
public class CouponCodeInfo implements Serializable {

	private String coupon_code_id;// 券码ID
	private String code;// 优惠券号
	private String name;// 优惠券名称
	private int face_value;// 面值
	/**
	 * Threshold for an order total; with face_value 10 and limit_money 100, the coupon applies
	 * only from 100 upward.
	 */
	private int limit_money;// 满多少可用
	private String effect_time;// 生效时间
	private String expire_time;// 过期时间
	private String instructions;// 使用说明
	private String nick_name;// 领取人
	private String mobile;// 领取人手机号
	private int status;// 状态，0为未使用

	public String getCoupon_code_id() {
		return coupon_code_id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getFace_value() {
		return face_value;
	}

	public int getLimit_money() {
		return limit_money;
	}

	public String getEffect_time() {
		return effect_time;
	}

	public String getExpire_time() {
		return expire_time;
	}

	public String getInstructions() {
		return instructions;
	}

	public String getNick_name() {
		return nick_name;
	}

	public String getMobile() {
		return mobile;
	}

	public int getStatus() {
		return status;
	}
}
