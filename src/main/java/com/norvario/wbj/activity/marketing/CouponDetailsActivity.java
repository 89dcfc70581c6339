/*
 * Shows one coupon in one of two modes chosen in init from the intent. With a DETAILS_ID string
 * the screen is styled from COUPON_STATUS, keeps its button disabled, and loads the coupon from
 * the server through getCouponDetail. Without it, the CouponDetailsInfo passed under COUPON_INFO
 * is shown at once. updataUI renders detailsInfo in both modes and greys the card for any status
 * other than 1. The button posts status -1 for an active coupon and re-renders it as expired, and
 * the title action opens AddCouponActivity with the coupon id.
 */
package com.norvario.wbj.activity.marketing;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.CouponDetailsInfo;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;

public class CouponDetailsActivity extends BaseActivity{
	public static final String DETAILS_ID = "DETAILS_ID";
	public static final String COUPON_STATUS = "COUPON_STATUS";
	public static final String COUPON_INFO = "COUPON_INDO";
	
	@ViewInject(R.id.details_rootView)
	LinearLayout rootViewLayout;
	@ViewInject(R.id.title_sure_tv)
	TextView editDetailsTv;
	@ViewInject(R.id.detail_bg)
	RelativeLayout detailsBg;
	@ViewInject(R.id.detail_money_tv)
	TextView detailsMoneyTv;
	@ViewInject(R.id.detail_full_tv)
	TextView detailsFullTv;
	@ViewInject(R.id.detail_name_tv)
	TextView detailsNameTv;
	@ViewInject(R.id.detail_time_tv)
	TextView detailsTimeTv;
	@ViewInject(R.id.detail_sysm_tv)
	TextView detailSysmTv;
	@ViewInject(R.id.detail_btn)
	Button detalisBtn;
	@ViewInject(R.id.activity_title)
	TextView titleTv;
	
	private CouponDetailsInfo detailsInfo;
	private String details_id;
	private User user;
	private Resources resources;
	/**
	 * Set to 0 in id mode and 1 in object mode; stays -1 until init runs.
	 */
	private int model = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_details);
		setImmersiveBar();
		ViewUtils.inject(CouponDetailsActivity.this);
		init();
	}
	
	private void init(){
		user = MyApplication.getInstance().getUser_2();
		resources = getResources();
		details_id = getIntent().getStringExtra(DETAILS_ID);
		if (details_id != null) {
			model = 0;
			// Disabled before the fetch so userFirstBtn cannot run while detailsInfo is still
			// null; updataUI never re-enables it, so in id mode it stays disabled.
			detalisBtn.setEnabled(false);
			// Defaults to 0 when the extra is absent, which matches neither branch and leaves the
			// layout's own colours.
			int couponStatus = getIntent().getIntExtra(COUPON_STATUS, 0);
			if (couponStatus == 1) {
				detailsBg.setBackgroundColor(resources.getColor(R.color.system));
				detalisBtn.setBackgroundColor(resources.getColor(R.color.system));
				detalisBtn.setText("进行中");
				editDetailsTv.setText("编辑");
				editDetailsTv.setVisibility(View.VISIBLE);
			}else if (couponStatus == -1) {
				detailsBg.setBackgroundColor(resources.getColor(R.color.gray));
				detalisBtn.setBackgroundColor(resources.getColor(R.color.gray));
				detalisBtn.setText("已失效");
				editDetailsTv.setVisibility(View.INVISIBLE);
			}
			// Styling above comes first; once the data arrives, updataUI greys the card again if
			// the fetched status is not 1.
			getCouponDetail();
		}else {
			// details_id stays null in this mode, so openEditAct passes a null COUPON_ID.
			detailsInfo = (CouponDetailsInfo) getIntent().getSerializableExtra(COUPON_INFO);
			model = 1;
			updataUI();
		}
	}
	
	private void updataUI(){
		// Guards object mode when the extra is missing, and id mode before a successful fetch.
		if (detailsInfo != null) {
			detailsNameTv.setText(detailsInfo.getName());
			detailsMoneyTv.setText("￥"+String.valueOf(detailsInfo.getFace_value()));
			detailsFullTv.setText("满"+String.valueOf(detailsInfo.getLimit_money())+"可用");
			detailsTimeTv.setText(detailsInfo.getEffect_time1()+"-"+detailsInfo.getExpire_time1());
			titleTv.setText("优惠券详情");
			detailSysmTv.setText(detailsInfo.getInstructions());
			// Only status 1 counts as active; for example, status 0 or -1 both show "已失效" and hide
			// the edit action.
			if (detailsInfo.getStatus() != 1) {
				detailsBg.setBackgroundColor(resources.getColor(R.color.gray));
				detalisBtn.setEnabled(false);
				editDetailsTv.setVisibility(View.INVISIBLE);
				detalisBtn.setText("已失效");
			}
		}
	}
	
	@OnClick(R.id.title_sure_tv)
	private void openEditAct(View v){
		Intent mIntent = new Intent(CouponDetailsActivity.this, AddCouponActivity.class);
		// details_id is set only in id mode.
		mIntent.putExtra("COUPON_ID", details_id);
		startActivity(mIntent);
	}
	
	@OnClick(R.id.detail_btn)
	private void userFirstBtn(View v){
		// Only an active coupon is posted, so a second tap after the status becomes -1 sends
		// nothing.
		if (detailsInfo.getStatus() == 1) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("couponId", detailsInfo.getCoupon_id());
			params.put("status", "-1");
			params.put("userId", user.getUser_id());
			params.put("token", user.getToken());
			HttpUtil.post(CouponDetailsActivity.this, ActionURL.UPDATA_COUPON_INFO, params, new HttpResponseHandler() {
				@Override
				public void onSuccess(String responseString)
						throws Exception {
					YYResponseData rd = YYResponseData.parseJsonString(responseString);
					// The message is shown whatever ret is; the local change only happens on ret
					// 0.
					BaseActivity.showSuccessToast(rd.getMessage());
					if (rd.getRet() == 0) {
						// Updating the local copy lets updataUI grey and disable the card without
						// fetching again.
						detailsInfo.setStatus(-1);
						updataUI();
					}
				}
			});
		}
	}
	
	private void getCouponDetail(){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("couponId", details_id);
		params.put("userId", user.getUser_id());
		params.put("token", user.getToken());
		HttpUtil.post(CouponDetailsActivity.this, ActionURL.GET_COUPON_INFO, params, new HttpResponseHandler() {
			@Override
			public void onSuccess(String responseString) throws Exception {
				YYResponseData rd = YYResponseData.parseJsonString(responseString);
				if (rd.getRet() == 0) {
					// Replaces detailsInfo with the server result, so later taps and renders use
					// the fetched data.
					detailsInfo = rd.parseData("result", new TypeToken<CouponDetailsInfo>() {});
					updataUI();
				}
			}
			// Only network failures toast; a non-zero ret on success leaves the screen silent.
			public void onFailure(Throwable error) {
				super.onFailure(error);
				BaseActivity.showErrorToast("网络连接失败");
			}
		});
	}
}
