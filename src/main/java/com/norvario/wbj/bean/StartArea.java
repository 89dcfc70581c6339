/*
 * Contact data for a route's departure or arrival outlet; the contacts and phone fields may each
 * hold several comma-separated values.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 线路的发站、到站网点；联系人、电话可能是逗号分隔的多个
 */
public class StartArea implements Serializable {
	private String contacts;
	private String contact_phone;
	private String address;

	public String getContacts() {
		return contacts;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public String getAddress() {
		return address;
	}
}
