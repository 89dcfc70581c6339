/*
 * Thin subclass of SwipeMenuListView that adds only the two standard view constructors. Layouts
 * and code use this type, while all list behaviour comes from the superclass.
 */
package com.norvario.wbj.view;

import android.content.Context;
import android.util.AttributeSet;

import org.belletia.view.swipemenulistview.SwipeMenuListView;

/**
 * 项目里统一使用的列表：侧滑菜单（setMenuCreator / setOnMenuItemClickListener）
 * 加下拉刷新、上拉加载（setPullRefreshEnable / setPullLoadEnable / setXListViewListener），
 * 第一行是刷新头，所以数据的position从1开始
 */
public class YYListView extends SwipeMenuListView {

    public YYListView(Context context) {
        super(context);
    }

    public YYListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
