/*
 * Static helpers for print layout and display text: counting CJK characters, splitting text into
 * fixed-width lines, and turning server image paths, web addresses and null markers into strings
 * ready to show.
 */
package com.norvario.wbj.utils;

import android.text.TextUtils;

import com.norvario.wbj.app.ActionURL;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的文字、链接处理
 */
public class CommonUtil {

    private CommonUtil() {
    }

    /**
     * 统计字符串中的汉字个数（打印排版按汉字宽度计算位置，字母数字不计）；null 为 0
     */
    public static int calChineseNums(String str) {
        if (str == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // The range is the basic CJK block; full-width punctuation and other scripts are not
            // counted. For example, "A中b文" gives 2.
            if (c >= '\u4e00' && c <= '\u9fa5') {
                count++;
            }
        }
        return count;
    }

    /**
     * 把字符串按每行 length 个字符切成若干行；空串得到一个空行
     */
    public static String[] splitStrToArray(String str, int length) {
        if (str == null || str.length() == 0) {
            return new String[]{""};
        }
        List<String> lines = new ArrayList<String>();
        // length must be positive. For example, "abcdefg" with length 3 gives "abc", "def" and
        // "g".
        for (int start = 0; start < str.length(); start += length) {
            lines.add(str.substring(start, Math.min(start + length, str.length())));
        }
        return lines.toArray(new String[lines.size()]);
    }

    /**
     * 服务器返回的图片相对路径拼上服务器地址；已是完整地址的原样返回
     */
    public static String handleImgLink(String link) {
        if (TextUtils.isEmpty(link) || link.startsWith("http://") || link.startsWith("https://")) {
            return link;
        }
        // "/img/a.jpg" and "img/a.jpg" both become URL + "img/a.jpg".
        if (link.startsWith("/")) {
            link = link.substring(1);
        }
        return ActionURL.URL + link;
    }

    /**
     * 网页链接缺少协议时补上 http://
     */
    public static String handleWebLink(String link) {
        // The literal text "null" from the server is treated as no link.
        if (TextUtils.isEmpty(link) || "null".equals(link)) {
            return "";
        }
        if (link.startsWith("http://") || link.startsWith("https://")) {
            return link;
        }
        return "http://" + link;
    }

    /**
     * null 或 "null" 显示为空串
     */
    public static String handleNullText(String text) {
        if (text == null || "null".equals(text)) {
            return "";
        }
        return text;
    }
}
