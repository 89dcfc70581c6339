/*
 * Marketing menu screen that sets its title and starts one of six other marketing screens for each
 * menu entry tapped. No extras are passed and no result is awaited.
 */
package com.norvario.wbj.activity.marketing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;

public class MarketingMainActivity extends BaseActivity {

	@ViewInject(R.id.activity_title)
	TextView titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_marketing_main);
		ViewUtils.inject(this);
		setImmersiveBar();
		init();
	}

	private void init() {
		// The title comes from a string resource rather than a literal.
		titleTv.setText(R.string.marketing);
	}

	@OnClick(R.id.ll_marketing_ui_main_my_icon_menu_jifen)
	private void openJFGZ(View view) {
		Intent intent = new Intent(this, JFGZActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.ll_marketing_ui_main_my_icon_menu_redeem)
	private void openDHSZ(View view) {
		// Like every handler here, this starts the target screen with a plain Intent and keeps
		// this menu on the back stack.
		Intent intent = new Intent(this, DHSZActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.tv_marketing_ui_main_my_icon_menu_caijian)
	private void openCJSZ(View view) {
		Intent intent = new Intent(this, CJSZActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.ll_marketing_ui_main_my_icon_menu_card)
	private void openDJCX(View view) {
		Intent intent = new Intent(this, DJCXActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.ll_marketing_ui_main_my_icon_menu_couponsending)
	private void openYHQFF(View view) {
		Intent intent = new Intent(this, YHQFFActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.ll_marketing_ui_main_my_icon_menu_coupon)
	private void openYHQSY(View view) {
		Intent intent = new Intent(this, YHQSYActivity.class);
		startActivity(intent);
	}


}
