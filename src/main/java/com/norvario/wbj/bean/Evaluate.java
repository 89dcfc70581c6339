/*
 * One rating of a route: reviewer name and avatar, a 1–5 level, the text and a time. Unlike most
 * beans here, create_time is kept as a String.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 线路评价
 */
public class Evaluate implements Serializable {
	private String nick_name;
	/** 评价人头像 */
	private String image;
	/** 评价等级 1~5：非常差、差、一般、满意、非常满意 */
	private int level;
	private String content;
	private String create_time;

	public String getNick_name() {
		return nick_name;
	}

	public String getImage() {
		return image;
	}

	public int getLevel() {
		return level;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}
}
