/*
 * Indeterminate spinner drawn entirely in onDraw from elapsed uptime. In each one-second cycle a
 * stroked arc turns once while its length grows and shrinks, and the color steps to the next list
 * entry every cycle. Each draw schedules the next frame while the view and its window are visible.
 * Becoming visible again resets the start time so the animation restarts from cycle zero.
 */
package com.norvario.wbj.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 圆形加载进度条：一段旋转的圆弧，每转一圈换一种颜色（颜色由setColorSchemeResources给出）
 */
public class CircleProgressBar extends View {

    /** 转一圈的时间 */
    private static final long CYCLE_MS = 1000;

    /**
     * Never empty: setColorSchemeColors ignores empty arrays, so the modulo in onDraw never
     * divides by zero.
     */
    private int[] colors = new int[]{Color.parseColor("#FF33B5E5")};
    private Paint arcPaint;
    private RectF arcRect = new RectF();
    /**
     * -1 means no frame drawn since creation or since the view last became visible; the next
     * onDraw sets it to the current uptime.
     */
    private long startTime = -1;

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics()));
    }

    public void setColorSchemeResources(int... colorResIds) {
        int[] resolved = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            // Resolves each color resource id to an ARGB value, keeping the given order.
            resolved[i] = getResources().getColor(colorResIds[i]);
        }
        setColorSchemeColors(resolved);
    }

    private void setColorSchemeColors(int... colors) {
        if (colors.length > 0) {
            this.colors = colors;
            invalidate();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // 重新显示时从头转起
        if (visibility == VISIBLE) {
            startTime = -1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        if (startTime < 0) {
            startTime = now;
        }
        long elapsed = now - startTime;
        // Whole cycles elapsed pick the color; the remainder gives fraction in [0, 1). Example:
        // 2500 ms gives cycle 2 and fraction 0.5.
        int cycle = (int) (elapsed / CYCLE_MS);
        float fraction = (elapsed % CYCLE_MS) / (float) CYCLE_MS;

        float stroke = arcPaint.getStrokeWidth();
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Centers the largest square that fits inside the padding, inset by half the stroke width
        // so the stroke is not clipped at the edges.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke / 2;
        arcRect.set(left, top, left + size - stroke, top + size - stroke);

        // 弧长在一圈内先伸长后收缩
        float sweep = 30 + 240 * (float) Math.sin(Math.PI * fraction);
        // Continuing 2500 ms: sweep is 30 + 240·sin(π/2) = 270 degrees and start is 180 + 180 − 90
        // = 270. The 90 × cycle term shifts each new cycle a quarter turn further, and sweep stays
        // between 30 and 270.
        float startAngle = 360 * fraction + 90 * cycle - 90;
        arcPaint.setColor(colors[cycle % colors.length]);
        canvas.drawArc(arcRect, startAngle, sweep, false, arcPaint);

        // 可见时持续刷新
        if (getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE) {
            // When the view or window is not visible nothing is posted, so the frame loop stops
            // until the view is drawn again.
            postInvalidateOnAnimation();
        }
    }
}
