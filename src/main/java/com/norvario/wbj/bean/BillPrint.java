/*
 * Serializable holder for a company id, a bill quantity and a shipper note, each with a plain
 * getter and setter and no checks.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

public class BillPrint implements Serializable {
	private String company_id;
	/**
	 * bill_quantity is 0 until it is set.
	 */
	private int bill_quantity;
	private String shipper_note;

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public int getBill_quantity() {
		return bill_quantity;
	}

	public void setBill_quantity(int bill_quantity) {
		this.bill_quantity = bill_quantity;
	}

	public String getShipper_note() {
		return shipper_note;
	}

	public void setShipper_note(String shipper_note) {
		this.shipper_note = shipper_note;
	}

}
