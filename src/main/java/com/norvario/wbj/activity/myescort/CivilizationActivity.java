/*
 * Edits the company culture text: the field is filled from the cached Company, and saving posts
 * the text to ADDCOMPANY. Only on ret 0 is the cached Company updated, MyescortActivity started
 * and this screen finished; other codes show the server's message and leave the form open.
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

public class CivilizationActivity extends BaseActivity {

	@ViewInject(R.id.company_civilization_edt)
	private EditText civilizationEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_civilization);
		ViewUtils.inject(this);
		setImmersiveBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so a non-empty cached value overwrites whatever is
		// in the field; an empty cached value leaves the field alone.
		Company company = MyApplication.getInstance().getCompany();
		if (!TextUtils.isEmpty(company.getCivilization())) {
			civilizationEdt.setText(company.getCivilization());
		}
	}

	@OnClick(R.id.ccomplete_tv)
	public void completeOnClick(View v) {
		User user = MyApplication.getInstance().getUser_2();
		String civilization = civilizationEdt.getText().toString();
		// Empty text is refused before any request; with no logged-in user the click does nothing.
		if (TextUtils.isEmpty(civilization)) {
			showInfoToast("请填写企业文化");
		} else {
			if (null != user) {
				String userId = user.getUser_id();
				String companyId = user.getCompany_id();
				String token = user.getToken();
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("userId", userId);
				paramMap.put("companyId", companyId);
				paramMap.put("token", token);
				paramMap.put("civilization", civilization);
				HttpUtil.post(mContext, ActionURL.ADDCOMPANY, paramMap,
						new CompleteHandler(), "请稍后...");
			}
		}
	}

	private class CompleteHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			String message = object.optString("message");
			switch (ret) {
			case 0:
				showSuccessToast(message);
				// The stored value is read from the field again when the response arrives, not
				// taken from the request that was sent.
				String civilization = civilizationEdt.getText().toString();
				Company company = MyApplication.getInstance().getCompany();
				// 更新Company公司实体类
				company.setCivilization(civilization);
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
			// The fallback toast appears only when HttpUtil reports that no error toast was
			// already shown for this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				showErrorToast("修改失败");
			}
		}
	}
}
