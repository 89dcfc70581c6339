/*
 * A custom view draws a vertical wheel of text items centred on the selected one and lets the user
 * drag it. mCurrentSelected and mMoveLen together give the position: each item sits itemSpace from
 * its neighbour, all are shifted by mMoveLen, and their size and alpha shrink on a parabola with
 * distance from the centre. onTouchEvent feeds drags to doMove, which moves the selection each
 * time the offset passes half a gap; lifting calls doUp, which animates the offset back to zero
 * and only then reports the selected item. setData and setSelected reset the offset without
 * calling the listener.
 */
package com.norvario.wbj.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norvario.wbj.bean.Pickers;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：上下拖动，停下后居中的一项为选中项
 */
public class PickerScrollView extends View {

    /** 相邻两项的间距与最小字号之比 */
    private static final float MARGIN_ALPHA = 2.8f;

    /**
     * setData stores the caller's list itself, so later edits to it show on the next redraw.
     */
    private List<Pickers> mDataList = new ArrayList<Pickers>();
    /**
     * Index into mDataList of the item drawn at the centre.
     */
    private int mCurrentSelected;
    private Paint mPaint;

    private float mMaxTextSize;
    private float mMinTextSize;
    private float mMaxTextAlpha = 255;
    private float mMinTextAlpha = 120;
    private int mColorText = Color.parseColor("#333333");

    /**
     * Set in onSizeChanged; zero until the view is laid out.
     */
    private int mViewHeight;
    private int mViewWidth;

    private float mLastDownY;
    /** 手指拖动的距离，回到0时选中项正好居中 */
    private float mMoveLen = 0;
    /**
     * Kept so that a new touch can cancel a running bounce.
     */
    private ValueAnimator mBackAnimator;

    private onSelectListener mSelectListener;

    public interface onSelectListener {
        void onSelect(Pickers pickers);
    }

    public PickerScrollView(Context context) {
        super(context);
        init();
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Sizes use scaledDensity so they follow the font scale; at 3.0 they are 60 and 42 pixels.
        float density = getResources().getDisplayMetrics().scaledDensity;
        mMaxTextSize = 20 * density;
        mMinTextSize = 14 * density;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(mColorText);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<Pickers> datas) {
        // Null becomes an empty list, which onDraw and onTouchEvent treat as nothing to show.
        mDataList = datas == null ? new ArrayList<Pickers>() : datas;
        mCurrentSelected = 0;
        mMoveLen = 0;
        invalidate();
    }

    /**
     * 选中第selected项（不回调监听）
     */
    public void setSelected(int selected) {
        // Out-of-range indexes, including any index on an empty list, are ignored.
        if (selected < 0 || selected >= mDataList.size()) {
            return;
        }
        mCurrentSelected = selected;
        mMoveLen = 0;
        invalidate();
    }

    private void performSelect() {
        // The index is checked against the current size, so nothing is reported when it falls
        // outside the list.
        if (mSelectListener != null && mCurrentSelected < mDataList.size()) {
            mSelectListener.onSelect(mDataList.get(mCurrentSelected));
        }
    }

    private float itemSpace() {
        // With a minimum text size of 42 pixels the gap is 117.6 pixels.
        return MARGIN_ALPHA * mMinTextSize;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewHeight = h;
        mViewWidth = w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDataList.isEmpty()) {
            return;
        }
        // 选中项
        drawItem(canvas, mCurrentSelected, 0);
        // 上方各项
        for (int i = 1; mCurrentSelected - i >= 0; i++) {
            // Items farther out are only more distant, so the first one outside the visible band
            // ends the loop.
            if (!drawItem(canvas, mCurrentSelected - i, -i)) {
                break;
            }
        }
        // 下方各项
        for (int i = 1; mCurrentSelected + i < mDataList.size(); i++) {
            if (!drawItem(canvas, mCurrentSelected + i, i)) {
                break;
            }
        }
    }

    /**
     * @param offset 相对选中项的位置，负数在上方
     * @return 这一项是否还在可见范围内
     */
    private boolean drawItem(Canvas canvas, int index, int offset) {
        // Distance from the vertical centre: with a gap of 117.6 and mMoveLen 20, the item one
        // above (offset -1) sits at d = -97.6.
        float d = itemSpace() * offset + mMoveLen;
        // Items more than half the height plus one gap from the centre are off screen and not
        // drawn.
        if (Math.abs(d) > mViewHeight / 2f + itemSpace()) {
            return false;
        }
        // With a height of 800 the zero point is 200, so d = 117.6 gives scale 1 - 0.588² ≈ 0.654,
        // a text size of about 53.8 and alpha about 208 with the 60/42 sizes.
        float scale = parabola(mViewHeight / 4.0f, d);
        float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
        mPaint.setTextSize(size);
        mPaint.setAlpha((int) ((mMaxTextAlpha - mMinTextAlpha) * scale + mMinTextAlpha));
        float x = mViewWidth / 2f;
        float y = mViewHeight / 2f + d;
        Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
        // top is negative and bottom positive, so subtracting their mean centres the glyphs
        // vertically on y.
        float baseline = y - (fmi.bottom / 2f + fmi.top / 2f);
        String text = mDataList.get(index).getShowConetnt();
        canvas.drawText(text == null ? "" : text, x, baseline, mPaint);
        return true;
    }

    /**
     * 抛物线：离中心越远字越小、越淡
     *
     * @param zero 零点距离
     * @param x    离中心的距离
     * @return 0..1
     */
    private float parabola(float zero, float x) {
        if (zero <= 0) {
            // Avoids dividing by zero before layout, while the height is still 0.
            return x == 0 ? 1 : 0;
        }
        float f = (float) (1 - Math.pow(x / zero, 2));
        // Past the zero point the curve goes negative; clamping holds the size at the minimum and
        // alpha at 120.
        return f < 0 ? 0 : f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mBackAnimator != null) {
                    // Cancelling sets the listener's canceled flag, so an interrupted bounce never
                    // reports a selection.
                    mBackAnimator.cancel();
                }
                mLastDownY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                doMove(event.getY() - mLastDownY);
                // Each move uses only the step since the last event, so mLastDownY tracks the
                // finger rather than the down point.
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                doUp();
                break;
        }
        // Consuming every event keeps the MOVE and UP events coming to this view.
        return true;
    }

    private void doMove(float dy) {
        mMoveLen += dy;
        float space = itemSpace();
        // 向下拖过半项：选中上一项
        while (mMoveLen > space / 2 && mCurrentSelected > 0) {
            // With a gap of 117.6, dragging to 70 passes 58.8, so the selection moves up one and
            // the offset becomes 70 - 117.6 = -47.6, keeping the drawn items where they were.
            mCurrentSelected--;
            mMoveLen -= space;
        }
        // 向上拖过半项：选中下一项
        while (mMoveLen < -space / 2 && mCurrentSelected < mDataList.size() - 1) {
            mCurrentSelected++;
            mMoveLen += space;
        }
        // 首尾不能再拖出半项以上
        if (mCurrentSelected == 0 && mMoveLen > space / 2) {
            // At the first item the offset stops at half a gap, 58.8 in the example; the last item
            // is clamped the same way in the other direction.
            mMoveLen = space / 2;
        }
        if (mCurrentSelected == mDataList.size() - 1 && mMoveLen < -space / 2) {
            mMoveLen = -space / 2;
        }
        invalidate();
    }

    private void doUp() {
        // A release with no leftover offset reports at once, without animating.
        if (Math.abs(mMoveLen) < 0.0001f) {
            mMoveLen = 0;
            performSelect();
            return;
        }
        // 回弹到居中后再回调
        mBackAnimator = ValueAnimator.ofFloat(mMoveLen, 0);
        // The bounce back to centre takes 150 ms.
        mBackAnimator.setDuration(150);
        mBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMoveLen = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mBackAnimator.addListener(new AnimatorListenerAdapter() {
            // The flag belongs to this one animation; onAnimationEnd still runs after a cancel,
            // and this flag stops it from reporting.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    // The offset is set to exactly zero in case the last animated frame stopped
                    // short of it.
                    mMoveLen = 0;
                    invalidate();
                    performSelect();
                }
            }
        });
        mBackAnimator.start();
    }
}
