/*
 * Collects a suggestion and a phone number and posts them, with the user's id and token, to
 * FEEDBACK. FeedbackHandler shows the server message as a success on ret 0 and as information
 * otherwise. On a network failure it falls back to its own error toast.
 */
package com.norvario.wbj.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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

public class FeedbackActivity extends BaseActivity{
	
	@ViewInject(R.id.advice_edt)
	EditText adviceEdt;
	@ViewInject(R.id.mobile_edt)
	EditText phoneEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_and_feedback);
		ViewUtils.inject(this);
		setImmersiveBar();
	}

	
	@OnClick(R.id.btn_advise)
	public void FeedbackAdviseOnClick(View v) {
		User user = MyApplication.getInstance().getUser_2();
		String phone =  phoneEdt.getText().toString().trim();
		String advice = adviceEdt.getText().toString().trim();
		if(TextUtils.isEmpty(advice)) {
			showInfoToast("请填写建议");
			return;
		}
		if(TextUtils.isEmpty(phone)) {
			showInfoToast("请填写手机号");
			return;
		}
		
		// With no stored user, the tap does nothing after the checks pass and shows no toast.
		if(user != null) {
			HashMap<String , Object> requestMap = new HashMap<String , Object>();
			requestMap.put("mobile", phone);
			requestMap.put("suggestion", advice);
			requestMap.put("userId", user.getUser_id());
			requestMap.put("token", user.getToken());
			HttpUtil.post(mContext, ActionURL.FEEDBACK, requestMap, new FeedbackHandler(), "请稍后...");
		}
	}
	

	
	private class FeedbackHandler extends HttpResponseHandler  {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jsonObject = new JSONObject(content);
			int ret = jsonObject.optInt("ret");
			String message = jsonObject.optString("message");
		    // The screen stays open after a success, so the text remains in the fields.
		    switch (ret) {
			case 0:
				showSuccessToast(message);
				break;
			default:
				showInfoToast(message);
				break;
			}
		}
		
		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			if(!HttpUtil.hasShowErrorToast(error)) {
				showErrorToast("反馈失败");
			}
		}
	}
}
