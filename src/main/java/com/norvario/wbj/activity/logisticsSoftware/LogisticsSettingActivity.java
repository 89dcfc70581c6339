/*
 * Settings hub for the logistics module, reached from the settings image in
 * LogisticsManageActivity; one row opens BillSettingActivity and the other opens
 * LogisticsSysSettingActivity.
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
import com.norvario.wbj.activity.setting.LogisticsSysSettingActivity;

public class LogisticsSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As in BillSettingActivity, the no-title feature is requested before setContentView,
        // which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_logistics_setting);
        ViewUtils.inject(this); 
        setImmersiveBar();
    }
    
    /**
     * Opens bill settings, which leads on to the bill quantity and shipper note screens.
     */
    @OnClick(R.id.ll_account_manage)
    public void AccountManageOnClick(View v){
		Intent intent = new Intent(mContext , BillSettingActivity.class);
		startActivity(intent);
    }

    @OnClick(R.id.ll_logistics_setting)
    public void LogisticsSettingOnClick(View v){
		Intent intent = new Intent(mContext , LogisticsSysSettingActivity.class);
    	startActivity(intent);
    }
}
