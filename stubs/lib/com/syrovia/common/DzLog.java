// Missing piece of the com.syrovia SDK (common), written from its callers for running under
// Robolectric: a tagged logger over android.util.Log with a process-wide log level.
package com.syrovia.common;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志帮助类：每个实例带一个标签，按全局日志级别过滤后输出到android.util.Log。
 */
public class DzLog {
	/** 全局日志级别（android.util.Log.VERBOSE ~ ASSERT），低于该级别的日志不输出 */
	protected static volatile int sLogLevel = Log.DEBUG;

	/**
	 * 根据应用是否可调试设置缺省日志级别：可调试时输出全部日志，否则只输出INFO及以上。
	 */
	public static void initDefaultLogLevel() {
		sLogLevel = DzApplication.isDebuggable() ? Log.VERBOSE : Log.INFO;
	}

	/** 获取标签为{@code tag}的日志实例 */
	public static DzLog getLog(String tag) {
		return new DzLog(tag);
	}

	protected final String mTag;

	protected DzLog(String tag) {
		mTag = TextUtils.isEmpty(tag) ? "DzLog" : tag;
	}

	public boolean vEnabled() {
		return sLogLevel <= Log.VERBOSE;
	}

	public boolean dEnabled() {
		return sLogLevel <= Log.DEBUG;
	}

	public void v(String msg) {
		if (vEnabled()) Log.v(mTag, msg);
	}

	public void d(String msg) {
		if (dEnabled()) Log.d(mTag, msg);
	}

	/** {@code prefix}加在格式化后的信息前面，可以为空字符串 */
	public void w(String prefix, String format, Object... args) {
		if (sLogLevel <= Log.WARN) Log.w(mTag, format(prefix, format, args));
	}

	public void e(String msg) {
		if (sLogLevel <= Log.ERROR) Log.e(mTag, msg);
	}

	/** {@code prefix}加在格式化后的信息前面，可以为空字符串 */
	public void e(String prefix, String format, Object... args) {
		if (sLogLevel <= Log.ERROR) Log.e(mTag, format(prefix, format, args));
	}

	/** 格式化失败时，输出原始格式串，不抛出异常 */
	protected static String format(String prefix, String format, Object... args) {
		String msg;
		try {
			msg = args == null || args.length == 0 ? format : String.format(format, args);
		} catch (Throwable e) {
			msg = format;
		}
		return TextUtils.isEmpty(prefix) ? msg : prefix + msg;
	}
}
