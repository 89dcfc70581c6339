/*
 * Checks strings with regular expressions compiled once, plus a blank test; every matcher returns
 * false for null instead of throwing.
 */
package com.norvario.wbj.utils;

import java.util.regex.Pattern;

/**
 * 字符串校验工具
 */
public class StringUtils {

    /**
     * The patterns are compiled once and shared, since Pattern is immutable and safe to use from
     * any thread.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern NUM = Pattern.compile("^[0-9]+$");
    /**
     * A dot followed by one or two digits is required, so "12" and "12." fail while "0.25" passes.
     */
    private static final Pattern PRICE_NUM = Pattern.compile("^[0-9]+\\.[0-9]{1,2}$");

    private StringUtils() {
    }

    /**
     * 为 null、空串或只有空白时返回 true
     */
    public static boolean isEmpty(String str) {
        // trim only strips characters up to U+0020, so "  " counts as empty but a full-width space
        // does not.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 是否为 11 位手机号（1 开头，第二位 3-9）
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * 是否为非负整数，如 "12"
     */
    public static boolean isNum(String str) {
        return str != null && NUM.matcher(str).matches();
    }

    /**
     * 是否为最多两位小数的金额，如 "12.5"、"0.25"（整数用 isNum 判断）
     */
    public static boolean isPriceNum(String str) {
        return str != null && PRICE_NUM.matcher(str).matches();
    }
}
