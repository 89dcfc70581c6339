/*
 * Lets the user edit the company's contact phone number, stored in the app-wide Company object.
 * onResume fills the field from Company when a number is stored. The complete button checks that
 * the trimmed input is non-empty and posts it under linkmanMobile, with the user's id, company id
 * and token, to ADDCOMPANY. CompleteHandler handles the reply: on ret 0 it writes the number into
 * Company, starts MyActivity and finishes; any other ret shows the server's message.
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
 * 
 * 类命：LinkmanMobileActivity
 * 功能描述：企业联系方式
 */
public class LinkmanMobileActivity extends BaseActivity
{

	/**
	 * Filled in by ViewUtils.inject during onCreate, so it is null before that call.
	 */
	@ViewInject(R.id.company_mobile_edt)
	private EditText linkmobileEdt;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_linkmobile);
		// Injection needs the layout from setContentView to be in place first.
		ViewUtils.inject(this);
		setImmersiveBar();

	}

	@Override
	protected void onResume() 
	{
		super.onResume();

		Company company = MyApplication.getInstance().getCompany();
		// Both checks must pass: a missing Company or an empty stored number leaves the field
		// untouched. The check runs on every resume, so the stored value replaces unsaved input.
		if (company != null && !TextUtils.isEmpty(company.getLinkman_mobile())) 
		{
			linkmobileEdt.setText(company.getLinkman_mobile());
		}
	}


	@OnClick(R.id.lmcomplete_tv)
	public void completeOnClick(View v)
	{
		User user = MyApplication.getInstance().getUser_2();
		// Trimming keeps space-only input from passing the empty check below.
		String mobile = linkmobileEdt.getText().toString().trim();

		if (TextUtils.isEmpty(mobile)) {
			showInfoToast("请填写联系电话");
		} else {
			// A missing user makes the click a no-op with no feedback.
			if (user != null) {
				String userId = user.getUser_id();
				String companyId = user.getCompany_id();
				String token = user.getToken();

				HashMap<String,Object> paramMap =new HashMap<String, Object>();
				paramMap.put("userId", userId);
				paramMap.put("companyId", companyId);
				paramMap.put("token", token);
				// Only the phone number is sent as data; the three identity values pick the record
				// on the server.
				paramMap.put("linkmanMobile", mobile);

				// One request per valid click; the last argument is the progress text HttpUtil
				// uses.
				HttpUtil.post(mContext, ActionURL.ADDCOMPANY, paramMap, new CompleteHandler(), "请稍后...");
			}
		}
	}

	private class CompleteHandler extends HttpResponseHandler
	{

		@Override
		public void onSuccess(String content) throws Exception
		{
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			// optInt treats an absent or non-numeric ret as 0, which is the success case below.
			String message = object.optString("message");

			switch (ret)
			{
			case 0:
				showSuccessToast(message);
				// The value saved locally is re-read from the field when the reply arrives.
				String mobile = linkmobileEdt.getText().toString().trim();
				Company company = MyApplication.getInstance().getCompany();
				company.setLinkman_mobile(mobile);
				// Saving it back keeps Company in step with the server for screens that read it
				// later.
				MyApplication.getInstance().setCompany(company);
				startActivity(new Intent(mContext, MyActivity.class));
				// finish after startActivity removes this editor from the back stack.
				finish();
				break;

			default:
				showInfoToast(message);
				break;
			}
		}

		@Override
		public void onFailure(Throwable error)
		{
			super.onFailure(error);

			// The "网络异常" toast shows only when HttpUtil has not already shown one for this error.
			if (!HttpUtil.hasShowErrorToast(error))
			{
				showErrorToast("网络异常");
			}
		}

	}
}
