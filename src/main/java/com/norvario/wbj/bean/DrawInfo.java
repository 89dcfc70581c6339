/*
 * Describes one draw: company id, name, rule and process text, times, status, usage and win
 * counts, input points, and the list of DrawPrizeResult entries that belong to it. It is
 * Serializable, and so is DrawPrizeResult, so the nested list can be written along with it when
 * the list object itself is Serializable. Values pass through plain getters and setters without
 * checks.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;
import java.util.List;

public class DrawInfo implements Serializable {

	private String company_id, rule_desc, name, process_description,
			modify_time, create_time, draw_id;
	/**
	 * These ints start at 0. counts, win_counts and input_points are stored separately, and
	 * nothing here ties one to another.
	 */
	private int status, counts, input_points,win_counts;

	private List<DrawPrizeResult> drawPrizeResult;

	/**
	 * Returns the stored list itself, not a copy, so adding or removing entries through the result
	 * changes this object. It is null until setDrawPrizeResult is called.
	 */
	public List<DrawPrizeResult> getDrawPrizeResult() {
		return drawPrizeResult;
	}

	/**
	 * Keeps the given reference, so later changes the caller makes to that list show up here.
	 */
	public void setDrawPrizeResult(List<DrawPrizeResult> drawPrizeResult) {
		this.drawPrizeResult = drawPrizeResult;
	}

	/**
	 * 获取 : 企业id
	 */
	public String getCompany_id() {
		return company_id;
	}

	/**
	 * 设置：企业id
	 */
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	/**
	 * 获取 : 1、启用2未启用
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 设置：1、启用2未启用
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 获取 : 积分
	 */
	public int getInput_points() {
		return input_points;
	}

	/**
	 * 设置：积分
	 */
	public void setInput_points(int input_points) {
		this.input_points = input_points;
	}

	/**
	 * 获取 : 大转盘名称
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置：大转盘名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取 : 创建时间
	 */
	public String getCreate_time() {
		return create_time;
	}

	/**
	 * 设置：创建时间
	 */
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	/**
	 * 获取 : 大转盘的id
	 */
	public String getDraw_id() {
		return draw_id;
	}

	/**
	 * 设置：大转盘的id
	 */
	public void setDraw_id(String draw_id) {
		this.draw_id = draw_id;
	}

	/**
	 * 获取 : 规则描述
	 */
	public String getRule_desc() {
		return rule_desc;
	}

	/**
	 * 设置：规则描述
	 */
	public void setRule_desc(String rule_desc) {
		this.rule_desc = rule_desc;
	}

	/**
	 * 获取 : 每人使用次数
	 */
	public int getCounts() {
		return counts;
	}

	/**
	 * 设置：每人使用次数
	 */
	public void setCounts(int counts) {
		this.counts = counts;
	}

	/**
	 * 获取 : 修改时间
	 */

	public String getModify_time() {
		return modify_time;
	}

	/**
	 * 设置：修改时间
	 */

	public void setModify_time(String modify_time) {
		this.modify_time = modify_time;
	}

	public String getProcess_description() {
		return process_description;
	}

	public void setProcess_description(String process_description) {
		this.process_description = process_description;
	}

	public int getWin_counts() {
		return win_counts;
	}

	public void setWin_counts(int win_counts) {
		this.win_counts = win_counts;
	}

}
