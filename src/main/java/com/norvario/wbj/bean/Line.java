/*
 * Serializable holder for one line between two ends: company and line ids, start and stop names
 * with each end also held as a StartArea, two cargo values as doubles, counts, a status, a delete
 * marker and long creation and modification times. The accessors only copy values in and out, so
 * keeping the names and the StartArea objects consistent is up to the caller.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure. Adding, removing
 * or retyping a field therefore stops previously serialized Line data from reading back.
 */
public class Line implements Serializable {
	private String company_id;
	private int status;
	private double heavy_cargo;
	private double light_cargo;
	private long create_time;
	private String line_id;
	
	private String stop_name;
	private long modify_time;
	private int acceptedCount;
	private String start_name;
	/**
	 * evaluateCount is a String while acceptedCount is an int, so the first must be parsed before
	 * the two counts can be compared or added.
	 */
	private String evaluateCount;
	/**
	 * Both ends use the StartArea type. Serializing a Line with either end set works only if
	 * StartArea is itself Serializable; otherwise writeObject throws NotSerializableException.
	 */
	private StartArea start_institution;
	private StartArea stop_institution;
	private int is_delete;
	public String getCompany_id() {
		return company_id;
	}
	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}
	public String getLine_id() {
		return line_id;
	}
	public void setLine_id(String line_id) {
		this.line_id = line_id;
	}
	public StartArea getStart_institution() {
		return start_institution;
	}
	public void setStart_institution(StartArea start_institution) {
		this.start_institution = start_institution;
	}
	public StartArea getStop_institution() {
		return stop_institution;
	}
	public void setStop_institution(StartArea stop_institution) {
		this.stop_institution = stop_institution;
	}
	public String getStop_name() {
		return stop_name;
	}
	public void setStop_name(String stop_name) {
		this.stop_name = stop_name;
	}
	public String getStart_name() {
		return start_name;
	}
	public void setStart_name(String start_name) {
		this.start_name = start_name;
	}
	public String getEvaluateCount() {
		return evaluateCount;
	}
	public void setEvaluateCount(String evaluateCount) {
		this.evaluateCount = evaluateCount;
	}
	public double getHeavy_cargo() {
		return heavy_cargo;
	}
	public void setHeavy_cargo(double heavy_cargo) {
		this.heavy_cargo = heavy_cargo;
	}
	public double getLight_cargo() {
		return light_cargo;
	}
	public void setLight_cargo(double light_cargo) {
		this.light_cargo = light_cargo;
	}
	public int getAcceptedCount() {
		return acceptedCount;
	}
	public void setAcceptedCount(int acceptedCount) {
		this.acceptedCount = acceptedCount;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getIs_delete() {
		return is_delete;
	}
	public void setIs_delete(int is_delete) {
		this.is_delete = is_delete;
	}
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public long getModify_time() {
		return modify_time;
	}
	public void setModify_time(long modify_time) {
		this.modify_time = modify_time;
	}
	
}
