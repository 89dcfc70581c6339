/*
 * Shows the bill settings screen without a title bar and sends each of its two rows to its own
 * screen: one opens LogisticsBillQuantityActivity, the other LogisticsShipperNoteActivity.
 */
package com.norvario.wbj.activity.logisticsSoftware;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;

public class BillSettingActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android throws if a
		// window feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logistics_bill_setting);	
		ViewUtils.inject(this); 
		setImmersiveBar();
	}

	@OnClick(R.id.ll_logistics_bill_setting)
	public void LogisticsSettingOnClick(View view){
		startActivity(new Intent(mContext , LogisticsBillQuantityActivity.class));
	}
	
	@OnClick(R.id.rl_shipper_note)
	public void AccountManageOnClick(View view){
		startActivity(new Intent(mContext , LogisticsShipperNoteActivity.class));
	}
}
