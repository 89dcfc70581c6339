/*
 * Shows the details of a redeemable goods item in one of two modes, chosen from the launching
 * intent. With a goods id, the item is fetched from the server on every resume and its image is
 * loaded from a server path. With a serialized ExpiryInfo instead, the passed object is shown at
 * once and its image path is read as a local file. Both paths end in updataUI, which fills the
 * views and only then reveals the root layout. The title bar action opens AddGoodsActivity with
 * the current item for editing.
 */
package com.norvario.wbj.activity.marketing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.ExpiryInfo;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.UriUtil;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;
import java.util.List;

public class GoodsDetailsActivity extends BaseActivity {

	public static final String GOODS_ID = "GOODS_ID";
	public static final String GOODS_INFO = "GOODS_INFO";
	@ViewInject(R.id.activity_title)
	TextView titleTv;
	@ViewInject(R.id.title_sure_tv)
	TextView editDetailsTv;
	@ViewInject(R.id.details_rootView)
	LinearLayout rootViewLayout;
	@ViewInject(R.id.details_iv)
	ImageView goodsIv;
	@ViewInject(R.id.defails_title_tv)
	TextView goodsNameTv;
	@ViewInject(R.id.details_introduction_tv)
	TextView goodsIntroductionTv;
	@ViewInject(R.id.details_jifen_tv)
	TextView goodsJifenTv;
	@ViewInject(R.id.details_liucheng_tv)
	TextView goodsLCTv;
	@ViewInject(R.id.details_notice_tv)
	TextView goodsNoticeTv;
	@ViewInject(R.id.details_btn)
	Button detailsBtn;
	private String goods_id;
	/**
	 * 0 means loaded from the server by id, 1 means a local object was passed in, and -1 holds
	 * until init runs.
	 */
	private int model = -1;
	private User user;
	private ExpiryInfo expiryInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_browse);
		setImmersiveBar();
		ViewUtils.inject(this);
		// Hidden so the empty layout is not shown before data arrives.
		rootViewLayout.setVisibility(View.INVISIBLE);
		init();
	}

	private void init() {
		user = MyApplication.getInstance().getUser_2();
		goods_id = getIntent().getStringExtra(GOODS_ID);
		// A goods id takes precedence; GOODS_INFO is read only when the id extra is absent.
		if (goods_id != null) {
			model = 0;
		} else {
			expiryInfo = (ExpiryInfo) getIntent().getSerializableExtra(GOODS_INFO);
			model = 1;
			updataUI();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on each resume lets changes made in the edit screen appear on return; mode 1
		// never refetches.
		if (model == 0) {
			getGoodsDetails();
		}
	}

	private void getGoodsDetails() {
		HashMap<String, Object> hashMap = reHttpHashMap(1);
		HttpUtil.post(this, ActionURL.GET_GOODS_DETAILS, hashMap, new HttpResponseHandler() {

			@Override
			public void onSuccess(String response) throws Exception {
				YYResponseData dataSource = YYResponseData.parseJsonString(response);
				if (dataSource.getRet() == 0) {
					List<ExpiryInfo> result = dataSource.parseData("result", new TypeToken<List<ExpiryInfo>>() {
					});
					// Only the first element of the result list is used.
					expiryInfo = result.get(0);
					updataUI();
				}
			}
		});
	}

	private void updataUI() {
		titleTv.setText(expiryInfo.getTitle());
		goodsNameTv.setText(expiryInfo.getTitle());
		// Mode 1 paths are local files, while mode 0 paths are prefixed with the server base URL;
		// either falls back to a placeholder image on a load error.
		if (model == 1) {
			Picasso.with(this).load(UriUtil.getUriFromFilePath(expiryInfo.getPath())).error(R.drawable.icon_002)
					.into(goodsIv);
		} else {
			Picasso.with(this).load(ActionURL.URL + expiryInfo.getPath()).error(R.drawable.icon_002).into(goodsIv);
		}
		goodsIntroductionTv.setText(expiryInfo.getIntroduction());
		goodsJifenTv.setText(String.valueOf(expiryInfo.getNeed_points()));
		goodsLCTv.setText(expiryInfo.getProcess_description());
		goodsNoticeTv.setText(expiryInfo.getNotice());
		// Status 1 shows the edit action. Any other status labels the action button according to
		// the mode and disables it.
		if (expiryInfo.getStatus() == 1) {
			editDetailsTv.setText("编辑");
			editDetailsTv.setVisibility(View.VISIBLE);
		} else {
			detailsBtn.setText(model == 0 ? "已失效" : "立即兑换");
			detailsBtn.setEnabled(false);
		}
		detailsBtn.setVisibility(View.GONE);
		rootViewLayout.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.title_sure_tv)
	private void openEditAct(View v) {
		startActivity(new Intent(this, AddGoodsActivity.class).putExtra("GOODS_INFO", expiryInfo));
	}

	@OnClick(R.id.details_btn)
	private void exchangeGoods(View view) {
		// Only a server-loaded item with status 1 is sent for exchange; otherwise a toast is shown
		// and no request is made.
		if (model == 0 && expiryInfo.getStatus() == 1) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("exchangeGoodsOrderId", expiryInfo.getExchange_goods_id());
			hashMap.put("userId", user.getUser_id());
			hashMap.put("token", user.getToken());
			HttpUtil.post(this, ActionURL.GOODS_EXCHANGE, hashMap, new HttpResponseHandler() {
				@Override
				public void onSuccess(String response) throws Exception {
					YYResponseData responseData = YYResponseData.parseJsonString(response);
					if (responseData.getRet() == 0) {
						showSuccessToast(responseData.getMessage());
					}
				}
			}, "正在处理...");
		} else {
			showSuccessToast("已兑换");
		}
	}

	/**
	 * Builds the details request body from the goods id plus user id and token; the type argument
	 * does not change the contents.
	 */
	private HashMap<String, Object> reHttpHashMap(int type) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("exchangeGoodsId", goods_id);
		hashMap.put("userId", user.getUser_id());
		hashMap.put("token", user.getToken());
		return hashMap;
	}
}
