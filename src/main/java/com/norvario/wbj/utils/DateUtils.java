/*
 * Builds a new SimpleDateFormat on every call, so calls from different threads never share one;
 * the result uses the device's default time zone.
 */
package com.norvario.wbj.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * 把服务器返回的毫秒时间转为 "yyyy-MM-dd HH:mm:ss"
     */
    public static String convert(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    /**
     * 把日期转为 "yyyy-MM-dd"
     */
    public static String getDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
