/*
 * Shows one chat contact's profile and lets the user edit the remark attached to it. onCreate
 * takes the username extra and posts it to the user-info endpoint. The ChatDetail handler parses
 * the reply, keeps the first result as info, and fills the text views and picture through setData.
 * Tapping the right title text opens RemarkActivity with the shown remark and info's user id, and
 * onActivityResult writes the returned remark back into the view.
 */
package com.norvario.wbj.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.bean.Info;
import com.norvario.wbj.response.ResponseInfo;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;

/**
 * 个人信息
 */
public class ChatDetailActivity extends BaseActivity {
	@ViewInject(R.id.tv_companyName)
	TextView companyName;
	@ViewInject(R.id.tv_companyName2)
	TextView companyName2;
	@ViewInject(R.id.tv_remark)
	TextView remark;
	@ViewInject(R.id.tv_name)
	TextView name;
	@ViewInject(R.id.tv_phone)
	TextView phone;
	@ViewInject(R.id.image_shopping)
	ImageView img;
	private Info info;
	/** 环信唯一标识 */
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_chat_detail);
		// Injection must follow setContentView so the annotated views can be found in the inflated
		// layout; setData later writes into them.
		ViewUtils.inject(this);
		setImmersiveBar();
		// May be null if the launching intent omitted the extra; it goes into the request as is.
		userName = getIntent().getStringExtra("username");
		loadData();
	}

	@OnClick(R.id.text_rightTv)
	public void onClick(View view) {
		// Reads info fields, so nothing happens until the profile load has succeeded; before that
		// info is still null. The remark shown (the latest saved one) is what the edit screen starts
		// from. Request code 101 is matched in onActivityResult.
		if (info == null)
			return;
		startActivityForResult(new Intent(mContext, RemarkActivity.class)
				.putExtra("mark", remark.getText().toString()).putExtra("id",
						info.getUser_id()), 101);

	}

	private void loadData() {
		HashMap<String, Object> map = new HashMap<>();
		// The request carries this single field under the key huanxins; the reply is handled by
		// ChatDetail.onSuccess.
		map.put("huanxins", userName);
		HttpUtil.post(mContext, ActionURL.USERINFO, map, new ChatDetail(),
				"获取中...");
	}

	private class ChatDetail extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseInfo response = JsonUtil.fromJson(content,
					ResponseInfo.class);
			// ret 0 means success; any other value only shows the server's message and leaves info
			// null, so the edit button does nothing.
			switch (response.getRet()) {
			case 0:
				// Only the first element of the result list is used, cast to Info.
				info = (Info) response.getResult().get(0);
				setData(info);
				break;

			default:
				showInfoToast(response.getMessage());
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
		}
	}

	private void setData(Info info) {
		if (!TextUtils.isEmpty(info.getImage())) {
			// Relative paths get the server base prefixed, e.g. a path without http such as
			// /img/a.png becomes ActionURL.URL + /img/a.png; the prefixed path is written back
			// into info.
			if (!info.getImage().contains("http"))
				info.setImage(ActionURL.URL + info.getImage());
			// Loads in the background, falls back to order_icon on error, and scales the picture
			// to fit inside the view.
			Picasso.with(mContext).load(info.getImage())
					.error(R.drawable.order_icon).fit().centerInside()
					.into(img);
		}

		companyName.setText(info.getCompanyName());
		// Both company views show the same name.
		companyName2.setText(info.getCompanyName());
		// memo is the remark that the edit screen later starts from.
		remark.setText(info.getMemo());
		name.setText(info.getName());
		phone.setText(info.getMobile());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Shows the remark RemarkActivity returned without reloading the profile; the next edit
		// starts from this shown text.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			remark.setText(data.getStringExtra("result"));
		}
	}
}
