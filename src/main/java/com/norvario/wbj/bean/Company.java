/*
 * Serializable record of one company's profile: name, contact person and mobile, notice, profile
 * text, licence fields, logo and QR references, timestamps and two integer status values. It only
 * stores values through getters and setters, with no checks and no derived data. Times are kept as
 * text, so any parsing or formatting happens outside this class.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

public class Company implements Serializable{

	/**
	 * Fixed at 1L, so adding or removing fields does not by itself make older serialized copies
	 * unreadable. Fields absent from such a copy read back as null or 0.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Ten String fields are declared in one statement, and each has its own getter and setter
	 * below.
	 */
	private String name,microsignal,qr_link,create_time,linkman,
			notice,modify_time,profile,businesslicence,referee;
	/**
	 * audit_status and is_union are ints that start at 0, so an unset value reads the same as an
	 * explicit 0. is_union is an int rather than a boolean, so it can hold any integer.
	 */
	private int audit_status,is_union;
	
	/**
	 * logo and logo_id are distinct fields, as are qr_code and qr_link. Each one is set on its
	 * own, and changing one leaves its partner unchanged.
	 */
	private String logo,company_id;
	
	/**
	 * [获取：公司LOGO]
	 */
	public String getLogo() {
		return logo;
	}
	public String getCompany_id() {
		return company_id;
	}
	/**
	 * [设置：公司LOGO]
	 */
	public void setLogo(String logo) {
		this.logo = logo;
	}
	/**
	 * [设置：公司ID]
	 */
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
	
	private String qr_code;
	/**
	 * [获取 ：企业二维码]
	 */
	public String getQr_code() {
		return qr_code;
	}
	/**
	 * [设置 ：企业二维码]
	 */
	public void setQr_code(String qr_code) {
		this.qr_code = qr_code;
	}
	
	/**
	 * The field name lable is used as written in its accessors getLable and setLable.
	 */
	private String lable;//公司标签
	
	public String getLable() {
		return lable;
	}
	public void setLable(String lable) {
		this.lable = lable;
	}
	
	private String logo_id;
	public String getLogo_id() {
		return logo_id;
	}
	public void setLogo_id(String logo_id) {
		this.logo_id = logo_id;
	}
	
	private String linkman_mobile;
	
	public String getLinkman_mobile() {
		return linkman_mobile;
	}
	public void setLinkman_mobile(String linkman_mobile) {
		this.linkman_mobile = linkman_mobile;
	}
	private String operate;
	
	public String getOperate() {
		return operate;
	}
	public void setOperate(String operate) {
		this.operate = operate;
	}
	/**
	 * [获取公司名称]
	 * @return 公司名称
	 */
	public String getName() {
		return name;
	}
	/**
	 * [设置公司名称]
	 * @param name 公司名称
	 */
	public void setName(String name) {
		this.name = name;
	}
	private String civilization;
	/**
	 * [获取公司代码]
	 * @return 代码
	 */
	public String getCivilization() {
		return civilization;
	}
	/**
	 * [设置公司代码]
	 * @param civilization 代码
	 */
	public void setCivilization(String civilization) {
		this.civilization = civilization;
	}
	
	/**
	 * [获取公司微信号]
	 * @return 微信号
	 */
	public String getMicrosignal() {
		return microsignal;
	}
	/**
	 * [设置公司微信号]
	 * @param microsignal 微信号
	 */
	public void setMicrosignal(String microsignal) {
		this.microsignal = microsignal;
	}
	/**
	 * [获取创建时间]
	 */
	public String getCreate_time() {
		// The create and modify times are Strings that are never parsed or checked here. Ordering
		// companies by time therefore needs parsing outside this class.
		return create_time;
	}
	/**
	 * [设置创建时间]
	 */
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	
	/**
	 * [获取公司二维码地址]
	 * @return 二维码地址
	 */
	public String getQr_link() {
		return qr_link;
	}
	/**
	 * [设置公司二维码地址]
	 * @param qr_link 二维码地址
	 */
	public void setQr_link(String qr_link) {
		this.qr_link = qr_link;
	}
	
	 private String transportlicense;
	 
	/**
	 * [获取业务许可证]
	 * @return 业务许可证
	 */
	public String getTransportlicense() {
		return transportlicense;
	}
	
	/**
	 * [设置业务许可证]
	 * @param transportlicense 业务许可证
	 */
	public void setTransportlicense(String transportlicense) {
		this.transportlicense = transportlicense;
	}
	/**
	 * [ 获取联系人姓名]
	 * @return 联系人姓名
	 */
	public String getLinkman() {
		return linkman;
	}
	/**
	 * [ 设置联系人姓名]
	 * @param linkman 联系人姓名
	 */
	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}
	/**
	 * [ 获取公告]
	 * @return 公告
	 */
	public String getNotice() {
		return notice;
	}
	/**
	 * [ 设置公告]
	 * @param notice 公告
	 */
	public void setNotice(String notice) {
		this.notice = notice;
	}
	/**
	 * [ 获取更改公司时间]
	 */
	public String getModify_time() {
		return modify_time;
	}
	/**
	 * [ 设置更改公司时间]
	 */
	public void setModify_time(String modify_time) {
		this.modify_time = modify_time;
	}
	/**
	 * [ 获取公司简介]
	 */
	public String getProfile() {
		return profile;
	}
	/**
	 * [设置公司简介]
	 */
	public void setProfile(String profile) {
		this.profile = profile;
	}
	/**
	 * [ 获取营业执照]
	 * @return 营业执照
	 */
	public String getBusinesslicence() {
		return businesslicence;
	}
	/**
	 * [设置营业执照]
	 *@param businesslicence 营业执照
	 */
	public void setBusinesslicence(String businesslicence) {
		this.businesslicence = businesslicence;
	}
	public String getReferee() {
		return referee;
	}
	public void setReferee(String referee) {
		this.referee = referee;
	}
	/**
	 * [ 获取审批状态]
	 * @return 审批状态
	 */
	public int getAudit_status() {
		return audit_status;
	}
	/**
	 * [ 设置审批状态]
	 *@param audit_status 审批状态
	 */
	public void setAudit_status(int audit_status) {
		this.audit_status = audit_status;
	}
	public int getIs_union() {
		return is_union;
	}
	public void setIs_union(int is_union) {
		this.is_union = is_union;
	}
	

}
