/*
 * Lets the user edit the company name held in the app-wide Company object. onResume fills the
 * field from that object. The complete button sends the trimmed name, with the logged-in user's
 * id, company id and token, to the ADDCOMPANY endpoint. CompleteHandler handles the reply: on ret
 * 0 it writes the name back into Company, opens MyescortActivity and closes this screen; any other
 * ret shows the server's message.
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
 * 类命：CompanyNameActivity
 * 功能描述：企业名称
 */
public class CompanyNameActivity extends BaseActivity
{

	/**
	 * Bound by ViewUtils.inject in onCreate, so it is null until that call has run.
	 */
	@ViewInject(R.id.company_name_edt)
	private EditText companyNameEdt;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_name);
		// Injection comes after setContentView because the annotated ids are looked up in the
		// layout that call inflates.
		ViewUtils.inject(this);
		setImmersiveBar();

	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Runs on every resume, so a name stored in Company while this screen was paused replaces
		// the field's text; an empty stored name leaves the field as it is.
		Company company = MyApplication.getInstance().getCompany();
		if (!TextUtils.isEmpty(company.getName())) 
		{
			companyNameEdt.setText(company.getName());
		}
	}


	@OnClick(R.id.ncomplete_tv)
	public void completeOnClick(View v)
	{
		User user = MyApplication.getInstance().getUser_2();
		// Trimming makes input of only spaces count as empty and keeps edge spaces out of the
		// request.
		String companyName = companyNameEdt.getText().toString().trim();

		if (TextUtils.isEmpty(companyName)) {
			showInfoToast("请填写企业名称");
		} else {
			// With no logged-in user nothing is sent and no message is shown.
			if (user != null) {
				String userId = user.getUser_id();
				String companyId = user.getCompany_id();
				String token = user.getToken();

				// Besides the three identity values the map carries only the name, so this call
				// updates just that field; the label, linkman and mobile screens post to the same
				// endpoint with other keys.
				HashMap<String,Object> paramMap =new HashMap<String, Object>();
				paramMap.put("userId", userId);
				paramMap.put("companyId", companyId);
				paramMap.put("token", token);
				paramMap.put("name", companyName);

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
			// optInt gives 0 when ret is absent or not a number, and 0 takes the success branch.
			int ret = object.optInt("ret");
			String message = object.optString("message");

			switch (ret)
			{
			case 0:
				showSuccessToast(message);
				// The stored name is read again from the field when the reply arrives, not kept
				// from the request.
				String companyName = companyNameEdt.getText().toString().trim();
				Company company = MyApplication.getInstance().getCompany();
				company.setName(companyName);
				// Writing the object back lets other screens that read Company see the new name
				// without reloading it.
				MyApplication.getInstance().setCompany(company);
				startActivity(new Intent(mContext, MyescortActivity.class));
				// Finishing after startActivity keeps this editor off the back stack.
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

			// The fallback toast appears only when HttpUtil has not already shown one for this
			// error, so the user never sees two.
			if (!HttpUtil.hasShowErrorToast(error))
			{
				showErrorToast("修改失败");
			}
		}

	}
}
