/*
 * Hosts two swipeable pages under a tab strip. The adapter builds each page fragment on demand and
 * caches it in a field of this fragment. The tab strip is bound to the pager and styled once the
 * activity exists. View fields are filled by annotation injection in onCreateView, so they can be
 * used from onActivityCreated on.
 */
package com.norvario.wbj.activity.driver;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.R;
import com.norvario.wbj.view.PagerSlidingTabStrip;

/**
 * 司机首页“定位”：定位中的订单（TrackFragment）和合作物流（CooperateCompanyFragment）两页
 */
public class HomeFragment extends Fragment {

	@ViewInject(R.id.tabs)
	PagerSlidingTabStrip tabs;
	@ViewInject(R.id.pager)
	ViewPager pager;

	private TrackFragment trackFragment; // 定位中
	private CooperateCompanyFragment companyFragment; // 合作物流

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// Fills the @ViewInject fields from this view; tabs and pager are null before this runs.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 两页都保留，切换时不重新加载
		pager.setOffscreenPageLimit(1);
		// The child fragment manager scopes the page fragments to this fragment rather than to the
		// host activity.
		pager.setAdapter(new HomePagerAdapter(getChildFragmentManager()));
		tabs.setViewPager(pager);
		setTabsValue();
	}

	private void setTabsValue() { // 设置Tabs属性
		DisplayMetrics dm = getResources().getDisplayMetrics();
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.TRANSPARENT);
		// Sizes are given in dp or sp and converted to pixels for this screen; for example, 3 dp
		// becomes 9 px at density 3.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm));
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		tabs.setIndicatorColor(getResources().getColor(R.color.system));
		tabs.setSelectedTextColor(getResources().getColor(R.color.system));
		tabs.setTabBackground(0);
	}

	private class HomePagerAdapter extends FragmentPagerAdapter {

		private final String[] titles = { "定位中", "合作物流" };

		public HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 is the tracking list; every other position, which with two titles can
			// only be 1, is the cooperating-company list.
			if (position == 0) {
				// FragmentPagerAdapter calls getItem only when no fragment is attached for that
				// position, and the field keeps the same instance for any later call.
				if (trackFragment == null) {
					// 只列出正在定位的订单车辆；推送开始或结束定位时由 DriverMainActivity 通知刷新
					trackFragment = new TrackFragment();
					Bundle args = new Bundle();
					args.putInt(TrackFragment.POSITION_STATUS, 1);
					trackFragment.setArguments(args);
				}
				return trackFragment;
			}
			if (companyFragment == null) {
				companyFragment = new CooperateCompanyFragment();
			}
			return companyFragment;
		}
	}
}
