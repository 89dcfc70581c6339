// Missing piece of the com.syrovia SDK (common), written from its callers for running under
// Robolectric: time formatting helpers.
package com.syrovia.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间帮助类
 */
public abstract class DzTime {
	/** 显示用的时间格式 */
	private static final String SHOWN_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 获取当前时间的显示文本，例如 2018-05-21 08:30:00 */
	public static String getShownNowTime() {
		return new SimpleDateFormat(SHOWN_TIME_FORMAT, Locale.getDefault()).format(new Date());
	}
}
