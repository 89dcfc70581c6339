/*
 * One option of a generic picker dialog: an ID with its display name, both set once in the
 * constructor.
 */
package com.norvario.wbj.bean;

/**
 * 通用选择框的一项：编号和显示的名称
 */
public class CommonDialogItem {
	private String id;
	private String name;

	public CommonDialogItem(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
