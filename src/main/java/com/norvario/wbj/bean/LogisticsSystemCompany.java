/*
 * A company's binding to one logistics system: the binding record ID, the system's ID and name,
 * and the company's outlet ID inside that system. system_id and web_id have setters, so those two
 * are the fields callers can change; the binding ID and the name stay read-only.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 公司绑定的物流软件（物流系统）信息
 */
public class LogisticsSystemCompany implements Serializable {

	private static final long serialVersionUID = 1L;

	private String logistics_system_company_id;// 绑定记录ID
	private String system_id;// 物流系统ID
	private String name;// 物流系统名称
	private String web_id;// 公司在物流系统中的网点ID

	/**
	 * [获取：绑定记录ID]
	 */
	public String getLogistics_system_company_id() {
		return logistics_system_company_id;
	}

	/**
	 * [获取：物流系统ID]
	 */
	public String getSystem_id() {
		return system_id;
	}

	/**
	 * [设置：物流系统ID]
	 */
	public void setSystem_id(String system_id) {
		this.system_id = system_id;
	}

	/**
	 * [获取：物流系统名称]
	 */
	public String getName() {
		return name;
	}

	/**
	 * [获取：网点ID]
	 */
	public String getWeb_id() {
		return web_id;
	}

	/**
	 * [设置：网点ID]
	 */
	public void setWeb_id(String web_id) {
		this.web_id = web_id;
	}

}
