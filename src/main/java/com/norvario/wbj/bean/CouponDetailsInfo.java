/*
 * Serializable description of a coupon held as getters and setters: ids, name, instructions, code
 * text, timestamps, a member-level id, and integer limits, counts and face value. No method checks
 * or relates the values. take_num, total_num and limit_number are stored exactly as given, with no
 * rule keeping one within another.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

public class CouponDetailsInfo implements Serializable {


	private String company_id;
	private String coupon_id;
	private String instructions;
	private String coupon_num;
	private String name;
	/**
	 * Effect and expiry times exist in two forms: longs in effect_time and expire_time, and
	 * Strings in effect_time1 and expire_time1. These are separate fields, so setting one form
	 * never updates the other.
	 */
	private String effect_time1,expire_time1;
	/**
	 * Timestamps are longs here, while CouponInfo uses the same names as Strings. Copying between
	 * the two classes needs an explicit conversion.
	 */
	private long create_time,effect_time,expire_time,modify_time;
	
	private String member_level_id;
	/**
	 * All seven ints start at 0. face_value is an int in this class but a double in CouponInfo, so
	 * a value such as 7.5 cannot be held here without losing its fraction.
	 */
	private int  status,is_remind,limit_money,face_value,total_num,take_num,limit_number;

	public int getLimit_number() {
		return limit_number;
	}
	public void setLimit_number(int limit_number) {
		this.limit_number = limit_number;
	}
	public String getCompany_id() {
		return company_id;
	}
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
	public int getFace_value() {
		return face_value;
	}
	public void setFace_value(int face_value) {
		this.face_value = face_value;
	}
	public String getMember_level_id() {
		return member_level_id;
	}
	public void setMember_level_id(String member_level_id) {
		this.member_level_id = member_level_id;
	}
	public String getInstructions() {
		return instructions;
	}
	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}
	public String getEffect_time1() {
		return effect_time1;
	}
	public void setEffect_time1(String effect_time1) {
		this.effect_time1 = effect_time1;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getCoupon_id() {
		return coupon_id;
	}
	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}
	public long getEffect_time() {
		return effect_time;
	}
	public void setEffect_time(long effect_time) {
		this.effect_time = effect_time;
	}
	public int getLimit_money() {
		return limit_money;
	}
	public void setLimit_money(int limit_money) {
		this.limit_money = limit_money;
	}
	public String getCoupon_num() {
		return coupon_num;
	}
	public void setCoupon_num(String coupon_num) {
		this.coupon_num = coupon_num;
	}
	public long getExpire_time() {
		return expire_time;
	}
	public void setExpire_time(long expire_time) {
		this.expire_time = expire_time;
	}
	public int getIs_remind() {
		return is_remind;
	}
	public void setIs_remind(int is_remind) {
		this.is_remind = is_remind;
	}
	public String getExpire_time1() {
		return expire_time1;
	}
	public void setExpire_time1(String expire_time1) {
		this.expire_time1 = expire_time1;
	}
	public int getTotal_num() {
		return total_num;
	}
	public void setTotal_num(int total_num) {
		this.total_num = total_num;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public int getTake_num() {
		return take_num;
	}
	public void setTake_num(int take_num) {
		this.take_num = take_num;
	}
	public long getModify_time() {
		return modify_time;
	}
	public void setModify_time(long modify_time) {
		this.modify_time = modify_time;
	}

}
