/*
 * Edits the company notice. onResume pre-fills the field from MyApplication's cached Company, and
 * the complete button posts the text with user id, company id and token to ActionURL.ADDCOMPANY.
 * When the server answers ret 0, CompleteHandler copies the text into the cached Company, opens
 * MyescortActivity and finishes, so the profile screen shows the notice as set without a reload.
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

public class NoticeActivity extends BaseActivity{

	@ViewInject(R.id.company_notice_edt)
	private EditText noticeEdt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_notice);
		ViewUtils.inject(this);
		setImmersiveBar();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Company company = MyApplication.getInstance().getCompany();
		// An empty stored notice leaves the field as it already is.
		if (!TextUtils.isEmpty(company.getNotice()))
		noticeEdt.setText(company.getNotice());
	}
	
	@OnClick(R.id.btn_notice_complete)
	public void completeOnClick (View v)
	{
		User user = MyApplication.getInstance().getUser_2();
		String notice = noticeEdt.getText().toString();
		
		// Empty input only shows a prompt; with no logged-in user the click does nothing.
		if (TextUtils.isEmpty(notice))
		{
			showInfoToast("请填写企业公告");			
		} else if (user != null)
		  {
			  String userId = user.getUser_id();
			  String companyId = user.getCompany_id();
			  String token = user.getToken();
			  
			  HashMap<String,Object> paramMap = new HashMap<String,Object>();
			  paramMap.put("userId", userId);
			  paramMap.put("companyId", companyId);
			  paramMap.put("token", token);
			  paramMap.put("notice", notice);
			  
			  HttpUtil.post(mContext, ActionURL.ADDCOMPANY, paramMap, new CompleteHandler(), "请稍后...");
		  }
	}
	
	private class CompleteHandler extends HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			
			JSONObject obj = new JSONObject(content);
			int ret =obj.optInt("ret");
			String message = obj.optString("message");
			
			switch (ret) {
			case 0:
				showSuccessToast(message);
				
				// The field is read again rather than reusing the sent value, so any edit made
				// while the request was pending is what gets cached.
				String notice = noticeEdt.getText().toString();
				Company company = MyApplication.getInstance().getCompany();
				company.setNotice(notice);
				MyApplication.getInstance().setCompany(company);
				
				/**修改信息完成，跳转到MyescortActivity**/
				startActivity(new Intent(mContext,MyescortActivity.class));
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
			// The generic network toast is skipped when HttpUtil reports that an error toast was
			// already shown for this error.
			if (!HttpUtil.hasShowErrorToast(error))
				showErrorToast("网络异常");
		}
		
	}
}
