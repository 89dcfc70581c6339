/*
 * Extends a ListView so that, when scrolling stops with the last row visible, a footer with a
 * progress spinner is shown and the registered listener is asked to load more. The list is its own
 * scroll listener. setGone hides the footer after a load finishes. setPullOnLoading turns the
 * behaviour on or off, and re-adds the footer if it was removed.
 */
package com.norvario.wbj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.norvario.wbj.R;

/**
 * 滑动到底部加载更多的listview
 * 
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private boolean islast = false;
	private IonLoadListener ionLoadListener;
	private View footerview;
	private boolean showStatusFootView = true;// 状态底布局

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initview(context);
	}

	/**
	 * 初始化footerview
	 * 
	 * @param context
	 */
	private void initview(Context context) {
		footerview = View.inflate(context, R.layout.footerview, null);
		CircleProgressBar progress = (CircleProgressBar) footerview
				.findViewById(R.id.progress);
		progress.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// Hidden until the list is scrolled to the bottom.
		footerview.setVisibility(View.GONE);
		addFooterView(footerview);
		setOnScrollListener(this);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 表示到了底部
		// 一次滑动会经过拖动、惯性、停止几个状态，只在停止时加载一次
		if (scrollState == SCROLL_STATE_IDLE && (getLastVisiblePosition() == getCount() - 1) && showStatusFootView) {
			// 显示加载框
			footerview.setVisibility(View.VISIBLE);
			islast = true;
			// 通知ACTIVITY加载数据
			if (ionLoadListener != null) {
				ionLoadListener.onLoad();
			}
		} else if (islast && (!showStatusFootView)) {
			// Removal happens on a later scroll state change after loading was turned off, not in
			// setPullOnLoading itself.
			islast = false;
			removeFooterView(footerview);
			footerview.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public void setInterface(IonLoadListener ionLoadListener) {
		this.ionLoadListener = ionLoadListener;
	}

	// 数据加载完成时调用该方法，隐藏加载框
	public void setGone() {
		footerview.setVisibility(View.GONE);

	}

	/** 定义接口 **/
	public interface IonLoadListener {
		public void onLoad();
	}

	public void setPullOnLoading(boolean show) {
		if (show) {
			// Only adds the footer when none is attached, so it is not added twice after being
			// removed.
			if (getFooterViewsCount() == 0)
				addFooterView(footerview);
		}
		showStatusFootView = show;

	}
}
