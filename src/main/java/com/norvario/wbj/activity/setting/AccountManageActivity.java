/*
 * Offers an account menu with two entries. Each one opens its own screen: one to change the mobile
 * number, the other to change the password.
 */
package com.norvario.wbj.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;

public class AccountManageActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_manage);
		ViewUtils.inject(this);
		setImmersiveBar();
	}
	
	@OnClick(R.id.modify_mobile_layout)
	public void ModifyMobileOnClick(View v) {
		Intent intent = new Intent(mContext, ModifyMobileActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.modify_pwd_layout)
	public void ModifyPwdOnClick(View v) {
		Intent intent = new Intent(mContext, ModifyPasswordActivity.class);
		startActivity(intent);
	}
}
