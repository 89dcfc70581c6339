/*
 * An outlet offered when choosing departure or arrival stations: its ID plus the region name shown
 * in the list.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 网点（添加线路时选择发站、到站）
 */
public class Institution implements Serializable {
	private String institution_id;
	/** 网点所在地区名称，选择列表中显示 */
	private String region;

	public String getInstitution_id() {
		return institution_id;
	}

	public String getRegion() {
		return region;
	}
}
