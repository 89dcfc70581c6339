// Replacement of the jn.chart library's BarChart view (com.jn.chart.charts), written from its
// callers, for running under Robolectric: an android View that draws its bars with Canvas, a value
// axis with the unit on top, the x-axis labels below, and the no-data text while it has no bars.
package com.jn.chart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jn.chart.data.BarEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BarChart extends View {

    private static final int AXIS_COLOR = 0xff999999;
    private static final int GRID_COLOR = 0xffe5e5e5;
    private static final int TEXT_COLOR = 0xff666666;
    private static final int GRID_LINES = 4;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String description = "";
    private String noDataText = "暂无数据";
    private String unit = "";
    private List<String> xLabels = Collections.emptyList();
    private List<BarEntry> entries = Collections.emptyList();

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        barPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(Color.BLUE);
        linePaint.setStrokeWidth(1f);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(12f * getResources().getDisplayMetrics().scaledDensity);
    }

    /** 右下角的描述文字，空串表示不显示 */
    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        invalidate();
    }

    /** 没有数据时居中显示的文字 */
    public void setNoDataText(String text) {
        this.noDataText = text == null ? "" : text;
        invalidate();
    }

    /** 纵轴单位，画在纵轴上方 */
    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
        invalidate();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    /** 文字大小，像素 */
    public void setTextSize(float px) {
        textPaint.setTextSize(px);
        invalidate();
    }

    /**
     * 设置数据：xLabels.get(i) 是 x 轴第 i 个位置的标签，每个 BarEntry 画在它的 xIndex 处。
     * 传入的列表被复制，之后调用方改动列表不影响图表。
     */
    public void setData(List<String> xLabels, List<BarEntry> entries) {
        this.xLabels = xLabels == null ? Collections.<String>emptyList() : new ArrayList<String>(xLabels);
        this.entries = entries == null ? Collections.<BarEntry>emptyList() : new ArrayList<BarEntry>(entries);
        invalidate();
    }

    /** 当前的 x 轴标签 */
    public List<String> getXLabels() {
        return Collections.unmodifiableList(xLabels);
    }

    /** 当前的柱子 */
    public List<BarEntry> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;

        if (entries.isEmpty()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getPaddingLeft() + width / 2f,
                    getPaddingTop() + height / 2f - (fm.ascent + fm.descent) / 2f, textPaint);
            return;
        }

        float maxVal = 0f;
        int slots = xLabels.size();
        for (BarEntry e : entries) {
            maxVal = Math.max(maxVal, e.getVal());
            slots = Math.max(slots, e.getXIndex() + 1);
        }
        float axisMax = niceCeil(maxVal);

        // 纵轴刻度文字的最大宽度决定图表左边距
        float axisLabelWidth = 0f;
        for (int i = 0; i <= GRID_LINES; i++) {
            axisLabelWidth = Math.max(axisLabelWidth, textPaint.measureText(format(axisMax * i / GRID_LINES)));
        }
        float left = getPaddingLeft() + axisLabelWidth + lineHeight / 2f;
        float right = getPaddingLeft() + width - lineHeight / 2f;
        float top = getPaddingTop() + lineHeight * 1.5f;
        float bottom = getPaddingTop() + height - lineHeight * (description.length() > 0 ? 2.6f : 1.5f);
        if (right <= left || bottom <= top) {
            return;
        }
        float chartHeight = bottom - top;

        // 单位
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(unit, getPaddingLeft(), getPaddingTop() - fm.ascent, textPaint);

        // 网格线和纵轴刻度
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= GRID_LINES; i++) {
            float y = bottom - chartHeight * i / GRID_LINES;
            linePaint.setColor(i == 0 ? AXIS_COLOR : GRID_COLOR);
            canvas.drawLine(left, y, right, y, linePaint);
            canvas.drawText(format(axisMax * i / GRID_LINES), left - lineHeight / 4f,
                    y - (fm.ascent + fm.descent) / 2f, textPaint);
        }
        linePaint.setColor(AXIS_COLOR);
        canvas.drawLine(left, top, left, bottom, linePaint);

        // 柱子和柱顶的数值
        float slotWidth = (right - left) / slots;
        float barWidth = slotWidth * 0.6f;
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (BarEntry e : entries) {
            if (e.getXIndex() < 0) {
                continue;
            }
            float cx = left + slotWidth * (e.getXIndex() + 0.5f);
            float barTop = bottom - chartHeight * Math.max(0f, e.getVal()) / axisMax;
            canvas.drawRect(cx - barWidth / 2f, barTop, cx + barWidth / 2f, bottom, barPaint);
            canvas.drawText(format(e.getVal()), cx, barTop - fm.descent, textPaint);
        }

        // x 轴标签：放不下时隔几个画一个
        float labelWidth = 0f;
        for (String label : xLabels) {
            labelWidth = Math.max(labelWidth, textPaint.measureText(label));
        }
        int step = Math.max(1, (int) Math.ceil((labelWidth + lineHeight / 2f) / slotWidth));
        for (int i = 0; i < xLabels.size(); i += step) {
            canvas.drawText(xLabels.get(i), left + slotWidth * (i + 0.5f), bottom - fm.ascent, textPaint);
        }

        // 描述
        if (description.length() > 0) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getPaddingLeft() + width, getPaddingTop() + height - fm.descent, textPaint);
        }
    }

    /** 纵轴最大值取不小于 max 的"整齐"数：1、2、5 乘以 10 的幂 */
    private static float niceCeil(float max) {
        if (max <= 0f) {
            return 1f;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(max)));
        double[] steps = {1, 2, 5, 10};
        for (double s : steps) {
            if (s * magnitude >= max) {
                return (float) (s * magnitude);
            }
        }
        return (float) (10 * magnitude);
    }

    private static String format(float value) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.format(java.util.Locale.US, "%.1f", value);
    }
}
