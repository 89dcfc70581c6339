/*
 * An item that can be bought with points, Serializable so it can be passed whole in an Intent. The
 * display fields (title, points, image path, introduction, process and notice) have setters so an
 * edit or preview screen can fill them in, while the IDs and status stay read-only. path holds
 * either a server-relative path or, for a preview, a local file path, so the same field carries
 * two kinds of location.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

/**
 * 兑换商品（积分兑换的商品），预览和编辑时通过Intent传递
 */
public class ExpiryInfo implements Serializable {

	private String exchange_goods_id;// 商品ID
	private String exchange_goods_img_id;// 商品图片ID
	private String title;// 商品名称
	private int need_points;// 所需积分
	private String path;// 图片地址（服务器相对路径，预览时为本地文件路径）
	private String introduction;// 商品介绍
	private String process_description;// 兑换流程
	private String notice;// 注意事项
	private int status;// 状态，1为有效

	public String getExchange_goods_id() {
		return exchange_goods_id;
	}

	public String getExchange_goods_img_id() {
		return exchange_goods_img_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getNeed_points() {
		return need_points;
	}

	public void setNeed_points(int need_points) {
		this.need_points = need_points;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getProcess_description() {
		return process_description;
	}

	public void setProcess_description(String process_description) {
		this.process_description = process_description;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public int getStatus() {
		return status;
	}
}
