/*
 * SwipeListView that loads more when scrolling stops at the bottom. It adds a hidden spinner
 * footer and listens to its own scroll state. Stopping at the end while more data is expected
 * shows the footer and calls onLoad. After setPullOnLoading(false), the next scroll state change
 * removes the footer; setPullOnLoading(true) adds it back and setGone hides it after a load.
 */
package com.norvario.wbj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.norvario.wbj.R;

/**
 * 可左滑删除、滑到底部加载更多的列表：行的左滑同 SwipeListView，
 * 底部的加载框和回调同 RefreshListView。
 */
public class SwipeRefreshListView extends SwipeListView implements AbsListView.OnScrollListener {
	private boolean islast = false;
	private IonLoadListener ionLoadListener;
	private View footerview;
	private boolean showStatusFootView = true;// 是否还能加载更多

	/**
	 * Only the XML constructor exists, so the view is created from layouts.
	 */
	public SwipeRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initview(context);
	}

	/**
	 * 初始化底部加载框
	 */
	private void initview(Context context) {
		footerview = View.inflate(context, R.layout.footerview, null);
		// Four colors, so the spinner's color repeats every four cycles.
		CircleProgressBar progress = (CircleProgressBar) footerview.findViewById(R.id.progress);
		progress.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		footerview.setVisibility(View.GONE);
		addFooterView(footerview);
		// The list listens to itself; any other setOnScrollListener call replaces this and stops
		// load-more.
		setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 到了底部
		// 一次滑动会经过拖动、惯性、停止几个状态，只在停止时加载一次
		if (scrollState == SCROLL_STATE_IDLE && (getLastVisiblePosition() == getCount() - 1) && showStatusFootView) {
			footerview.setVisibility(View.VISIBLE);
			islast = true;
			if (ionLoadListener != null) {
				ionLoadListener.onLoad();
			}
		} else if (islast && (!showStatusFootView)) {
			// 已全部加载：去掉底部加载框
			islast = false;
			// Runs only after a bottom load (islast) once no more data is expected; the footer is
			// removed from the list, not just hidden.
			removeFooterView(footerview);
			footerview.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void setInterface(IonLoadListener ionLoadListener) {
		this.ionLoadListener = ionLoadListener;
	}

	/**
	 * 数据加载完成时调用，隐藏加载框
	 */
	public void setGone() {
		footerview.setVisibility(View.GONE);
	}

	public interface IonLoadListener {
		void onLoad();
	}

	/**
	 * @param show 还有没有更多数据可加载
	 */
	public void setPullOnLoading(boolean show) {
		if (show) {
			// Adds the footer back only when no footer is present, so it is never added twice.
			if (getFooterViewsCount() == 0)
				addFooterView(footerview);
		}
		showStatusFootView = show;
	}
}
