/*
 * Shows a company's coupon codes in two tabs, unused and used, each a list inside a
 * pull-to-refresh page of a pager that cannot be swiped. onCreate injects the views, then builds
 * the tabs, then the pages, then the listeners. Each onResume reloads both tabs by posting status
 * 0 and 1 to the coupon list service, and each reply refills that tab's list and adapter. Text in
 * the search box filters the current tab's list in memory. Tapping a row's image on the unused tab
 * posts a use request and then reloads both tabs.
 */
package com.norvario.wbj.activity.marketing;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.adapter.ViewPagerAdapter;
import com.norvario.wbj.adapter.YHQSYAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.CouponCodeInfo;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.view.CustomViewPager;
import com.norvario.wbj.view.YYListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps two parallel sets of page, list, data and adapter: index 0 is unused, index 1 is used,
 * matching the pager page, selectTab and the status sent to the server.
 */
public class YHQSYActivity extends BaseActivity {

	/**
	 * Filled by ViewUtils.inject in onCreate, so these are null until then.
	 */
	@ViewInject(R.id.activity_title)
	TextView titleTv;
	@ViewInject(R.id.select_goods_edt)
	EditText selectEdt;
	@ViewInject(R.id.select_expiry_tv)
	TextView unUseTv;
	@ViewInject(R.id.select_draw_tv)
	TextView hasUseTv;
	@ViewInject(R.id.select_expiry_view)
	View unUserLineView;
	@ViewInject(R.id.select_draw_view)
	View hasUseLineView;

	@ViewInject(R.id.select_vp)
	CustomViewPager viewPager;

	/**
	 * Both pages come from the same layout, so their refresh layouts and lists share ids and are
	 * found through each page's own view.
	 */
	private View unUseView;
	private View hasUseView;
	private SwipeRefreshLayout unUseSRL;
	private SwipeRefreshLayout hasUseSRL;
	private YYListView unUseLv;
	private YYListView hasUseLv;

	/**
	 * Full lists from the last successful load. getDatas refills them in place, and selectDatas
	 * filters from them.
	 */
	private List<CouponCodeInfo> unUseDatas;
	private List<CouponCodeInfo> hasUseDatas;

	private YHQSYAdapter unUseAdapter;
	private YHQSYAdapter hasUseAdapter;

	/**
	 * Page order is unused then used, which is what setCurrentItem(0) and setCurrentItem(1) rely
	 * on.
	 */
	private List<View> views = new ArrayList<View>();
	
	private Resources resources;

	private ViewPagerAdapter pagerAdapter;

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_djcx);
		setImmersiveBar();
		// Has to come before initView, which writes to the injected views.
		ViewUtils.inject(this);
		initView();
		// Relies on pagerAdapter, which is created at the end of initView.
		initChildView();
		setViewOnListener();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		resources = getResources();
		user = MyApplication.getInstance().getUser_2();
		unUseDatas = new ArrayList<CouponCodeInfo>();
		hasUseDatas = new ArrayList<CouponCodeInfo>();
		selectEdt.setHint("请输入优惠券号、手机号进行验证");
		titleTv.setText("使用优惠券");
		unUseTv.setText("未使用");
		hasUseTv.setText("已使用");
		// Works only because resources was set above, since changeOnSelect reads colours from it.
		changeOnSelect(0);
		pagerAdapter = new ViewPagerAdapter();
	}

	/**
	 * Tells selectDatas which tab's list to filter. Only the tab clicks change it, which works
	 * because paging is disabled.
	 */
	private int selectTab = 0;

	/**
	 * 初始化子view
	 */
	private void initChildView() {
		unUseView = LayoutInflater.from(this).inflate(R.layout.yx_pagerview,
				null);
		hasUseView = LayoutInflater.from(this).inflate(R.layout.yx_pagerview,
				null);

		unUseSRL = (SwipeRefreshLayout) unUseView.findViewById(R.id.yx_SRFL);
		hasUseSRL = (SwipeRefreshLayout) hasUseView.findViewById(R.id.yx_SRFL);

		unUseSRL.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		hasUseSRL.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);

		unUseLv = (YYListView) unUseView.findViewById(R.id.yx_listView);
		hasUseLv = (YYListView) hasUseView.findViewById(R.id.yx_listView);
		
		// The list's own pull gestures are off, so refresh comes only from the surrounding
		// SwipeRefreshLayout.
		unUseLv.setPullLoadEnable(false);
		unUseLv.setPullRefreshEnable(false);
		hasUseLv.setPullLoadEnable(false);
		hasUseLv.setPullRefreshEnable(false);
		unUseLv.setDividerHeight(0);
		hasUseLv.setDividerHeight(0);
		unUseAdapter = new YHQSYAdapter(this);
		hasUseAdapter = new YHQSYAdapter(this);
		unUseLv.setAdapter(unUseAdapter);
		hasUseLv.setAdapter(hasUseAdapter);

		views.add(unUseView);
		views.add(hasUseView);
		pagerAdapter.setViewList(views);
		viewPager.setAdapter(pagerAdapter);
		// With swiping off, the page changes only through the tab clicks, so the page always
		// matches selectTab.
		viewPager.setPagingEnabled(false);
	}

	/**
	 * 未使用按钮点击
	 * @param view
	 */
	@OnClick(R.id.select_expiry_layout)
	private void onClickUnUse(View view) {
		changeOnSelect(0);
		viewPager.setCurrentItem(0);
		// selectTab is set only after the text is cleared. The cleared query restores both lists
		// whatever the tab, so this order does not change the result.
		selectEdt.setText("");
		selectTab = 0;
	}

	/**
	 * 已使用按钮点击
	 * @param view
	 */
	@OnClick(R.id.select_draw_layout)
	private void onClickHasUse(View view) {
		changeOnSelect(1);
		viewPager.setCurrentItem(1);
		selectEdt.setText("");
		selectTab = 1;
	}

	/**
	 * 切换文本及下划线颜色
	 * @param type
	 */
	private void changeOnSelect(int type) {
		// 0 highlights the unused tab. Any other value highlights the used tab.
		if (type == 0) {
			unUseTv.setTextColor(resources.getColor(R.color.system));
			unUserLineView.setVisibility(View.VISIBLE);
			hasUseTv.setTextColor(resources.getColor(R.color.black));
			hasUseLineView.setVisibility(View.INVISIBLE);
		} else {
			unUseTv.setTextColor(resources.getColor(R.color.black));
			unUserLineView.setVisibility(View.INVISIBLE);
			hasUseTv.setTextColor(resources.getColor(R.color.system));
			hasUseLineView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first show and again on every return to this screen, so both tabs are
		// fetched afresh each time.
		getDatas(-1);
	}

	/**
	 * 根据type，获取数据
	 * @param type
	 */
	private void getDatas(final int type) {
		// -1 splits into two requests, status 0 and status 1. Their replies may arrive in either
		// order, and each reply writes only its own tab's list.
		if (type == -1) {
			getDatas(0);
			getDatas(1);
		} else {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("companyId", user.getCompany_id());
			map.put("status", type);
			map.put("userId", user.getUser_id());
			map.put("token", user.getToken());
			// The reply's handler captures type, which decides whether the result goes to the
			// unused or the used list.
			HttpUtil.post(YHQSYActivity.this,
					ActionURL.GET_COUPON_CODE_LIST, map,
					new HttpResponseHandler() {
						@Override
						public void onSuccess(String content) throws Exception {
							// Both spinners stop on any reply, even though the request was for one
							// tab only.
							unUseSRL.setRefreshing(false);
							hasUseSRL.setRefreshing(false);
							YYResponseData response = YYResponseData
									.parseJsonString(content);
							// A ret of 0 means success. On any other value the server's message is
							// shown and the list is left unchanged.
							if (response.getRet() == 0) {
								if (type == 0) {
									// clear plus addAll keeps the same list object that
									// selectDatas filters from. The adapter then gets the full
									// list even if the search box holds text, and the filter is
									// applied again only on the next text change.
									unUseDatas.clear();
									unUseDatas
											.addAll(response
													.parseData(
															"result",
															new TypeToken<List<CouponCodeInfo>>() {
															}));
									unUseAdapter.setDatas(unUseDatas);
								} else {
									hasUseDatas.clear();
									hasUseDatas
											.addAll(response
													.parseData(
															"result",
															new TypeToken<List<CouponCodeInfo>>() {
															}));
									hasUseAdapter.setDatas(hasUseDatas);
								}
							} else {
								showInfoToast(response.getMessage());
							}
						}

						@Override
						public void onFailure(Throwable error) {
							super.onFailure(error);
							unUseSRL.setRefreshing(false);
							hasUseSRL.setRefreshing(false);
							showErrorToast("网络连接失败");
						}
					});
		}
	}

	/**
	 * 设置view的监听
	 */
	private void setViewOnListener() {

		selectEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
				// Every keystroke filters again from the full lists, so deleting characters widens
				// the result.
				selectDatas(arg0.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		unUseSRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getDatas(0);
			}
		});

		hasUseSRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getDatas(1);
			}
		});

		unUseLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// Positions from this list view's click are one past the row index, so 1 maps to
				// the adapter's row 0 (the filtered rows while a search is shown).
				startActivity(
						new Intent(YHQSYActivity.this,
								CouponCodeDatailsActivity.class).putExtra(
								"DETAILS_INFO", (Serializable) unUseAdapter
										.getItem(arg2 - 1)));
			}
		});

		hasUseLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// The same one-row offset as the unused list: clicked position minus one is the
				// adapter row.
				startActivity(
						new Intent(YHQSYActivity.this,
								CouponCodeDatailsActivity.class).putExtra(
								"DETAILS_INFO", (Serializable) hasUseAdapter
										.getItem(arg2 - 1)));
			}
		});

		// On the unused tab, tapping a row's image uses that coupon by sending its coupon code id.
		unUseAdapter.setOnImageViewClickListener(new YHQSYAdapter.onImageViewClickListener() {

			@Override
			public void onCallBack(int positon) {
				// This callback's position indexes the adapter's rows directly, with no offset, so
				// while a search is shown it is the filtered row that was tapped.
				useYHQ(((CouponCodeInfo) unUseAdapter.getItem(positon)).getCoupon_code_id());
			}
		});

		// On the used tab the same image opens the details screen instead of sending another use
		// request.
		hasUseAdapter.setOnImageViewClickListener(new YHQSYAdapter.onImageViewClickListener() {

			@Override
			public void onCallBack(int positon) {
				// Here too the position is used as-is against the adapter's rows, not minus one as in
				// the item-click handler.
				startActivity(
						new Intent(YHQSYActivity.this,
								CouponCodeDatailsActivity.class).putExtra(
								"DETAILS_INFO",
								(Serializable) hasUseAdapter.getItem(positon)));
			}
		});

	}

	/**
	 * 搜索框数据变化
	 * @param selectInfo
	 */
	private void selectDatas(String selectInfo) {

		// An empty query (the box cleared, also by a tab click) restores both full lists.
		if (TextUtils.isEmpty(selectInfo)) {
			unUseAdapter.setDatas(unUseDatas);
			hasUseAdapter.setDatas(hasUseDatas);
		} else {
			// Keeps a row when its mobile or its code contains the query as a substring,
			// case-sensitive per String.contains. An empty or null field never matches. For
			// example, the query "12" keeps a row whose code is "A123" even if its mobile is
			// empty.
			List<CouponCodeInfo> codeInfos = new ArrayList<CouponCodeInfo>();
			// Only the current tab is filtered; the other tab keeps whatever its adapter last
			// showed.
			if (selectTab == 0) {
				for (CouponCodeInfo codeInfo : unUseDatas) {
					// 处理搜索
					if ((!TextUtils.isEmpty(codeInfo.getMobile()) && codeInfo
							.getMobile().contains(selectInfo))
							|| (!TextUtils.isEmpty(codeInfo.getCode()) && codeInfo
									.getCode().contains(selectInfo))) {
						codeInfos.add(codeInfo);
					}
				}
				unUseAdapter.setDatas(codeInfos);
			} else {
				for (CouponCodeInfo codeInfo : hasUseDatas) {
					// 处理搜索
					if ((!TextUtils.isEmpty(codeInfo.getMobile()) && codeInfo
							.getMobile().contains(selectInfo))
							|| (!TextUtils.isEmpty(codeInfo.getCode()) && codeInfo
									.getCode().contains(selectInfo))) {
						codeInfos.add(codeInfo);
					}
				}
				hasUseAdapter.setDatas(codeInfos);
			}
		}
	}

	/**
	 * 使用优惠券
	 */
	private void useYHQ(String id) {
		// The request names the coupon by its id and carries the same company, user and token
		// fields as the list request.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("companyId", user.getCompany_id());
		map.put("couponCodeId", id);
		map.put("userId", user.getUser_id());
		map.put("token", user.getToken());
		HttpUtil.post(this, ActionURL.UPDATA_COUPON_CODE_INFO, map,
				new HttpResponseHandler() {
					@Override
					public void onSuccess(String content) throws Exception {
						YYResponseData response = YYResponseData
								.parseJsonString(content);
						// The server's message is shown whether or not the use succeeded.
						showInfoToast(response.getMessage());
						// After a coupon is used successfully, both lists are reloaded, since the
						// code moves from the unused list to the used one.
						if (response.getRet() == 0) {
							getDatas(-1);
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						// On a network failure neither list is reloaded, so the coupon stays where
						// it was on screen.
						showErrorToast("网络连接失败");
					}
				});
	}
}
