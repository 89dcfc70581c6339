// Replacement of the jn.chart library's BarChartManager (com.jn.chart.manager), written from its
// callers, for running under Robolectric: puts labels and bars into a BarChart, with the unit shown
// on its value axis, and sizes the chart's text for the screen.
package com.jn.chart.manager;

import android.content.Context;
import android.util.TypedValue;

import com.jn.chart.charts.BarChart;
import com.jn.chart.data.BarEntry;

import java.util.ArrayList;

public class BarChartManager {

    /** 柱子颜色 */
    private static final int BAR_COLOR = 0xff3f9ffc;
    /** 文字大小，sp */
    private static final float TEXT_SIZE_SP = 11f;

    private static String unit = "";

    private BarChartManager() {
    }

    /**
     * 设置纵轴单位，下次 initBarChart 时生效
     */
    public static void setUnit(String unit) {
        BarChartManager.unit = unit == null ? "" : unit;
    }

    /**
     * 初始化柱状图：xValues[i] 是第 i 个位置的标签，yValues 是各柱子
     */
    public static void initBarChart(Context context, BarChart barChart, ArrayList<String> xValues,
                                    ArrayList<BarEntry> yValues) {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
        barChart.setTextSize(textSize);
        barChart.setBarColor(BAR_COLOR);
        barChart.setUnit(unit);
        barChart.setData(xValues, yValues);
    }
}
