/*
 * ViewPager that reports any MapView as able to scroll horizontally, so horizontal drags on a map
 * go to the map instead of turning the page.
 */
package com.norvario.wbj.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.MapView;

/**
 * 放地图的 ViewPager：手指在地图上横向滑动时拖动地图，而不是切换页面
 */
public class ViewPagerCompat extends ViewPager {

	public ViewPagerCompat(Context context) {
		super(context);
	}

	public ViewPagerCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof MapView) {
			return true;
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
