/*
 * Holds one coupon's data as plain fields with getters and setters. Unlike CouponDetailsInfo, it
 * is not marked Serializable. Times are Strings and face_value is a double, and count, userCount
 * and useCoupon are three counters that CouponDetailsInfo does not have. Nothing computes or
 * checks these values, and each setter simply stores what it receives.
 */
package com.norvario.wbj.bean;

public class CouponInfo {

	private String company_id;
	private String coupon_id;
	private String instructions;
	private String coupon_num;
	private String name;
	/**
	 * All four times are text. Comparing or sorting coupons by time means parsing them outside
	 * this class, and each time stays null until it is set.
	 */
	private String effect_time,expire_time,create_time,modify_time;
	
	private String member_level_id;
	/**
	 * Eight ints are declared together, and all start at 0. count, userCount and useCoupon are
	 * independent fields, so updating one never changes another or take_num.
	 */
	private int  status,is_remind,limit_money,total_num,take_num,count,userCount,useCoupon;
	/**
	 * face_value is a double, so a value such as 0.1 is not held exactly in binary. Sums of face
	 * values can therefore be off by tiny amounts.
	 */
	private double face_value;
	/**
	 * limit_number is declared apart from the other ints but behaves the same way: it is 0 until
	 * set.
	 */
	private int	limit_number;
	
	
	public int getUseCoupon() {
		return useCoupon;
	}
	public void setUseCoupon(int useCoupon) {
		this.useCoupon = useCoupon;
	}
	public int getUserCount() {
		return userCount;
	}
	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}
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
	public double getFace_value() {
		return face_value;
	}
	public void setFace_value(double face_value) {
		this.face_value = face_value;
	}
	public String getMember_level_id() {
		return member_level_id;
	}
	public void setMember_level_id(String member_level_id) {
		this.member_level_id = member_level_id;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getInstructions() {
		return instructions;
	}
	public void setInstructions(String instructions) {
		this.instructions = instructions;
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
	public String getEffect_time() {
		return effect_time;
	}
	public void setEffect_time(String effect_time) {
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
	public String getExpire_time() {
		return expire_time;
	}
	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}
	public int getIs_remind() {
		return is_remind;
	}
	public void setIs_remind(int is_remind) {
		this.is_remind = is_remind;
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
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public int getTake_num() {
		return take_num;
	}
	public void setTake_num(int take_num) {
		this.take_num = take_num;
	}
	public String getModify_time() {
		return modify_time;
	}
	public void setModify_time(String modify_time) {
		this.modify_time = modify_time;
	}
	
	


}
