/*
 * Holder for one receive type, shaped like the payment-mode holder: an int ID, a display string
 * and an isDefault flag read through isIsDefault. An unset flag reads false and an unset ID reads
 * 0.
 */
package com.norvario.wbj.bean;

public class JZReceiveType {
	private boolean isDefault;
	private int receiveTypeID;
	private String receiveTypeDP;
	public boolean isIsDefault() {
		return isDefault;
	}
	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	public int getReceiveTypeID() {
		return receiveTypeID;
	}
	public void setReceiveTypeID(int receiveTypeID) {
		this.receiveTypeID = receiveTypeID;
	}
	public String getReceiveTypeDP() {
		return receiveTypeDP;
	}
	public void setReceiveTypeDP(String receiveTypeDP) {
		this.receiveTypeDP = receiveTypeDP;
	}
	
}
