/*
 * Hosts three tabs in a ViewPager: two MonitorFragment instances with different positionStatus
 * arguments, and a VehicleFragment. On creation it sets up the tab strip, may jump to the tab
 * given in the intent, and fetches the vehicle-type list once. The filter button opens
 * CarTypeDialog over that list. A picked type goes through the static onSelectCallBack, which
 * VehicleFragment registers to reload its list with that filter. The add button starts
 * CheckVehicleActivity, and a reflection call forces the action-bar overflow menu to show.
 */
package com.norvario.wbj.activity.vehicle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.CradType;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.dialog.CarTypeDialog;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.view.PagerSlidingTabStrip;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的车辆
 *
 */
public class VehicleHomeActivity extends BaseActivity {

	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;

	/**
	 * Created lazily by MyPagerAdapter.getItem and kept here, so the same fragment is returned for
	 * a tab each time it is asked for.
	 */
	private MonitorFragment monitoringFragment; // 监控中
	private MonitorFragment noMonitorFragment; // 未监控
	private VehicleFragment vehicleFragment; // 我的车辆

	private User user;
	private CradType carTypeInfo;
	/**
	 * Starts empty and is only filled by getCarTypeList's response, so a dialog opened before that
	 * response arrives gets an empty list.
	 */
	private List<CradType> carTypeList = new ArrayList<CradType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myvehicle);
		ViewUtils.inject(this);
		setImmersiveBar();
		setOverflowShowingAlways();

		// Must be set before setTabsValue, which uses it for every dp and sp conversion.
		dm = getResources().getDisplayMetrics();

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// ViewPager raises values below 1 to its default of 1, so neighbouring pages are still
		// kept alive.
		pager.setOffscreenPageLimit(0);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(pager);
		setTabsValue();

		// Tab 0 is already shown by default, so only a nonzero extra moves the pager. For example,
		// 2 opens the VehicleFragment tab.
		int pageItem = getIntent().getIntExtra(currentItem, 0);
		if (pageItem != 0)
			pager.setCurrentItem(pageItem);

		getCarTypeList();

	}

	/**
	 * Converts dp and sp to pixels using the screen metrics. For example, the 3dp indicator on a
	 * display with density 2.0 becomes 6 px.
	 */
	private void setTabsValue() { // 设置Tabs属性
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, dm));
		// 设置Tab标题文字大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(getResources().getColor(R.color.system));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(getResources().getColor(R.color.system));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
	}

	/**
	 * Intent extra key read in onCreate to choose the starting tab.
	 */
	public static String currentItem = "currentItem"; // 页面传值Key

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Title order must match the case numbers in getItem: 0 and 1 are the MonitorFragment
		 * tabs, and 2 is VehicleFragment.
		 */
		private final String[] titles = { "监控中", "未监控", "熟车" };

		public MyPagerAdapter(FragmentManager fm) {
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
			Fragment fragment = null;
			switch (position) {
			case 0: // 监控中
				if (monitoringFragment == null) {
					monitoringFragment = new MonitorFragment();
					Bundle args = new Bundle();
					// positionStatus 1 marks the first MonitorFragment tab; the second tab uses 2.
					args.putInt("positionStatus", 1);
					monitoringFragment.setArguments(args);
				}
				fragment = monitoringFragment;
				break;
			case 1: // 未监控
				if (noMonitorFragment == null) {
					noMonitorFragment = new MonitorFragment();
					Bundle args = new Bundle();
					args.putInt("positionStatus", 2);
					noMonitorFragment.setArguments(args);
				}
				fragment = noMonitorFragment;
				break;
			case 2: // 我的车辆
				if (vehicleFragment == null) {
					vehicleFragment = new VehicleFragment();
				}
				fragment = vehicleFragment;
				break;
			}
			return fragment;
		}
	}

	/**
	 * Holds a single listener: each call to the setter replaces the previous one.
	 */
	private static OnSelectCallBack onSelectCallBack;

	public static void setOnSelectCallBack(OnSelectCallBack onSelectCallBack) {
		VehicleHomeActivity.onSelectCallBack = onSelectCallBack;
	}

	public interface OnSelectCallBack {
		public void onCarTypeCallBack(CradType cradType);

	}

	// 增加车辆
	@OnClick(R.id.lay_add)
	private void addVehicleOnClick(View v) {
		// Only opens the add screen; the list is not reloaded here on return.
		Intent intent = new Intent(mContext, CheckVehicleActivity.class);
		startActivity(intent);
	}

	///// 车辆类型选择/////////
	private void getCarTypeList() {
		// With no user, the request is skipped and the type list stays empty.
		user = MyApplication.getInstance().getUser_2();
		if (user != null) {
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("userId", user.getUser_id());
			requestMap.put("token", user.getToken());
			HttpUtil.post(this, ActionURL.TODAYTYPE, requestMap,
					new HttpResponseHandler() {
						@Override
						public void onSuccess(String content) throws Exception {
							YYResponseData responseData = YYResponseData
									.parseJsonString(content);
							if (responseData.getRet() == 0) {
								// Cleared and refilled in place, so the list object shared with
								// later dialogs keeps the same reference.
								carTypeList.clear();
								carTypeList.addAll(responseData.parseData(
										"result",
										new TypeToken<List<CradType>>() {
										}));
							}
						}
					});
		}
	}

	// 车辆类型筛选
	@OnClick(R.id.lay_filter_continer)
	private void filterCarType(View v) {
		CarTypeDialog dialog = new CarTypeDialog(this, R.style.confirm_dialog);
		dialog.setDatas(carTypeList);
		dialog.setOnItemOnClickListener(new CarTypeDialog.OnItemOnClickListener() {

			@Override
			public void onCallBack(CradType cradType) {
				// Checked for null because no listener exists until VehicleFragment has run its
				// initView.
				if (onSelectCallBack != null) {
					onSelectCallBack.onCarTypeCallBack(cradType);
				}

			}
		});
		dialog.show();
	}

	// 使actionbar上的overflow菜单一直显示
	private void setOverflowShowingAlways() {
		try {
			// Sets ViewConfiguration's private sHasPermanentMenuKey to false through reflection,
			// so the overflow menu shows even on devices with a menu key. Any reflection error is
			// printed and the default behaviour is kept.
			ViewConfiguration config = ViewConfiguration.get(mContext);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			menuKeyField.setAccessible(true);
			menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
