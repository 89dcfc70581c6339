/*
 * Converts between date strings, Date objects and millisecond timestamps, building a new
 * SimpleDateFormat on every call so no formatter is shared between calls. The two setValidDate
 * overloads also write into TextViews. They reject a start date that lies more than one day in the
 * past, and the longer form also fills in an end date 30 days later. The parsing methods handle
 * failure in different ways: they return null, the current time, the input unchanged or an empty
 * string. Callers must know which one they are using.
 */
package com.norvario.wbj.utils;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    /**
     * 字符串=》日期
     */
    public static Date parseTime(String time) {
        // A failed parse is logged and yields null, so callers must null-check the result. The
        // default lenient parser also accepts trailing text after the minutes, such as a seconds
        // field.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date mDate = null;
        try {
            mDate = mSimpleDateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mDate;
    }

    public static Date parseDate(String time) {
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Starts as the current moment, so an unparseable string returns now instead of null,
        // unlike parseTime.
        Date mDate = new Date();
        try {
            mDate = mSimpleDateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mDate;
    }

    /**
     * 时间格式化 yyyy-MM-dd HH:mm:ss -> yyyy-MM-dd HH:mm
     *
     * @param time
     * @return
     */
    public static String formatTime(String time) {
        String timeInfo = time;
        String strPattern = "yyyy-MM-dd HH:mm:ss";
        String strPattern2 = "yyyy-MM-dd HH:mm";
        try {
            // Only a string exactly 19 characters long, the length of the seconds pattern, is
            // reformatted. Any other length, such as an already shortened 16-character value, is
            // returned unchanged.
            if ((timeInfo != null) && (strPattern.length() == timeInfo.length())) {
                SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(strPattern);
                Date mDate = mSimpleDateFormat.parse(timeInfo);
                SimpleDateFormat mSimpleDateFormat2 = new SimpleDateFormat(strPattern2);
                timeInfo = mSimpleDateFormat2.format(mDate);
            }
        } catch (ParseException e) {
            // A 19-character string that fails to parse becomes empty instead of being passed
            // through.
            timeInfo = "";
            e.printStackTrace();
        }
        // Null input skips the try block and reaches here, so it is returned as an empty string.
        if (timeInfo != null) {
            return timeInfo;
        } else {
            return "";
        }

    }

    /**
     * 时间格式化 yyyy-MM-dd HH:mm:ss -> yyyy-MM-dd
     *
     * @param time
     * @return
     */
    public static String formatDate(String time) {
        String timeInfo = time;
        String strPattern = "yyyy-MM-dd HH:mm:ss";
        String strPattern2 = "yyyy-MM-dd";
        try {
            // Uses the same length gate as formatTime: other lengths pass through untouched, null
            // becomes empty and a failed parse becomes empty.
            if ((timeInfo != null) && (strPattern.length() == timeInfo.length())) {
                SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(strPattern);
                Date mDate = mSimpleDateFormat.parse(timeInfo);
                SimpleDateFormat mSimpleDateFormat2 = new SimpleDateFormat(strPattern2);
                timeInfo = mSimpleDateFormat2.format(mDate);
            }
        } catch (ParseException e) {
            timeInfo = "";
            e.printStackTrace();
        }
        if (timeInfo != null) {
            return timeInfo;
        } else {
            return "";
        }

    }


    /**
     * Accepts the date only if date plus one day (86,400,000 ms, which fits in int arithmetic) is
     * not earlier than now. A start at today's midnight passes all day, while yesterday's midnight
     * is already rejected. date must be non-null because getTime is called on it.
     */
    public static void setValidDate(Context context, TextView textView, String dateString, Date date) {
        Date date1 = new Date();
        long currentTime = date1.getTime();//当前时间
        //如果item的时间小于当前时间，说明已过期
        if (date.getTime() + 24 * 60 * 60 * 1000 < currentTime) {
            Toasty.info(context, "有效期开始时间不能小于今天", Toast.LENGTH_SHORT, true).show();
        } else {
            textView.setText(dateString);
        }
    }


    /**
     * When the date is accepted, this also writes an end date 30 days after date into endTxt in
     * yyyy-MM-dd form. The 30L literal keeps the product, 2,592,000,000 ms, in long arithmetic,
     * since it exceeds the int limit of 2,147,483,647.
     */
    public static void setValidDate(Context context, TextView textView, TextView endTxt, String dateString, Date date) {
        Date date1 = new Date();
        long currentTime = date1.getTime();//当前时间
        //如果item的时间小于当前时间，说明已过期
        if (date.getTime() + 24 * 60 * 60 * 1000 < currentTime) {
            Toasty.info(context, "有效期开始时间不能小于今天", Toast.LENGTH_SHORT, true).show();
        } else {
            //此处设置有效期为 30 天
            long dateLong = date.getTime() + 30L * 24 * 60 * 60 * 1000;
            Date futureDate = new Date(dateLong);
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String futureDateString = mSimpleDateFormat.format(futureDate);
            endTxt.setText(futureDateString);
            textView.setText(dateString);
        }
    }

    public static String timesToDateString(Date date) {
        // Produces only month and day, separated by the Chinese month and day characters, so the
        // year is dropped.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM月dd日");
        return mSimpleDateFormat.format(date);
    }


    public static String timesToDateFormat(String timestamp) {
        Date date = null;
        if (timestamp != null) {
            // timestamp is milliseconds since the epoch. A non-numeric string throws
            // NumberFormatException out of this method, while null yields an empty string.
            long time = Long.parseLong(timestamp);
            date = new Date(time);
        }
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String response = "";
        if (date != null) {
            response = mSimpleDateFormat.format(date);
        }
        return response;
    }


}
