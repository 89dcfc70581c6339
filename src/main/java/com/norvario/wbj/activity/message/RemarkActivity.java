/*
 * Edits the remark for one contact and saves it on the server. onCreate reads the current remark
 * and the contact's id from the launching intent and fills the edit field. Submitting a non-blank
 * remark posts it together with the id and token of the User held by MyApplication. On ret 0 the
 * handler returns the trimmed remark as the result extra with RESULT_OK and closes;
 * ChatDetailActivity reads it under request code 101.
 */
package com.norvario.wbj.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 编辑备注
 */
public class RemarkActivity extends BaseActivity {
	private String mark,userInfoid;
	@ViewInject(R.id.tv_setremark)
	TextView remark;
	@ViewInject(R.id.tv_submit)
	TextView submit;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mark = getIntent().getStringExtra("mark");
		userInfoid=getIntent().getStringExtra("id");
		setContentView(R.layout.activity_remark);
		ViewUtils.inject(this);
		setImmersiveBar();
		// Must be non-null by the time submit runs, since submit reads its id and token.
		user = MyApplication.getInstance().getUser_2();
		remark.setText(mark);
	}

	@OnClick(R.id.tv_submit)
	public void onClick(View view) {
		// Whitespace-only input counts as empty and only shows a prompt; no request is made.
		if (!TextUtils.isEmpty(remark.getText().toString().trim()))
			submit();
		else
			showInfoToast("请设置备注");
	}

	private void submit() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("userId", user.getUser_id());
		map.put("token", user.getToken());
		map.put("userInfoId", userInfoid);
		map.put("memo", remark.getText().toString().trim());
		// The reply is handled by ChatDetail.onSuccess.
		HttpUtil.post(mContext, ActionURL.SETREMARK, map, new ChatDetail());
	}

	private class ChatDetail extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			String message = object.optString("message");
			switch (ret) {
			case 0:
				showSuccessToast(message);
				Intent intent = new Intent();
				// The field is read again when the reply arrives and trimmed the same way as in
				// submit.
				intent.putExtra("result", remark.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
				break;

			default:
				// On failure the screen stays open and no result is set.
				showInfoToast(message);
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
		}
	}
}
