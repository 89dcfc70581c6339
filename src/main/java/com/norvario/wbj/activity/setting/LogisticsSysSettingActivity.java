/*
 * Screen that binds the company to a logistics system and web id and sets its union flag. On open
 * it loads the current binding, shows its name and web id, and caches it on the application.
 * Tapping the name or the arrow fetches the available systems into a scrolling picker. The
 * picker's selection fills selectSystemId and selectName, and the confirm button hides the picker
 * and shows the chosen name. Submitting posts the system id, web id and union flag; on success it
 * replaces the cached binding and the cached company's union flag, which InternalUserLogonActivity
 * later reads.
 */
package com.norvario.wbj.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.bean.LogisticsSystem;
import com.norvario.wbj.bean.LogisticsSystemCompany;
import com.norvario.wbj.bean.Pickers;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.dialog.PickerScrollView;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.view.SmoothCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 物流软件设置
 */
public class LogisticsSysSettingActivity extends BaseActivity {

	@ViewInject(R.id.logistics_name_tv)
	private TextView logisticsNameTv;
	@ViewInject(R.id.logistics_software_right)
	private ImageView scrollchoose;
	@ViewInject(R.id.picker_yes)
	private Button bt_yes;
	@ViewInject(R.id.system_id_et)
	private EditText systemIdEdt;


	@ViewInject(R.id.isUnion_cb)
	private SmoothCheckBox isUnionCb;
	@ViewInject(R.id.picker_rel)
	private RelativeLayout picker_rel;
	@ViewInject(R.id.pickerscrlllview)
	private PickerScrollView pickerscrlllview;
	/**
	 * Picker entries built from the last system list response; rebuilt each time the list is
	 * fetched.
	 */
	private List<Pickers> list;
	/**
	 * Id of the chosen system: taken from the saved binding, the first fetched entry or a picker
	 * selection, and sent as systemId.
	 */
	private String selectSystemId;
	/**
	 * Name paired with selectSystemId; copied to the name field only when the confirm button is
	 * pressed.
	 */
	private String selectName;
	/**
	 * Binding loaded from or returned by the server; it is also stored on the application.
	 */
	private LogisticsSystemCompany logisticsSystemCompany;
	private User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logistics_sys_setting);
		ViewUtils.inject(this);
		setImmersiveBar();
		initView();
		initListener();
	}
 
 

	private void initView() {
		user = MyApplication.getInstance().getUser_2();
		Company company = MyApplication.getInstance().getCompany(); 
		if (company != null) {
			// The checkbox mirrors the cached company's flag and is checked only when it is 1.
			isUnionCb.setChecked(company.getIs_union() == 1);
		}
		
		// Without a cached user no binding is loaded, and the picker and submit actions send
		// nothing.
		if (user != null) {

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("companyId", user.getCompany_id());
			map.put("userId", user.getUser_id());
			map.put("token", user.getToken());
			HttpUtil.post(mContext, ActionURL.GETSYSCOMPANY, map, new HttpResponseHandler() {
				@Override
				public void onSuccess(final String content) throws Exception {
					YYResponseData responseData = YYResponseData.parseJsonString(content);
					switch (responseData.getRet()) {
						case 0:  	//获取成功
							// A ret of 0 with a null result leaves the fields and the cache
							// unchanged.
							logisticsSystemCompany = responseData.parseData("result", new TypeToken<LogisticsSystemCompany>() {
							});
							if (logisticsSystemCompany != null) {

								String systemName=logisticsSystemCompany.getName();
								// Empty values from the server do not overwrite what the views
								// already show.
								if (!TextUtils.isEmpty(systemName)) {
									logisticsNameTv.setText(systemName);
									selectName=systemName;
								}
								if (!TextUtils.isEmpty(logisticsSystemCompany.getSystem_id())) {
									selectSystemId=logisticsSystemCompany.getSystem_id();
								}
								String webId=logisticsSystemCompany.getWeb_id();
								if (!TextUtils.isEmpty(webId)) {
									systemIdEdt.setText(webId);
								}
								// Cached so that submitOnClick and other screens can reuse the
								// binding id and web id.
								MyApplication.getInstance().setLogisticsSystemCompany(logisticsSystemCompany);
							}

							break;

						default:
							showInfoToast(responseData.getMessage());
							break;
					}
				}

				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					if (HttpUtil.hasShowErrorToast(error)) {

					} else {
					}
				}
			});
		}

	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		logisticsNameTv.setOnClickListener(onClickListener);
		scrollchoose.setOnClickListener(onClickListener);
		pickerscrlllview.setOnSelectListener(pickerListener);
		bt_yes.setOnClickListener(onClickListener);
	}


	/**
	 * Index 0 matches the defaults that the list callback has already put into selectName and
	 * selectSystemId.
	 */
	private void initData(List<Pickers> list) {
		pickerscrlllview.setData(list);
		pickerscrlllview.setSelected(0);
	}

	PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {

		@Override
		public void onSelect(Pickers pickers) {
			System.out.println("选择：" + pickers.getShowId() + "--公司：" + pickers.getShowConetnt());
			// Scrolling updates the pending choice at once; the name field changes only on
			// confirm.
			selectSystemId = pickers.getShowId();
			selectName = pickers.getShowConetnt();
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both the name text and the arrow icon fetch the system list again on every tap.
			if (v == scrollchoose || v == logisticsNameTv) {

				if (user != null) {
					String userId = user.getUser_id();
					String token = user.getToken();
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("userId", userId);
					map.put("token", token);
					HttpUtil.post(mContext, ActionURL.GETLOGISTICSSYSTEM, map, new HttpResponseHandler() {
						@Override
						public void onSuccess(final String content) throws Exception {
							JSONObject object = new JSONObject(content);
							// Parsed with org.json rather than YYResponseData; a missing ret reads
							// as 0, and a non-zero ret shows nothing.
							int ret = object.optInt("ret");
							switch (ret) {
								case 0:
									JSONArray jsonArray = object.optJSONArray("result");
									// A null result array leaves the picker hidden and the
									// previous choice intact.
									if (jsonArray != null) {
										list = new ArrayList<Pickers>();
										for (int i = 0; i < jsonArray.length(); i++) {
											LogisticsSystem logisticsSystem = JsonUtil.fromJson(jsonArray.getJSONObject(i).toString(), LogisticsSystem.class);
											list.add(new Pickers(logisticsSystem.getName(), logisticsSystem.getLogistics_system_id()));
										}
										// Defaults the choice to the first entry, so confirming
										// without scrolling picks it; an empty array keeps the
										// previous choice.
										if (list != null && list.size() > 0) {
											selectName = list.get(0).getShowConetnt();
											selectSystemId = list.get(0).getShowId();
										}
										initData(list);
										picker_rel.setVisibility(View.VISIBLE);
									}

									break;

								default:

									break;
							}
						}

						@Override
						public void onFailure(Throwable error) {
							super.onFailure(error);
							if (HttpUtil.hasShowErrorToast(error)) {

							} else {
							}
						}
					});

				}
			} else if (v == bt_yes) {
				// Confirm hides the picker and shows selectName; the matching id is already held
				// in selectSystemId.
				picker_rel.setVisibility(View.GONE);
				if (selectName != null)
					logisticsNameTv.setText(selectName);
			}
		}
	};


	@OnClick(R.id.btn_sumbit)
	public void submitOnClick(View v) {
		String systemName = logisticsNameTv.getText().toString().trim();
		String webId = systemIdEdt.getText().toString().trim();
		//systemId是否选中判断 


		String systemId = "";
		if (!TextUtils.isEmpty(selectSystemId)) {
			systemId = selectSystemId;
		}
		// At least one of web id or system id is required; for example, a chosen system with a
		// blank web id still submits.
		if (TextUtils.isEmpty(webId) && TextUtils.isEmpty(systemId) ) {
			showInfoToast("请选择物流软件并填写系统ID");
			return;
		}
		if (user != null) {

			HashMap<String, Object> map = new HashMap<String, Object>();
			// Read again from the application cache, so logisticsId is sent only when a binding
			// was loaded or saved earlier.
			logisticsSystemCompany = MyApplication.getInstance().getLogisticsSystemCompany();
			if (logisticsSystemCompany != null) {
				map.put("logisticsId", logisticsSystemCompany.getLogistics_system_company_id());
			}
			if (!TextUtils.isEmpty(webId)) {
				map.put("webId", webId);
			}
			// The union flag is sent as 1 or -1, never 0.
			map.put("isUnion", isUnionCb.isChecked() ? 1 : -1);
			if (!TextUtils.isEmpty(systemId)) {
				map.put("systemId", systemId);
			}

			map.put("companyId", user.getCompany_id());
			map.put("userId", user.getUser_id());
			map.put("token", user.getToken());
			
			// The binding object read above gets the new ids before the request is sent, whatever
			// the outcome.
			if (logisticsSystemCompany != null) {
				logisticsSystemCompany.setWeb_id(webId);
				logisticsSystemCompany.setSystem_id(systemId);
			}
		

			HttpUtil.post(mContext, ActionURL.ADDSYSCOMPANY, map, new HttpResponseHandler() {
				@Override
				public void onSuccess(final String content) throws Exception {
					// ret and message are read with org.json; on success the body is parsed again
					// with YYResponseData for the binding.
					JSONObject object = new JSONObject(content);
					int ret = object.optInt("ret");
					String message = object.optString("message");
					switch (ret) {
						case 0:	//成功
							showSuccessToast("提交成功");
							
							// After success the cache carries the binding the server answers (the
							// first binding too), which InternalUserLogonActivity later uses as its
							// web id fallback.
							logisticsSystemCompany = YYResponseData.parseJsonString(content).parseData("result",
									new TypeToken<LogisticsSystemCompany>() {
									});
							MyApplication.getInstance().setLogisticsSystemCompany(logisticsSystemCompany); 
							//更改更新集团信息
							Company company = MyApplication.getInstance().getCompany(); 
							// The union flag is written back only when a cached company exists.
							if (company != null) {
								company.setIs_union(isUnionCb.isChecked()?1:-1);
								MyApplication.getInstance().setCompany(company);
							}
							break;
						default:

							showInfoToast(message);
							break;
					}
				}

				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					// The generic network error toast appears only when hasShowErrorToast returns
					// false.
					if (HttpUtil.hasShowErrorToast(error)) {

					} else {
						showErrorToast("网络异常");
					}
				}
			}, "");
		}

	}
}
