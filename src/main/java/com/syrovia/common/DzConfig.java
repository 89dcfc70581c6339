package com.syrovia.common;

import android.text.TextUtils;

import com.syrovia.view.DzResource;

/**
 * 说明：配置文件帮助类
 */
public abstract class DzConfig {
	/**
	 * 说明：三态，即布尔状态和三个值，NO/YES/TRIPLE
	 */
	public static enum TripleState {	
	    No,
	    Yes,
	    Triple
	}
	
	/**
	 * 获取布尔{@code resId}
	 * <ul>
	 * <li>"Y"、"yes"、"T"、"true"、"on"，等同于{@code true}。</li>
	 * <li>"N"、"no"、"0"、"false"、"off"，等同于{@code false}。</li>
	 * <li>如果不是这里列出来的情况或者无法解析，返回缺省值{@code false}。</li>
	 * </ul>
	 */
	public static boolean getBool(int resId) {
		return DzBoolean.valueOf(DzResource.getString(resId));
	}

	/**
	 * 获取布尔{@code resId}
	 * <ul>
	 * <li>"Y"、"yes"、"T"、"true"、"on"，等同于{@code true}。</li>
	 * <li>"N"、"no"、"0"、"false"、"off"，等同于{@code false}。</li>
	 * <li>如果不是这里列出来的情况或者无法解析，返回缺省值{@code defaultValue}。</li>
	 * </ul>
	 */
	public static boolean getBool(int resId, boolean defaultValue) {
		return DzBoolean.valueOf(DzResource.getString(resId), defaultValue);
	}

	/**
	 * 获取三态{@code resId}
	 * <ul>
	 * <li>以"0"、"1"、"2"开头，分别等同于{@code TripleState.No}、{@code TripleState.Yes}、{@code TripleState.Triple}。</li>
	 * <li>非数字开头时，按枚举名称解析。</li>
	 * <li>如果无法解析，返回缺省值{@code TripleState.No}。</li>
	 * </ul>
	 */
	public static TripleState getTriple(int resId) {
		return getTriple(resId, TripleState.No);
	}

	/**
	 * 获取三态{@code resId}
	 * <ul>
	 * <li>以"0"、"1"、"2"开头，分别等同于{@code TripleState.No}、{@code TripleState.Yes}、{@code TripleState.Triple}。</li>
	 * <li>非数字开头时，按枚举名称解析。</li>
	 * <li>如果无法解析，返回缺省值{@code defaultValue}。</li>
	 * </ul>
	 */
	public static TripleState getTriple(int resId, TripleState defaultValue) {
		String s = DzResource.getString(resId);
		if (!TextUtils.isEmpty(s)) {
			// Digits other than 0, 1 or 2 keep the default; non-digit text is matched by enum
			// name.
			if (Character.isDigit(s.charAt(0))) {
				switch (s.charAt(0)) {
				case '0':
					defaultValue = TripleState.No;
					break;
				case '1':
					defaultValue = TripleState.Yes;
					break;
				case '2':
					defaultValue = TripleState.Triple;
					break;
				default:
					break;
				}
			} else {
				defaultValue = DzEnum.valueOf(TripleState.class, s, defaultValue);
			}
		}
		return defaultValue;
	}
}
