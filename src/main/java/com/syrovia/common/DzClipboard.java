/*
 * Copies a string to the system clipboard through DzContext's main context, silently ignoring any
 * failure.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.syrovia.view.DzContext;

/**
 * 说明：剪切板的帮助类
 */
public abstract class DzClipboard {
	/**
	 * 将字符串{@code value}保存到系统剪切板中
	 */
	@SuppressLint("NewApi")
	public static void setContent(String value) {
		try {
			// API 11 and later store the text as a plain-text ClipData labelled "text"; older
			// releases call setText.
			if (Build.VERSION.SDK_INT >= 11) {
				ClipboardManager clipboard = (ClipboardManager) DzContext.getMainContext().getSystemService(Context.CLIPBOARD_SERVICE);

				ClipData clip = ClipData.newPlainText("text", value);
				clipboard.setPrimaryClip(clip);
			} else {
				ClipboardManager clipboard = (ClipboardManager) DzContext.getMainContext().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(value);
			}
		} catch (Exception e) {
		}
	}
}
