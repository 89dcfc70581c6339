/*
 * A member (customer) row with profile, points, level name and times, plus two UI-only flags.
 * last_login_time is a long while create_time is a String, so the two timestamps need different
 * handling.
 */
package com.norvario.wbj.bean;

/**
 * 会员（客户）信息；select、check只在本地列表中使用
 */
public class MemberInfo {

	private String customer_id;// 客户ID
	private String image;// 头像地址
	private String companyName;// 公司名
	private String customerName;// 客户名
	private int points;// 积分
	private String name;// 会员等级名称
	private long last_login_time;// 最近登录时间
	private String create_time;// 注册时间
	/** 是否显示选择框（批量管理） */
	private transient boolean select;
	/** 是否已选中 */
	private transient boolean check;

	public String getCustomer_id() {
		return customer_id;
	}

	public String getImage() {
		return image;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public int getPoints() {
		return points;
	}

	public String getName() {
		return name;
	}

	public long getLast_login_time() {
		return last_login_time;
	}

	public String getCreate_time() {
		return create_time;
	}

	/**
	 * Both flags are transient and start false, so each member begins unselected and unchecked
	 * until the list sets them.
	 */
	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
