/*
 * A mutable boolean holder plus lenient parsing of text flags by their first character.
 * valueOf(String, boolean) holds all the parsing rules, and the parse overloads and the String
 * constructor delegate to it. parse(Object) turns booleans, integers and strings into new holders,
 * and equals accepts holders, Boolean and strings, parsing the strings the same way. hashCode uses
 * the same 1231/1237 values as Boolean.
 */
package com.syrovia.common;

import android.text.TextUtils;

/**
 * 说明：可用于修饰是否对象实例的类
 */
public class DzBoolean {
	/**
	 * 成员变量
	 */
	public boolean value;

	/**
	 * 将字符串{@code value}转换成布尔值，相当于{@link Boolean#valueOf(String)}的增强版
	 * <ul>
	 * <li>"Y"、"yes"、"T"、"true"、"on"、"+"、"1"~"9"开头，等同于{@code true}。</li>
	 * <li>"N"、"no"、"0"、"false"、"off"、"-"开头，等同于{@code false}。</li>
	 * <li>如果不是这里列出来的情况或者无法解析，返回缺省值{@code false}。</li>
	 * </ul>
	 */
	public static boolean valueOf(String value) {
		return valueOf(value, false);
	}

	/**
	 * 将字符串{@code value}转换成布尔值，相当于{@link Boolean#valueOf(String)}的增强版
	 * <ul>
	 * <li>"Y"、"yes"、"T"、"true"、"on"、"+"、"1"~"9"开头，等同于{@code true}。</li>
	 * <li>"N"、"no"、"0"、"false"、"off"、"-"开头，等同于{@code false}。</li>
	 * <li>如果不是这里列出来的情况或者无法解析，返回缺省值{@code defaultValue}。</li>
	 * </ul>
	 */
	public static boolean valueOf(String value, boolean defaultValue) {
		// Null and "" return the default, and trimming happens before the first-character test, so
		// "  yes" is true and "   " gives the default.
		if (TextUtils.isEmpty(value))
			return defaultValue;
		value = value.trim();
		if (TextUtils.isEmpty(value))
			return defaultValue;
		// Only the first character counts: "2abc" and "+" are true, "nope" and "-5" are false, and
		// "x" returns defaultValue.
		switch (value.charAt(0)) {
		default:
			return defaultValue;
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
		case '+':
		case 'T':
		case 't':
		case 'Y':
		case 'y':
			return true;
		case '0':
		case '-':
		case 'F':
		case 'f':
		case 'N':
		case 'n':
			return false;
		case 'O':
		case 'o':
			// "on" is true, while "o" and "off" are false rather than defaultValue.
			if (value.length() > 1 && (value.charAt(1) == 'n' || value.charAt(1) == 'N'))
				return true;
			else if (value.length() == 1)
				return false;
			return false;
		}
	}

	/**
	 * 将字符串{@code value}转换成布尔值，相当于{@link Boolean#parseBoolean(String)}的增强版
	 * <ul>
	 * <li>"Y"、"yes"、"T"、"true"、"on"、"+"、"1"~"9"开头，等同于{@code true}。</li>
	 * <li>"N"、"no"、"0"、"false"、"off"、"-"开头，等同于{@code false}。</li>
	 * <li>如果不是这里列出来的情况或者无法解析，返回缺省值{@code false}。</li>
	 * </ul>
	 */
	public static boolean parse(String value) {
		return parse(value, false);
	}

	/**
	 * 将字符串{@code value}转换成布尔值，相当于{@link Boolean#parseBoolean(String)}的增强版
	 * <ul>
	 * <li>"Y"、"yes"、"T"、"true"、"on"、"+"、"1"~"9"开头，等同于{@code true}。</li>
	 * <li>"N"、"no"、"0"、"false"、"off"、"-"开头，等同于{@code false}。</li>
	 * <li>如果不是这里列出来的情况或者无法解析，返回缺省值{@code defaultValue}。</li>
	 * </ul>
	 */
	public static boolean parse(String value, boolean defaultValue) {
		return valueOf(value, defaultValue);
	}

	/**
	 * 将对象{@code value}转换成布尔值对象
	 * <ul>
	 * <li>如果为null，返回null。</li>
	 * <li>如果为{@link DzBoolean}实例，返回值等于{@code value}的新建的{@link DzBoolean}实例。</li>
	 * <li>如果为{@link Boolean}实例，返回值等于{@code value}的{@link Boolean#booleanValue()}的新建的{@link DzBoolean}实例。</li>
	 * <li>如果为{@link DzInteger}实例，当{@code DzInteger#value}如果不为0，返回值等同于{@code true}的新建的{@link DzBoolean}实例，否则等同于{@code false}的新建的{@link DzBoolean}实例。</li>
	 * <li>如果为{@link Integer}实例，当{@code Integer#intValue()}如果不为0，返回值等同于{@code true}的新建的{@link DzBoolean}实例，否则等同于{@code false}的新建的{@link DzBoolean}实例。</li>
	 * <li>如果为非空的{@link DzString}或{@link String}实例，按{@link #valueOf(String)}解析。</li>
	 * <li>其它特殊类型，返回null。</li>
	 * </ul>
	 */
	public static DzBoolean parse(Object value) {
		if (value == null) return null;
		else if (value instanceof DzBoolean) return new DzBoolean((DzBoolean)value);
		else if (value instanceof Boolean) return new DzBoolean((Boolean)value);
		else if (value instanceof DzInteger) return new DzBoolean(((DzInteger)value).value == 0 ? false : true);
		else if (value instanceof Integer) return new DzBoolean((Integer)value == 0 ? false : true);
		else if (value instanceof DzString && !TextUtils.isEmpty(((DzString)value).value))
			return new DzBoolean(DzBoolean.valueOf(((DzString)value).value));
		else if (value instanceof String) {
			String s = ((String)value).trim();
			if (!TextUtils.isEmpty(s)) return new DzBoolean(DzBoolean.valueOf(s));
		}
		return null;
	}

	/**
	 * 构造函数
	 */
	public DzBoolean() {
		value = false;
	}

	/**
	 * 构造函数
	 */
	public DzBoolean(boolean value) {
		this.value = value;
	}

	/**
	 * 构造函数
	 */
	public DzBoolean(String value) {
		this.value = valueOf(value);
	}

	/**
	 * 构造函数
	 */
	public DzBoolean(DzBoolean clone) {
		this.value = clone.value;
	}

	/**
	 * 如果指定的对象等同于此对象的值{@code value}。
	 */
	public boolean equals(DzBoolean o) {
		return o != null && this.value == o.value;
	}

	/**
	 * 如果指定的对象等同于此对象的值{@code value}。
	 */
	public boolean equals(Boolean o) {
		return o != null && this.value == o.booleanValue();
	}

	/**
	 * 如果指定的对象等同于此对象的值{@code value}。
	 */
	public boolean equals(DzString o) {
		// Parsing uses the default false, so unrecognised text matches a holder whose value is
		// false.
		return o != null && this.value == DzBoolean.parse(o.value);
	}

	/**
	 * 如果指定的对象等同于此对象的值{@code value}。
	 */
	public boolean equals(String o) {
		// A null or empty string never matches; other unrecognised text counts as false, as above.
		return !TextUtils.isEmpty(o) && this.value == DzBoolean.parse(o);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		// Dispatches by type to the overloads above; unrelated types fall back to Object.equals
		// identity.
		return (o instanceof DzBoolean) ? this.equals((DzBoolean)o) 
			: (o instanceof Boolean) ? this.equals((Boolean)o) 
				: (o instanceof DzString) ? this.equals(((DzString)o).value) 
					: (o instanceof String) ? this.equals((String)o) 
						: super.equals(o);
	}

	@Override
	public String toString() {
		// Round-trips through valueOf, since 'y' and 'n' are recognised first letters.
		return value ? "yes" : "no";
	}

	@Override
	public int hashCode() {
		return value ? 1231 : 1237;
	}
}
