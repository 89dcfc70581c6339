/*
 * Lets the user set the company's microsignal. onResume fills the field from the Company cached in
 * MyApplication. The right title button posts the trimmed value, with the stored user's ids and
 * token, to ActionURL.ADDCOMPANY. When CompleteHandler gets a ret of 0, it writes the value back
 * into the cached Company, opens MyescortActivity and finishes this screen.
 */
package com.norvario.wbj.activity.myescort;

import android.content.Intent;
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
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 设置企业微信号页面
 *
 */
public class MicrosignalActivity extends BaseActivity {
	/**
	 * 微信号
	 */
	@ViewInject(R.id.company_microsignal_edt)
	private EditText microsignalEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_microsignal);
		ViewUtils.inject(this);
		setImmersiveBar();

	}

	@Override
	protected void onResume() {
		super.onResume();
		Company company = MyApplication.getInstance().getCompany();
		// getCompany may return null here, as handled in MyActivity.onResume; an
		// empty microsignal leaves whatever the field already shows.
		if (company != null && !TextUtils.isEmpty(company.getMicrosignal())) {
			this.microsignalEdt.setText(company.getMicrosignal());
		}
	}

	/**
	 * 提交企业微信号
	 */
	@OnClick(R.id.title_btn_right_secondary)
	public void completeOnClick(View view) {
		// getUser_2 supplies the ids and token; when it returns null, a non-empty entry is dropped
		// without a request or a message.
		User user = MyApplication.getInstance().getUser_2();
		// Trimming makes input of only spaces count as empty, so it shows the prompt instead of
		// sending a request.
		String microsignal = this.microsignalEdt.getText().toString().trim();
		if (TextUtils.isEmpty(microsignal)) {
			showInfoToast("请填写企业微信号");
		} else{
			if (user != null) {
				String userId = user.getUser_id();
				String companyId = user.getCompany_id();
				String token = user.getToken();

				HashMap<String, Object> paramMap = new HashMap<>();
				paramMap.put("userId", userId);
				paramMap.put("companyId", companyId);
				paramMap.put("token", token);
				paramMap.put("microsignal", microsignal);

				HttpUtil.post(mContext, ActionURL.ADDCOMPANY, paramMap,
						new CompleteHandler(), "请稍后...");
			}
		}
	}

	/**
	 * 设定微信号POST的响应类
	 *
	 */
	private class CompleteHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			// optInt yields 0 when "ret" is missing or not numeric, so such a response falls into
			// the success branch.
			int ret = object.optInt("ret");
			String message = object.optString("message");
			switch (ret) {
			case 0:
				showSuccessToast(message);
				// The value is read from the field again when the response arrives, not carried
				// over from the request.
				String microsignal = microsignalEdt.getText().toString()
						.trim();
				Company company = MyApplication.getInstance().getCompany();
				company.setMicrosignal(microsignal);
				// Storing it back keeps the cached Company in step with the server for later
				// reads, such as this screen's onResume.
				MyApplication.getInstance().setCompany(company);

				startActivity(new Intent(mContext, MyescortActivity.class));
				finish();
				break;

			default:
				showInfoToast(message);
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			// The generic network toast appears only when HttpUtil.hasShowErrorToast returns false
			// for this error, after the base handler has run.
			if (!HttpUtil.hasShowErrorToast(error)) {
				showErrorToast("网络异常");
			}
		}

	}

}
