/*
 * Shows one coupon code passed in through the intent and lets the user mark it as used on the
 * server. onCreate loads the layout and injects the views, reads the signed-in user from the
 * application and the CouponCodeInfo extra, then updataUI fills the card. A status other than 0
 * greys the card and disables the button. Tapping the button posts the company, coupon code, user
 * ids and token, shows the server message, and closes the screen when ret is 0.
 */
package com.norvario.wbj.activity.marketing;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.CouponCodeInfo;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;

public class CouponCodeDatailsActivity extends BaseActivity{
    /**
     * Intent extra key for a serializable CouponCodeInfo; the extra is required because updataUI
     * reads it without a null check.
     */
    public static final String DETAILS_INFO = "DETAILS_INFO";
	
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
	Button detailsBtn;
	@ViewInject(R.id.activity_title)
	TextView titleTv;
	
	private CouponCodeInfo detailsInfo;
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_coupon_details);
		setImmersiveBar();
		// Injection must follow setContentView so the annotated fields can find their views; every
		// view field is null before this call.
		ViewUtils.inject(CouponCodeDatailsActivity.this);
		titleTv.setText("优惠券详情");
		user = MyApplication.getInstance().getUser_2();
		detailsInfo = (CouponCodeInfo) getIntent().getSerializableExtra(DETAILS_INFO);
		updataUI();
	}
	
	private void updataUI(){
		detailsNameTv.setText(detailsInfo.getName());
		// Numbers are concatenated as they come, so a face value of 10 shows as "￥10" and a limit
		// of 100 as "满100可用".
		detailsMoneyTv.setText("￥"+String.valueOf(detailsInfo.getFace_value()));
		detailsFullTv.setText("满"+String.valueOf(detailsInfo.getLimit_money())+"可用");
		detailsTimeTv.setText(detailsInfo.getEffect_time()+" - "+detailsInfo.getExpire_time());
		detailSysmTv.setText(detailsInfo.getInstructions());
		// Only status 0 leaves the button usable; any other value is shown as already used.
		if (detailsInfo.getStatus() != 0) {
			detailsBg.setBackgroundColor(getResources().getColor(R.color.gray));
			detailsBtn.setEnabled(false);
			detailsBtn.setText("已使用");
		}
	}

	@OnClick(R.id.detail_btn)
	private void useDetails(View v){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("companyId", user.getCompany_id());
		params.put("couponCodeId", detailsInfo.getCoupon_code_id());
		params.put("userId", user.getUser_id());
		params.put("token", user.getToken());
		// Needs user from onCreate to be non-null, since the company id, user id and token are
		// read from it.
		HttpUtil.post(CouponCodeDatailsActivity.this, ActionURL.UPDATA_COUPON_CODE_INFO, params, new HttpResponseHandler() {
			@Override
			public void onSuccess(String responseString) throws Exception {
				YYResponseData rd = YYResponseData.parseJsonString(responseString);	
				BaseActivity.showToast(rd.getMessage());
				// Any other ret keeps the screen open after the message toast, so the user can
				// retry.
				if (rd.getRet() == 0) {
					finish();
				}
			}
			
			// Runs the handler's own failure handling first, then shows a network error toast.
			public void onFailure(Throwable error){
				super.onFailure(error);
				BaseActivity.showErrorToast("网络连接失败");
			}
		});
	}
}
