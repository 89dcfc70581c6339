/*
 * Shows the about-us text fetched from the server. initView posts the user id and token to ABOUTUS
 * only when a user is stored. AboutUsHandler then puts the first result item's title and content
 * into two text views, and shows a network toast when the request fails.
 */
package com.norvario.wbj.activity.setting;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity {

	@ViewInject(R.id.tv_title)
	private TextView titleTv;
	@ViewInject(R.id.tv_content)
	private TextView contentTv;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		ViewUtils.inject(this);
		setImmersiveBar();
		initView();
	}

	
	/**
	 * Without a stored user no request is sent, and both text views are left untouched.
	 */
	private void initView() {
		User user = MyApplication.getInstance().getUser_2();
		if (user != null) {
			String userId = user.getUser_id();
			String token = user.getToken();
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("userId", userId);
			requestMap.put("token", token);
			HttpUtil.post(mContext, ActionURL.ABOUTUS, requestMap, new AboutUsHandler());
		}
	}
	
	
	private class AboutUsHandler extends HttpResponseHandler  {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject o = new JSONObject(content);
			int ret = o.optInt("ret");
			o.optString("message");
			// Any ret other than 0 is ignored without a message. Only the first element of the
			// result array is used.
			switch (ret) {
			case 0:
				JSONArray array = o.optJSONArray("result");
				if (array != null && array.length()>0) {
					JSONObject object = array.getJSONObject(0);
					String title = object.optString("title");
					String c = object.optString("content");
					// Turns a literal backslash followed by n in the server text into a real line
					// break, so a, backslash, n, b is shown as "a" and "b" on two lines.
					title = title.replace("\\n", "\n");
					c = c.replace("\\n", "\n");
					titleTv.setText(title);
					contentTv.setText(c);
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			if(!HttpUtil.hasShowErrorToast(error)){
				Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
}
