/*
 * A PopupWindow configured through a Builder that holds the content view, size, outside-touch
 * behavior and dim level. showAtLocation lowers the host Activity window's alpha to
 * backGroundLevel, and the dismiss listener installed in the constructor restores it to 1. Dimming
 * only happens when the builder's context is an Activity.
 */
package com.norvario.wbj.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 通用弹出窗：用 Builder 设置内容、宽高、点外部是否关闭和背景变暗程度。
 * 显示时按 backGroundLevel 调暗所在 Activity 的窗口，关闭时恢复。
 */
public class CommonPopupWindow extends PopupWindow {

	private final Context context;
	/** 显示时窗口的透明度，1 为不变暗 */
	private final float backGroundLevel;

	/**
	 * Values are copied from the builder, so later builder changes do not affect this window.
	 */
	private CommonPopupWindow(Builder builder) {
		super(builder.view, builder.width, builder.height);
		this.context = builder.context;
		this.backGroundLevel = builder.backGroundLevel;
		// Focusable, so the popup receives key events such as back.
		setFocusable(true);
		// 需要背景，点外部关闭才生效
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(builder.outsideTouchable);
		// Installed once in the constructor; setting a different dismiss listener later would drop
		// the alpha restore.
		super.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1.0f);
			}
		});
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Dimming is applied only through this method; showAsDropDown shows the popup without it.
		setWindowAlpha(backGroundLevel);
		super.showAtLocation(parent, gravity, x, y);
	}

	private void setWindowAlpha(float alpha) {
		if (context instanceof Activity) {
			Window window = ((Activity) context).getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// The alpha applies to the whole activity window, content included; a level of 0.5
			// makes everything half transparent.
			lp.alpha = alpha;
			window.setAttributes(lp);
		}
	}

	public static class Builder {
		private final Context context;
		private View view;
		/**
		 * Defaults are wrap-content size, closing on an outside touch, and no dimming.
		 */
		private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		private boolean outsideTouchable = true;
		private float backGroundLevel = 1.0f;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setWidthAndHeight(int width, int height) {
			this.width = width;
			this.height = height;
			return this;
		}

		public Builder setOutsideTouchable(boolean outsideTouchable) {
			this.outsideTouchable = outsideTouchable;
			return this;
		}

		/**
		 * @param level 背景透明度，0.0（全暗）~1.0（不变暗）
		 */
		public Builder setBackGroundLevel(float level) {
			this.backGroundLevel = level;
			return this;
		}

		public CommonPopupWindow create() {
			return new CommonPopupWindow(this);
		}
	}
}
