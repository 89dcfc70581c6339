/*
 * One entry of the scroll picker: the text shown and the ID it stands for, both set once by the
 * constructor. The selected entry maps back to its ID through getShowId.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 滚动选择器（PickerScrollView）的一项：显示的文字和对应的ID
 */
public class Pickers implements Serializable {

	private static final long serialVersionUID = 1L;

	private String showConetnt;// 显示的文字
	private String showId;// 对应的ID

	public Pickers(String showConetnt, String showId) {
		this.showConetnt = showConetnt;
		this.showId = showId;
	}

	/**
	 * [获取：显示的文字]
	 */
	public String getShowConetnt() {
		return showConetnt;
	}

	/**
	 * [获取：对应的ID]
	 */
	public String getShowId() {
		return showId;
	}

}
