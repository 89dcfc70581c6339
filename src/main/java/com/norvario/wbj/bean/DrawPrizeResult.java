/*
 * Describes one prize in a draw: its own id, a draw id, a file id, a display name, a path and its
 * odds. All of these are reached through getters and setters.
 */
package com.norvario.wbj.bean;

import java.io.Serializable;

public class DrawPrizeResult implements Serializable {
	private String draw_prize_id, draw_id, files_id, prize_name, path;
	/**
	 * odds is a double that starts at 0.0. No range or total is enforced, so the odds of a draw's
	 * prizes need not add up to any fixed value.
	 */
	private double odds;

	public String getDraw_prize_id() {
		return draw_prize_id;
	}

	public void setDraw_prize_id(String draw_prize_id) {
		this.draw_prize_id = draw_prize_id;
	}

	public String getFiles_id() {
		return files_id;
	}

	public void setFiles_id(String files_id) {
		this.files_id = files_id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDraw_id() {
		return draw_id;
	}

	public void setDraw_id(String draw_id) {
		this.draw_id = draw_id;
	}

	public String getPrize_name() {
		return prize_name;
	}

	public void setPrize_name(String prize_name) {
		this.prize_name = prize_name;
	}

	public double getOdds() {
		return odds;
	}

	public void setOdds(double odds) {
		this.odds = odds;
	}
}
