/*
 * Edits the company's operate text, which the prompt calls 经营理念. onResume pre-fills the field from
 * MyApplication's cached Company, and the complete button posts the text with user id, company id
 * and token to ActionURL.ADDCOMPANY. When the server answers ret 0, CompleteHandler stores the
 * text in the cached Company, opens MyescortActivity and finishes, so the next screen reads the
 * new value without another request.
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

public class OperateActivity extends BaseActivity{
	
	@ViewInject(R.id.company_operate_edt)
	private EditText operateEdt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_operate);
		ViewUtils.inject(this);
		setImmersiveBar();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Company company = MyApplication.getInstance().getCompany();
		// An empty stored value leaves the field as it already is.
		if (!TextUtils.isEmpty(company.getOperate()))
		  operateEdt.setText(company.getOperate());
	}
	
	@OnClick(R.id.btn_operate_complete)
	public void completeOnClick (View v)
	{
		User user = MyApplication.getInstance().getUser_2();
		String operate = operateEdt.getText().toString();

		// Empty input only shows a prompt; with no logged-in user the click does nothing.
		if (TextUtils.isEmpty(operate))
		{
			showInfoToast("请填写经营理念");			
		} else if (user != null)
		  {
			  String userId = user.getUser_id();
			  String companyId = user.getCompany_id();
			  String token = user.getToken();
			  
			  HashMap<String,Object> paramMap = new HashMap<String,Object>();
			  paramMap.put("userId", userId);
			  paramMap.put("companyId", companyId);
			  paramMap.put("token", token);
			  paramMap.put("operate",operate);
			  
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
				String operate = operateEdt.getText().toString();
				Company company = MyApplication.getInstance().getCompany();
				company.setOperate(operate);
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
