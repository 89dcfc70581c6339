/*
 * Edits a setting made of a member-level selection and a limit, exchanged with the caller as one
 * "levels;limit" string under LQ_INFO. The incoming string pre-fills the screen. Member levels are
 * fetched from the server for the selection dialog, whose callback stores the chosen ids. Saving
 * returns the same format with RESULT_OK only when both parts are present.
 */
package com.norvario.wbj.activity.marketing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.MemberLevelInfo;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.dialog.MemberLevelDialog;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LQSettingActivity extends BaseActivity implements MemberLevelDialog.ReturnSelectResultListener {
	@ViewInject(R.id.activity_title)
	TextView titleTv;
	@ViewInject(R.id.title_sure_tv)
	TextView saveBtn;
	@ViewInject(R.id.lq_setting_limit_edt)
	EditText limitEdt;
	@ViewInject(R.id.lq_setting_level_tv)
	TextView levelTv;
	private int model = -1;
	/**
	 * Comma-separated member level ids, or null when none is chosen.
	 */
	private String levelString;
	private User user;
	/**
	 * Filled by the server fetch; the selection dialog opens only once it is non-empty.
	 */
	private List<MemberLevelInfo> levelInfos = new ArrayList<MemberLevelInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lq_setting);
		setImmersiveBar();
		ViewUtils.inject(this);
		init();
		getMemberLevelInfo();
	}

	private void init() {
		titleTv.setText("领取设置");
		user = MyApplication.getInstance().getUser_2();
		// The expected form is "levels;limit". For example, "3,5;10" gives levelString "3,5" and a
		// limit of "10". "null;0" gives no levels and an empty limit field, because only limits
		// above zero are shown. The second part must parse as an int.
		String infoString = getIntent().getStringExtra(LQ_INFO);
		if (infoString != null) {
			String[] strings = infoString.split(";");
			if (!strings[0].equals("null")) {
				levelTv.setText("已设置");
				levelTv.setTextColor(getResources().getColor(R.color.black));
			}
			levelString = strings[0].equals("null") ? null : strings[0];
			limitEdt.setText(Integer.parseInt(strings[1]) > 0 ? strings[1] : "");
		}
		saveBtn.setText("保存");
		saveBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 会员等级
	 */
	private void getMemberLevelInfo() {
		HashMap<String, Object> entity = new HashMap<String, Object>();
		entity.put("userId", user.getUser_id());
		entity.put("token", user.getToken());
		entity.put("companyId", user.getCompany_id());
		HttpUtil.post(this, ActionURL.MEMBER_LEVEL, entity, new HttpResponseHandler() {

			@Override
			public void onSuccess(String response) throws Exception {
				YYResponseData responseData = YYResponseData.parseJsonString(response);
				if (responseData.getRet() == 0) {
					List<MemberLevelInfo> memberLevelInfos = responseData.parseData("result",
							new TypeToken<List<MemberLevelInfo>>() {
							});
					// Replaced rather than appended, so a repeated fetch does not duplicate
					// levels.
					levelInfos.clear();
					levelInfos.addAll(memberLevelInfos);
				} else {
					showInfoToast(responseData.getMessage());
				}
			}
		});
	}

	private boolean checkFull() {
		// Saving needs both a level selection and a limit; a "null" passed in counts as no
		// selection.
		return !TextUtils.isEmpty(levelString) && !TextUtils.isEmpty(limitEdt.getText().toString());
	}

	/**
	 * 会员等级
	 */
	@OnClick(R.id.lq_setting_level_rl)
	private void showMemberDialog(View view) {
		if (levelInfos.size() < 1) {
			showInfoToast("会员等级获取失败");
		} else {
			// Passes the list filled by the fetch; the user's selection comes back through
			// onCallBack.
			MemberLevelDialog dialog = new MemberLevelDialog(this, R.style.confirm_dialog, levelInfos, 2);
			dialog.setReturnSelectResultListener(this);
			dialog.show();
			dialog.showSelectAllTextView(true);
		}
	}

	@OnClick(R.id.title_sure_tv)
	private void saveEditing(View view) {
		if (!checkFull()) {
			showInfoToast("请填写完整信息");
		} else {
			Intent intent = new Intent();
			// Joined in the same format that init parses, so the value can be passed back in next
			// time.
			intent.putExtra(LQ_INFO, levelString + ";" + limitEdt.getText().toString());
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
		}
	}

	@Override
	public void onCallBack(List<MemberLevelInfo> selectList) {
		// An empty selection keeps the previous levelString.
		if (selectList.size() > 0) {
			StringBuilder builder = new StringBuilder();
			for (MemberLevelInfo info : selectList) {
				builder.append(info.getMember_level_id() + ",");
			}
			// Drops the trailing comma; for example, ids 2 and 4 build "2," then "2,4," and end as
			// "2,4".
			builder.deleteCharAt(builder.length() - 1);
			levelString = builder.toString();
			levelTv.setText("已设置");
			levelTv.setTextColor(getResources().getColor(R.color.black));
		}
	}

	public static final String LQ_INFO = "LQ_INFO";
	public static final int LQ_RESULTCODE = 0x25;
}
