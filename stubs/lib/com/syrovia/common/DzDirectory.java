// Missing piece of the com.syrovia SDK (common), written from its callers for running under
// Robolectric: directory path helpers.
package com.syrovia.common;

import android.text.TextUtils;

import java.io.File;

/**
 * 目录帮助类
 */
public abstract class DzDirectory {

	/**
	 * 返回以路径分隔符结尾的目录路径，便于直接拼接文件名；"\" 统一转换为 "/"，空路径返回空字符串。
	 */
	public static String safePath(String path) {
		if (TextUtils.isEmpty(path)) return "";
		path = path.replace('\\', '/');
		return path.endsWith("/") ? path : path + File.separatorChar;
	}
}
