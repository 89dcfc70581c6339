/*
 * Corner badge that overlays another view. On the first show() it takes the target out of its
 * parent. In the target's place it puts a FrameLayout at the same child index, with the target's
 * own layout params, holding the target and then the badge pinned top-right. Later show() and
 * hide() calls only toggle visibility. The target must already have a parent when show() is first
 * called.
 */
package com.norvario.wbj.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 挂在目标控件右上角的红色角标（文字可为空格，即小红点）
 */
public class BadgeView extends TextView {

    private View target;
    /**
     * Set once the target has been wrapped, so repeated show() calls never wrap it a second time.
     */
    private boolean attached = false;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        init();
    }

    private void init() {
        // Horizontal padding only; vertical padding is zero so the badge height follows the text.
        int padding = dipToPixels(3);
        setPadding(padding, 0, padding, 0);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        float r = dipToPixels(8);
        // RoundRectShape takes an x and a y radius for each of the four corners, hence eight
        // entries.
        float[] radii = new float[]{r, r, r, r, r, r, r, r};
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
        background.getPaint().setColor(Color.parseColor("#FFF03C3C"));
        setBackgroundDrawable(background);
        // Starts GONE; it only appears through show().
        setVisibility(View.GONE);
    }

    /**
     * 第一次显示时把目标控件包进一个FrameLayout，角标叠在其右上角
     */
    public void show() {
        if (!attached) {
            attachToTarget();
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void attachToTarget() {
        // Throws IllegalStateException if the target is not yet in a view tree, so the first
        // show() must come after the target is added to a layout.
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            throw new IllegalStateException("BadgeView target has no parent");
        }
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        // Index and layout params are read before removeView so the container takes exactly the
        // target's old slot and size in the parent.
        int index = parent.indexOfChild(target);
        parent.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, lp);
        // The target fills the container, so the badge's top-right gravity lands on the target's
        // top-right corner.
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        // Added after the target so it is drawn on top of it.
        container.addView(this, badgeLp);
        attached = true;
    }

    private int dipToPixels(int dip) {
        // Converts dp to pixels and truncates: at density 1.5, 3dp is 4.5px and becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}
