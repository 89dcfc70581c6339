/*
 * Edits a coupon's usage settings and returns them to the caller as one string of the form
 * amount;remind;note. An incoming string under USE_SETTING_INFO is split to fill the amount field,
 * the remind toggle and the note. When EDIT_STATUS is present, the text fields cannot be focused
 * by touch. Saving needs both text fields filled, then joins the three values again and finishes
 * with RESULT_OK.
 */
package com.norvario.wbj.activity.marketing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;

/**
 * 优惠券使用设置
 */
public class UseSettingActivity extends BaseActivity{
	
	/**
	 * Key for the setting string, both read from the starting intent and put into the result
	 * intent.
	 */
	public static final String USE_SETTING_INFO = "USE_SETTING_INFO";
	public static final String EDIT_STATUS = "EDIT_STATUS";
	public static final int USER_REQUESTCODE = 36;
	
	//标题
	@ViewInject(R.id.activity_title) TextView titleTv;
	@ViewInject(R.id.title_sure_tv) TextView saveTv;
	//消费金额
	@ViewInject(R.id.usesetting_edt) EditText moneyEdt;
	
	//是否提醒
	@ViewInject(R.id.usesetting_tb) ToggleButton isRemindBtn;
	//使用说明
	@ViewInject(R.id.usesetting_sm_edt) EditText contentEdt;
	
	private int model = -1;
	
	private String use_setting_info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yx_user_setting);
		setImmersiveBar();
		ViewUtils.inject(UseSettingActivity.this);
		init();
	}
	
	private void init(){
		titleTv.setText("使用设置");
		saveTv.setText("保存");
		saveTv.setVisibility(View.VISIBLE);
		
		use_setting_info = getIntent().getStringExtra(USE_SETTING_INFO);
		if (use_setting_info != null) {
			String[] strings = use_setting_info.split(";", 3);
			// An amount of zero or less shows as an empty field, so "0;1;x" leaves the amount
			// blank.
			moneyEdt.setText(Integer.parseInt(strings[0]) > 0 ? strings[0] : "");
			// Only "1" checks the toggle; the "-1" written on save, or any other value, leaves it
			// off.
			isRemindBtn.setChecked(strings[1].equals("1") ? true : false);
			contentEdt.setText(!strings[2].equals("null") ? strings[2] : "");
		}
		
		// Only the presence of this extra matters, not its value.
		if (getIntent().getStringExtra(EDIT_STATUS) != null) {
			moneyEdt.setFocusableInTouchMode(false);
			contentEdt.setFocusableInTouchMode(false);
		}
	}
	
	@OnClick(R.id.title_sure_tv)
	private void saveResult(View view){
		if (saveEdit()) {
			StringBuilder builder = new StringBuilder();
			builder.append(moneyEdt.getText().toString()+";");
			builder.append((isRemindBtn.isChecked() ? "1" : "-1")+";");
			// The note is appended raw and last; readers split into at most three parts, so a ";"
			// typed in it stays in the note.
			builder.append(contentEdt.getText().toString());
			Intent intent = new Intent();
			intent.putExtra(USE_SETTING_INFO, builder.toString());
			setResult(RESULT_OK, intent);
			finish();
		} else {
			showInfoToast("请填写完整信息");
		}
		
	}
	
	/**
	 * 编辑是否完成
	 */
	private boolean saveEdit(){
		String moneyString = moneyEdt.getText().toString();
		String contentString = contentEdt.getText().toString();
		// The remind toggle is not checked here; only an empty amount or an empty note blocks
		// saving.
		if (TextUtils.isEmpty(moneyString) || TextUtils.isEmpty(contentString)) {
			return false;
		} else {
			return true;
		}
	}

}
