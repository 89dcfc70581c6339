/*
 * One logistics software product that can be connected: its ID and display name, both read-only.
 */
package com.norvario.wbj.bean;

/**
 * 可对接的物流软件
 */
public class LogisticsSystem {
	private String logistics_system_id;
	private String name;

	public String getLogistics_system_id() {
		return logistics_system_id;
	}

	public String getName() {
		return name;
	}
}
