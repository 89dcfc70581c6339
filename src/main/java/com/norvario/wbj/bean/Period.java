/*
 * A location-interval choice: a label and its length in minutes, both fixed by the constructor,
 * for example ("30 minutes", 30).
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 定位周期：显示的文字（如“30分钟”）和分钟数
 */
public class Period implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private int period;

	public Period(String name, int period) {
		this.name = name;
		this.period = period;
	}

	public String getName() {
		return name;
	}

	public int getPeriod() {
		return period;
	}
}
