/*
 * A region node in a province/city/district list, linked to its parent through fu_region_id. id is
 * the list position, which the screen renumbers, while region_id is the region's own identifier.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 地区（省、市、区）
 */
public class Area implements Serializable {
	/** 在列表中的位置，展开、折叠后由界面重新编号 */
	private int id;
	/**
	 * The stable identifier that a child's fu_region_id refers to; unlike id it does not change
	 * when the list is renumbered.
	 */
	private String region_id;
	private String name;
	/** 地区等级：1省 2市 3区 */
	private int level;
	/** 上级地区ID */
	private String fu_region_id;
	private boolean is_select;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getFu_region_id() {
		return fu_region_id;
	}

	public void setFu_region_id(String fu_region_id) {
		this.fu_region_id = fu_region_id;
	}

	public void setIs_select(boolean is_select) {
		this.is_select = is_select;
	}
}
