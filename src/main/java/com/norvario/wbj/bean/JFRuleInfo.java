/*
 * Plain mutable holder for one company's points rule: a rule id, the company id, integer point
 * amounts for sign, exchange and three share levels, and creation and modification times kept as
 * strings. Field names use underscores, so the accessors such as getCompany_id and setPoints_sign
 * carry the same spelling, and callers must match it exactly.
 */
package com.norvario.wbj.bean;

public class JFRuleInfo {
	private String company_id;
	/**
	 * The three share levels are separate int fields, declared in the order lv2, lv3, lv1. Each
	 * one reads as 0 until it is set, so a real 0 cannot be told apart from a value that was never
	 * set.
	 */
	private int points_share_lv2;
	private int points_share_lv3;
	private int points_share_lv1;
	private String points_rule_id;
	private String create_time;
	private int points_sign;
	private int points_exchange;
	private String modify_time;
	public String getCompany_id() {
		return company_id;
	}
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
	public int getPoints_share_lv2() {
		return points_share_lv2;
	}
	public void setPoints_share_lv2(int points_share_lv2) {
		this.points_share_lv2 = points_share_lv2;
	}
	public int getPoints_share_lv3() {
		return points_share_lv3;
	}
	public void setPoints_share_lv3(int points_share_lv3) {
		this.points_share_lv3 = points_share_lv3;
	}
	public int getPoints_share_lv1() {
		return points_share_lv1;
	}
	public void setPoints_share_lv1(int points_share_lv1) {
		this.points_share_lv1 = points_share_lv1;
	}
	public String getPoints_rule_id() {
		return points_rule_id;
	}
	public void setPoints_rule_id(String points_rule_id) {
		this.points_rule_id = points_rule_id;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public int getPoints_sign() {
		return points_sign;
	}
	public void setPoints_sign(int points_sign) {
		this.points_sign = points_sign;
	}
	public int getPoints_exchange() {
		return points_exchange;
	}
	public void setPoints_exchange(int points_exchange) {
		this.points_exchange = points_exchange;
	}
	public String getModify_time() {
		return modify_time;
	}
	public void setModify_time(String modify_time) {
		this.modify_time = modify_time;
	}

}
