/*
 * Serves a list of already-built Views as ViewPager pages. instantiateItem adds the page's view to
 * the container and returns that same view as its key. isViewFromObject matches by identity, and
 * destroyItem removes the view again.
 */
package com.norvario.wbj.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 以View为页面的ViewPager适配器
 */
public class ViewPagerAdapter extends PagerAdapter {

    /**
     * 调用方可以直接往getViewList()返回的列表里加页面
     */
    private List<View> viewList = new ArrayList<View>();

    /**
     * Returns the live list, not a copy; after adding pages through it, the caller must call
     * notifyDataSetChanged.
     */
    public List<View> getViewList() {
        return viewList;
    }

    public void setViewList(List<View> viewList) {
        this.viewList = viewList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
