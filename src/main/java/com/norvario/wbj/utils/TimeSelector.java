/*
 * Builds an AlertDialog for picking a date, or a date and a time, and reports the choice to a
 * Callback as a formatted string plus the parsed Date. The constructor picks the layout from the
 * type and fills the builder, and show() displays it. On confirm, the picker values are
 * zero-padded with format(int), joined into text, parsed with SimpleDateFormat and passed to the
 * callback. The minute comes from lastMinute, which the time listener keeps up to date.
 */
package com.norvario.wbj.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期选择
 *
 *
 */
public class TimeSelector {

    private Callback callback;
    private Context context;
    private AlertDialog.Builder builder;
    /**
     * Minute shown by the time picker and kept by its change listener; it stays 0 until the user
     * moves the minute.
     */
    protected int lastMinute;
    public static final int TYPE_DATE = 1;
    public static final int TYPE_TIME = 2;

    /**
     * Any type other than TYPE_TIME, including TYPE_DATE, gets the date-only dialog.
     */
    public TimeSelector(Context activity, int type, Callback callback) {
        this.callback = callback;
        this.context = activity;
        if (type == TYPE_TIME) {
            initTimeDialog();
        } else {
            initDateDialog();
        }
    }

    private void initDateDialog() {
        builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择时间");

        final DatePicker datePicker = new DatePicker(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        builder.setView(layout);

        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            int year = datePicker.getYear();
                            // DatePicker months start at 0, so 1 is added.
                            int month = datePicker.getMonth() + 1;
                            int day = datePicker.getDayOfMonth();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            // format pads single digits, so month 3 becomes 03 and the text
                            // matches yyyy-MM-dd.
                            String timeStr = year + "-" + format(month) + "-" + format(day);
                            java.util.Date date = format.parse(timeStr);
                            // If the callback is null, nothing is reported; the text and the
                            // parsed Date are passed on only here.
                            if (callback != null) {
                                callback.onDateChanged(timeStr, date);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.setNegativeButton("取消", null);
    }

    private void initTimeDialog() {
        builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择时间");

        final DatePicker datePicker = new DatePicker(context);
        final TimePicker timePicker = new TimePicker(context);
        // The minute is set to 0 before the listener is attached, so the picker and lastMinute
        // (default 0) start out equal.
        timePicker.setCurrentMinute(0);
        timePicker
                .setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view,
                                              int hourOfDay, int minute) {
                        // Only the minute is stored; the hour is read from the picker on confirm.
                        lastMinute = timePicker.getCurrentMinute();
                    }
                });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        builder.setView(layout);

        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        try {
                            int year = datePicker.getYear();
                            int month = datePicker.getMonth() + 1;
                            int day = datePicker.getDayOfMonth();
                            int hour = timePicker.getCurrentHour();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            // Date and time are joined by two spaces, and the minute comes from
                            // lastMinute instead of the picker.
                            String timeStr = year + "-" + format(month) + "-" + format(day) + "  " + format(hour) + ":" + format(lastMinute);
                            java.util.Date date = format.parse(timeStr);
                            if (callback != null) {
                                callback.onDateChanged(timeStr, date);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.setNegativeButton("取消", null);
    }

    private String format(int i) {
        // Pads 0 to 9 with a leading zero: 7 gives 07, and 12 stays 12.
        return i < 10 ? "0" + i : "" + i;
    }

    public void show() {
        // builder.show() creates and shows a new dialog from the same builder on each call.
        builder.show();
    }

    public interface Callback {
        /**
         * 
         * 返回选择的日期
         *
         * @param time 传出的时间字符串
         * @param date 由时间字符串解析出的日期
         * 
         */
        public void onDateChanged(String time, Date date);
    }

}
