/*
 * Shows the details of one redeemed item and lets the user mark it as collected. The launching
 * intent gives a mode flag and a record id. Mode 0 uses the expiry-promotion endpoints and
 * DJCXExpiryInfo; any other value uses the prize-draw endpoints and DrawOrderInfo. onCreate binds
 * the views, reads the extras and posts a detail request. Its callback keeps the first record of
 * "result" in infoObject and fills the views. The save button works from infoObject, posts the
 * update only while the exchange status equals 1, and closes the screen when the server returns
 * ret 0.
 */
package com.norvario.wbj.activity.marketing;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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
import com.norvario.wbj.bean.DJCXExpiryInfo;
import com.norvario.wbj.bean.DrawOrderInfo;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.CommonUtil;
import com.norvario.wbj.utils.DateUtils;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;
import java.util.List;

public class DrawOrderDetailsActivity extends BaseActivity {
	/**
	 * 0为到期促销  非0为抽奖活动
	 */
	public static final String OPEN_MODEL = "OPEN_MODEL";
	/**
	 * Intent extra holding the record id, sent unchanged as exchangeGoodsOrderId or drawOrderId.
	 */
	public static final String INFO_ID = "INFO_ID";

	/**
	 * Stays -1 when the intent has no OPEN_MODEL extra, and -1 is non-zero, so it routes to the
	 * draw endpoints.
	 */
	private int model = -1;
	private String info_id;
	private User user;
	/**
	 * Holds a DJCXExpiryInfo or a DrawOrderInfo, depending on model, once a detail response has
	 * arrived; until then it is null and the save button does nothing.
	 */
	private Object infoObject;

	@ViewInject(R.id.activity_title)
	TextView titleTv;
	@ViewInject(R.id.draworder_title_tv)
	TextView drawTitleTv;
	@ViewInject(R.id.draworder_number_tv)
	TextView drawNumberTv;
	@ViewInject(R.id.draworder_name_tv)
	TextView drawUserNameTv;
	@ViewInject(R.id.draworder_phone_tv)
	TextView drawPhoneTv;
	@ViewInject(R.id.draworder_time_tv)
	TextView drawTimeTv;
	@ViewInject(R.id.draworder_photo_iv)
	ImageView drawPhotoIv;
	@ViewInject(R.id.draworder_save_btn)
	Button drawBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_draworder_details);
		setImmersiveBar();
		// Must run before getData, because updataUI writes to the injected views and the save
		// button is bound to its handler here.
		ViewUtils.inject(this);
		init();
		getData();
	}

	/**
	 * 初始化
	 */
	private void init() {
		user = MyApplication.getInstance().getUser_2();
		model = getIntent().getIntExtra(OPEN_MODEL, -1);
		info_id = getIntent().getStringExtra(INFO_ID);
		if (null == info_id) {
		}
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		//0为到期促销  非0为抽奖活动
		if (model==0) {
			getExchangeGoodsOrder();
		}else {
			getDrawOrderDetail();
		}
	}

	/**
	 * 更新UI
	 * @param info
	 */
	private void updataUI(Object info) {
		// Both types are checked separately, so an object of any other type leaves the views as
		// they are.
		DJCXExpiryInfo djcxExpiryInfo = null;
		DrawOrderInfo drawOrderInfo = null;
		if (info instanceof DJCXExpiryInfo) {
			djcxExpiryInfo = (DJCXExpiryInfo) info;
			titleTv.setText(djcxExpiryInfo.getTitle());
			drawTitleTv.setText(djcxExpiryInfo.getTitle());
			drawNumberTv.setText("兑换号：" + djcxExpiryInfo.getOrder_no());
			drawUserNameTv.setText("用户名：" + CommonUtil.handleNullText(djcxExpiryInfo.getNick_name()));
			drawPhoneTv.setText("手机号：" + CommonUtil.handleNullText(djcxExpiryInfo.getMobile()));
			drawTimeTv.setText("兑换时间：" + DateUtils.convert(djcxExpiryInfo.getCreate_time()));
			Picasso.with(DrawOrderDetailsActivity.this).load(ActionURL.URL + djcxExpiryInfo.getPath())
					.error(R.drawable.prize6).fit().centerInside().into(drawPhotoIv);
			//状态为 1 未领取, 否则不可领取
			if (djcxExpiryInfo.getExchange_status()!=1) {
				drawBtn.setEnabled(false);
			}
		}
		if (info instanceof DrawOrderInfo) {
			drawOrderInfo = (DrawOrderInfo) info;
			titleTv.setText(drawOrderInfo.getName());
			drawTitleTv.setText(drawOrderInfo.getName());
			drawNumberTv.setText("兑换号：" + drawOrderInfo.getOrder_no());
			drawUserNameTv.setText("用户名：" + CommonUtil.handleNullText(drawOrderInfo.getNick_name()));
			drawPhoneTv.setText("手机号：" + CommonUtil.handleNullText(drawOrderInfo.getMobile()));
			drawTimeTv.setText("兑换时间：" + DateUtils.convert(drawOrderInfo.getCreate_time()));
			Picasso.with(DrawOrderDetailsActivity.this).load(ActionURL.URL + drawOrderInfo.getPath())
					.error(R.drawable.prize6).fit().centerInside().into(drawPhotoIv);
			if (drawOrderInfo.getExchange_status()!=1) {
				drawBtn.setEnabled(false);
			}
		}
	}

	@OnClick(R.id.draworder_save_btn)
	private void saveBtn(View view) {
		// 详情尚未加载
		if (infoObject == null) {
			return;
		}
		if (model==0) {
			// This cast is valid because getData branches on the same model == 0 test when it
			// chooses which type to load into infoObject.
			DJCXExpiryInfo djcxExpiryInfo = (DJCXExpiryInfo) infoObject;
			if (djcxExpiryInfo.getExchange_status() == 1) {
				updateExchangeGoodsOrder();
			}
		}else {
			DrawOrderInfo drawOrderInfo = (DrawOrderInfo) infoObject;
			if (drawOrderInfo.getExchange_status() == 1) {
				updateDrawOrderInfo();
			}
		}
	}

	/**
	 * 统一提交数据
	 * @param model
	 * @return
	 */
	private HashMap<String, Object> reHttpHashMap(int model) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Switches on the argument, not on the field of the same name. Callers pass the literal 0
		// or 2, so an intent with OPEN_MODEL 1 still reaches getDrawOrderDetail and sends
		// drawOrderId. Any other argument would send only userId and token.
		switch (model) {
			case 0:
				params.put("exchangeGoodsOrderId", info_id);
                break;
            case 2:
            	params.put("drawOrderId", info_id);
                break;
		}
		// Every request is tied to the user taken from MyApplication's getUser_2, with its id and
		// token.
		params.put("userId", user.getUser_id());
		params.put("token", user.getToken());
		return params;
	}

	/**
	 * 到期促销物品提货信息详情
	 */
	private void getExchangeGoodsOrder() {
		HashMap<String, Object> params = reHttpHashMap(0);
		HttpUtil.post(this, ActionURL.GET_EXCHANGEGOODSORDER_INFO, params,
				new HttpResponseHandler() {
					@Override
					public void onSuccess(String content) throws Exception {
						YYResponseData responseData = YYResponseData.parseJsonString(content);
						// A ret of 0 marks success; for any other value the server's message is
						// shown and the views stay empty.
						if (responseData.getRet() == 0) {
							List<DJCXExpiryInfo> exchangeGoodsOrderList = responseData.parseData("result",
									new TypeToken<List<DJCXExpiryInfo>>() {
									});
							// Only the first record of the returned list is used. The view update
							// runs inside the response callback, after the request completes.
							infoObject = exchangeGoodsOrderList.get(0);
							updataUI(infoObject);
						} else {
							showInfoToast(responseData.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						// Network failures show a fixed toast, and infoObject stays null, so the
						// save button stays inert.
						showErrorToast("网络连接错误");
					}
				});
	}

	/**
	 * 抽奖详情
	 */
	private void getDrawOrderDetail() {
		HashMap<String, Object> params = reHttpHashMap(2);
		HttpUtil.post(this, ActionURL.GET_DRAWORDER_INFO, params, new HttpResponseHandler() {

			@Override
			public void onSuccess(String content) throws Exception {
				YYResponseData responseData = YYResponseData.parseJsonString(content);
				if (responseData.getRet() == 0) {
					List<DrawOrderInfo> exchangeGoodsOrderList = responseData.parseData("result",
							new TypeToken<List<DrawOrderInfo>>() {
							});
					// The list variable name is reused from the exchange branch, but it holds
					// DrawOrderInfo records here.
					infoObject = exchangeGoodsOrderList.get(0);
					updataUI(infoObject);
				} else {
					showInfoToast(responseData.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				showErrorToast("网络连接错误");
			}
		});
	}

	/**
	 * 更新抽奖信息成已领取状态
	 */
	private void updateDrawOrderInfo() {
		HashMap<String, Object> params = reHttpHashMap(2);
		HttpUtil.post(this, ActionURL.UPDATA_DRAWORDER, params,
				new HttpResponseHandler() {
					@Override
					public void onSuccess(String content) throws Exception {
						YYResponseData responseData = YYResponseData.parseJsonString(content);
						if (responseData.getRet() == 0) {
							showSuccessToast(responseData.getMessage());
							// On success the screen closes instead of refreshing, so the collected
							// status is never shown on this instance.
							finish();
						} else {
							showInfoToast(responseData.getMessage());
						}

					}
				});
	}


	/**
	 * 更新到期促销物品提货信息成已领取状态
	 */
	private void updateExchangeGoodsOrder() {
		// Sends exchangeGoodsOrderId with the same id that loaded the details, so the update
		// targets the record on screen.
		HashMap<String, Object> params = reHttpHashMap(0);
		HttpUtil.post(this, ActionURL.UPDATA_EXCHANGEGOODSORDER, params,
				new HttpResponseHandler() {
					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						showErrorToast("网络连接错误");
					}

					@Override
					public void onSuccess(String content) throws Exception {
						YYResponseData responseData = YYResponseData.parseJsonString(content);
						if (responseData.getRet() == 0) {
							showSuccessToast(responseData.getMessage());
							// Closing here also stops further taps from sending a second update
							// for the same record.
							finish();
						} else {
							showInfoToast(responseData.getMessage());
						}

					}
				});
	}
}
