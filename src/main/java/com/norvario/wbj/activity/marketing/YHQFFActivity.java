/*
 * Lists the company's issued coupons on two pages, status 1 on page 0 and status -1 on page 1.
 * Every onResume calls getCouponList(0), which fans out into one request per status. Each
 * successful response replaces that status's list and hands it to the matching adapter.
 * Pull-to-refresh on a page reloads only that page's status. The tabs switch page and highlight
 * together, since swiping between pages is turned off. Tapping a row opens CouponDetailsActivity,
 * and the adapters' share callback builds a OnekeyShare for the tapped coupon.
 */
package com.norvario.wbj.activity.marketing;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.adapter.ViewPagerAdapter;
import com.norvario.wbj.adapter.YHQFFAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.bean.CouponInfo;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.view.CustomViewPager;
import com.norvario.wbj.view.YYListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 已发放的优惠券
 */
public class YHQFFActivity extends BaseActivity implements YHQFFAdapter.onShareListener{

	//标题
	@ViewInject(R.id.activity_title) TextView titleTv;
	//添加按钮
	@ViewInject(R.id.title_sure_tv) TextView addTv;
	
	//onSale
	@ViewInject(R.id.yhjff_onSale_tv) TextView onSaleTv;
	/**
	 * Indicator under the on-sale tab, made visible or invisible by changeTab.
	 */
	@ViewInject(R.id.yhjff_onSale_view) View onSaleView;
	
	//outTime
	@ViewInject(R.id.yhjff_outtime_tv) TextView outTimeTv;
	@ViewInject(R.id.yhjff_outtime_view) View outTimeView;
	
	//ViewPager
	@ViewInject(R.id.viewPager) CustomViewPager viewPager;
	
	private ViewPagerAdapter adapter;
	/**
	 * Order matters: index 0 is the on-sale page and index 1 the out-of-time page, matching
	 * changeTab, setCurrentItem and the page check in onCallBack.
	 */
	private List<View> views = new ArrayList<View>();
	
	private YHQFFAdapter onSaleAdapter;
	private YHQFFAdapter outTimeAdapter;
	
	private View saleView;
	private View timeView;
	
	private SwipeRefreshLayout onSaleSRL;
	private YYListView onSaleLv;
	
	private SwipeRefreshLayout outTimeSRL;
	private YYListView outTimeLv;
	
	//数据
	private List<CouponInfo> onSaleDatas;
	/**
	 * Both lists are reassigned on each successful load, so the listeners below read the fields at
	 * click time rather than holding an earlier list.
	 */
	private List<CouponInfo> outTimeDatas;
	
	private User user;
	
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yhqff);
		setImmersiveBar();
		ViewUtils.inject(YHQFFActivity.this);
		init();
		initChildView();
		initChildListener();
		// Only sets the tab colours; the coupon data is first requested in onResume, which runs
		// after onCreate.
		changeTab(0);
	}
	
	private void init(){
		
		// Supplies companyId, userId and token for every list request made in getCouponList.
		user = MyApplication.getInstance().getUser_2();
		
		resources = getResources();
		//标题
		titleTv.setText("发放优惠券");
		//添加
		addTv.setText("添加");
		addTv.setVisibility(View.VISIBLE);
		
		//ViewPager
		viewPager.setPagingEnabled(false);
		adapter = new ViewPagerAdapter();
		
		onSaleDatas = new ArrayList<CouponInfo>();
		outTimeDatas = new ArrayList<CouponInfo>();
	}
	
	private void initChildView(){
		
		saleView = LayoutInflater.from(YHQFFActivity.this).inflate(R.layout.yx_pagerview, null);
		onSaleSRL = (SwipeRefreshLayout) saleView.findViewById(R.id.yx_SRFL);
		onSaleSRL.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		onSaleLv = (YYListView) saleView.findViewById(R.id.yx_listView);
		//上拉加载更多
		onSaleLv.setPullLoadEnable(false);
		//下拉刷新
		onSaleLv.setPullRefreshEnable(false);
		onSaleAdapter = new YHQFFAdapter(YHQFFActivity.this);
		onSaleAdapter.setonShareListener(this);
		onSaleLv.setAdapter(onSaleAdapter);
		onSaleLv.setDividerHeight(0);
		
		timeView = LayoutInflater.from(YHQFFActivity.this).inflate(R.layout.yx_pagerview, null);
		outTimeSRL = (SwipeRefreshLayout) timeView.findViewById(R.id.yx_SRFL);
		outTimeSRL.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		outTimeLv = (YYListView) timeView.findViewById(R.id.yx_listView);
		//上拉加载更多
		outTimeLv.setPullLoadEnable(false);
		//下拉刷新
		outTimeLv.setPullRefreshEnable(false);
		outTimeAdapter = new YHQFFAdapter(YHQFFActivity.this);
		outTimeAdapter.setonShareListener(this);
		outTimeLv.setAdapter(outTimeAdapter);
		outTimeLv.setDividerHeight(0);
		
		views.add(saleView);
		views.add(timeView);
		adapter.setViewList(views);
		viewPager.setAdapter(adapter);
	}
	
	private void initChildListener(){
		onSaleSRL.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Reloads only the on-sale coupons, which use status 1.
				getCouponList(1);
			}
		});
		
		outTimeSRL.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				getCouponList(-1);
			}
		});
		
		onSaleLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The reported position is one ahead of the data index, so position 1 maps to
				// onSaleDatas[0].
				CouponInfo couponInfo = onSaleDatas.get(position-1);
				if (couponInfo != null) {
					Intent intent = new Intent(YHQFFActivity.this,CouponDetailsActivity.class);
					intent.putExtra("DETAILS_ID", couponInfo.getCoupon_id());
					intent.putExtra("COUPON_STATUS", couponInfo.getStatus());
					startActivity(intent);
				}
			}
		});
		
		outTimeLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same one-step offset as on the on-sale page, applied here to outTimeDatas.
				CouponInfo couponInfo = outTimeDatas.get(position-1);
				if (couponInfo != null) {
					Intent intent = new Intent(YHQFFActivity.this,CouponDetailsActivity.class);
					intent.putExtra("DETAILS_ID", couponInfo.getCoupon_id());
					intent.putExtra("COUPON_STATUS", couponInfo.getStatus());
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * 选项卡切换   
	 * @param position
	 */
	private void changeTab(int position){
		if (position == 0) {
			onSaleTv.setTextColor(resources.getColor(R.color.system));
			onSaleView.setVisibility(View.VISIBLE);
			outTimeTv.setTextColor(resources.getColor(R.color.black));
			outTimeView.setVisibility(View.INVISIBLE);
		} else {
			onSaleTv.setTextColor(resources.getColor(R.color.black));
			onSaleView.setVisibility(View.INVISIBLE);
			outTimeTv.setTextColor(resources.getColor(R.color.system));
			outTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 获取优惠券列表
	 */
	private void getCouponList(final int status){
		// Status 0 means both lists. For example, onResume passes 0, which becomes two separate
		// requests for 1 and -1.
		if (status == 0) {
			getCouponList(1);
			getCouponList(-1);
		} else {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("companyId", user.getCompany_id());
			paramsMap.put("status", String.valueOf(status));
			paramsMap.put("pageNumber","1000");
			paramsMap.put("userId", user.getUser_id());
			paramsMap.put("token", user.getToken());
			
			HttpUtil.post(this, ActionURL.GET_COUPON_LIST, paramsMap, new HttpResponseHandler() {
				
				@Override
				public void onSuccess(String content) throws Exception {
					YYResponseData responseData = YYResponseData.parseJsonString(content);
					
					// One handler serves either status, so both spinners are stopped on any
					// response.
					onSaleSRL.setRefreshing(false);
					outTimeSRL.setRefreshing(false);
					
					if (responseData.getRet() == 0) {
						// Status 1 fills the on-sale page; any other value, in practice -1, fills
						// the out-of-time page.
						if (status == 1) {
							onSaleDatas.clear();
							// The parsed list becomes the new field value and is then given to the
							// adapter, so item clicks index the same list that is shown.
							onSaleDatas = responseData.parseData("result",new TypeToken<List<CouponInfo>>() {});
							onSaleAdapter.setDatas(onSaleDatas);
						} else {
							outTimeDatas.clear();
							outTimeDatas = responseData.parseData("result",new TypeToken<List<CouponInfo>>() {});
							outTimeAdapter.setDatas(outTimeDatas);	
						}	
					} else {
						// A nonzero ret leaves the current list unchanged and shows the server's
						// message.
						showInfoToast(responseData.getMessage());
					}
				}
				
				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					// On network failure, both spinners stop and the lists keep their previous
					// contents.
					onSaleSRL.setRefreshing(false);
					outTimeSRL.setRefreshing(false);
					showErrorToast("网络连接错误");
				}
			},"");
		}
		
	}
	
	@OnClick(R.id.title_sure_tv)
	private void openAddAct(View view){
		// No result is awaited; any new coupon shows up through the reload in onResume when this
		// activity returns.
		Intent intent = new Intent(YHQFFActivity.this,AddCouponActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.yhjff_onSale_tv)
	private void openOnSaleView(View view){
		changeTab(0);
		viewPager.setCurrentItem(0);
	}
	
	@OnClick(R.id.yhjff_outtime_tv)
	private void openOutTimeView(View view){
		changeTab(1);
		viewPager.setCurrentItem(1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes both pages whenever the activity comes back to the front,
		// including after returning from AddCouponActivity or the details page.
		getCouponList(0);
	}

	@Override
	public void onCallBack(int position) {
		// The index is read from the list of the page currently shown, since only that page can fire the callback.
		CouponInfo couponInfo = (viewPager.getCurrentItem() == 1 ? outTimeDatas : onSaleDatas).get(position);
		if (couponInfo != null) {
			// The SDK is initialised before the share panel is built.
			ShareSDK.initSDK(this);
			OnekeyShare oks = new OnekeyShare();
			Company company = MyApplication.getInstance().getCompany();
			// The shared link adds the coupon's companyId and couponId as query parameters to
			// ActionURL.YHQ_SHARE.
			String url = ActionURL.YHQ_SHARE+"companyId="+couponInfo.getCompany_id()+"&couponId="+couponInfo.getCoupon_id();
			oks.disableSSOWhenAuthorize();
			oks.setTitle("快来领取优惠券："+couponInfo.getName());
			// The text pairs the minimum spend with the discount; for example, a limit of 100 and
			// a face value of 10 give "满100立减10".
			oks.setText("满"+couponInfo.getLimit_money()+"立减"+couponInfo.getFace_value());
			oks.setTitleUrl(url);
			oks.setUrl(url);
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl(url);
			// The app icon is the default; it is replaced by the company logo, prefixed with
			// ActionURL.URL, only when a company is set and its logo is not empty.
			String icon = ActionURL.APP_ICON;
			if (company != null) {
				if (!TextUtils.isEmpty(company.getLogo())) {
					icon = ActionURL.URL + company.getLogo();
				} else {
					icon = ActionURL.APP_ICON;
				}
			}
			
			oks.setImageUrl(icon);
			oks.show(this);
		}
	}
}
