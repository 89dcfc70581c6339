/*
 * SwipeRefreshLayout that decides whether a pull may start a refresh. It searches its whole view
 * tree for the first visible list or ScrollView and asks whether that view can still scroll up.
 * Only when none is found does it fall back to the stock check.
 */
package com.norvario.wbj.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * 列表不是直接子控件时（例如列表和“加载失败/暂无数据”布局放在同一个FrameLayout里）
 * 也能正确判断列表是否已滚到顶部，避免列表未到顶就触发下拉刷新
 */
public class SimpleSwipeRefreshLayout extends SwipeRefreshLayout {

    public SimpleSwipeRefreshLayout(Context context) {
        super(context);
    }

    public SimpleSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        View scrollable = findScrollableView(this);
        if (scrollable != null) {
            // -1 asks about scrolling toward the top; true means the list is not at its top, so
            // the pull is left to the list.
            return scrollable.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    /**
     * 找到第一个可见的列表或ScrollView
     */
    private View findScrollableView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Non-visible views are skipped with their whole subtree, so a hidden list behind an
            // empty-state layout is never picked.
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            // Depth-first in child order: the first match wins even if a later sibling also
            // scrolls.
            if (child instanceof AbsListView || child instanceof ScrollView) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findScrollableView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
