/*
 * Result of a bill operation: a message, the print bill code and an int BillState. That field
 * starts with a capital letter, yet its accessors read getBillState and setBillState.
 */
package com.norvario.wbj.bean;

public class ReturnBill {
	private String msg;
	private String printBillCode;
	private int BillState;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getPrintBillCode() {
		return printBillCode;
	}

	public void setPrintBillCode(String printBillCode) {
		this.printBillCode = printBillCode;
	}

	public int getBillState() {
		return BillState;
	}

	public void setBillState(int BillState) {
		this.BillState = BillState;
	}
}
