/*
 * Read-only pair of an image ID and its path; the class offers getters only, with no constructor
 * or setters.
 */
package com.norvario.wbj.bean;

/**
 * 公司图片（企业照片、轮播图、证件照片等），对应服务器图片列表中的一项
 */
public class Album {

	/** 图片ID，删除图片时提交 */
	private String image_id;
	/** 图片地址（相对服务器根路径） */
	private String image_src;

	public String getImage_id() {
		return image_id;
	}

	public String getImage_src() {
		return image_src;
	}
}
