/*
 * Holder for one payment mode: an int ID, a display string and an isDefault flag. The flag's
 * accessors are isIsDefault and setIsDefault because they follow the field name.
 */
package com.norvario.wbj.bean;

public class JZPayModel {
	private int payModeID;
	private boolean isDefault;
	private String payModeDP;
	public int getPayModeID() {
		return payModeID;
	}
	public void setPayModeID(int payModeID) {
		this.payModeID = payModeID;
	}
	public boolean isIsDefault() {
		return isDefault;
	}
	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	public String getPayModeDP() {
		return payModeDP;
	}
	public void setPayModeDP(String payModeDP) {
		this.payModeDP = payModeDP;
	}
}
