/*
 * Mutable name and phone pair for one outlet contact, set together by the constructor and
 * changeable separately through the setters afterwards.
 */
package com.norvario.wbj.bean;

/**
 * 网点联系人
 */
public class Contact {
	private String name;
	private String phone;

	public Contact(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
