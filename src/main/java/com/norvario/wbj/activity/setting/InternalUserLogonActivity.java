/*
 * Screen for creating an internal staff account or, when started with a USER_ID extra, editing an
 * existing one. onCreate reads the cached user and company, then sends two requests: the route
 * list and the role list. When the route list arrives, its callback calls initData, which loads
 * the edited user's details so their route can be matched. The role and route pickers store the
 * chosen RoleInfo and WebRoute in fields. The submit button validates the form and sends a create
 * or update request built by reHttpHashMap, which always adds the cached user's id and token.
 */
package com.norvario.wbj.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.norvario.wbj.bean.InternalUserInfo;
import com.norvario.wbj.bean.LogisticsSystemCompany;
import com.norvario.wbj.bean.RoleInfo;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.bean.WebRoute;
import com.norvario.wbj.dialog.InternalRoleListDialog;
import com.norvario.wbj.dialog.WebListDialog;
import com.norvario.wbj.utils.PhoneUtil;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InternalUserLogonActivity extends BaseActivity {

	/**
	 * Intent extra key; a non-null value puts the screen into edit mode for that user id.
	 */
	public static final String USER_ID = "USER_ID";
	@ViewInject(R.id.activity_title)
	private TextView titleTv;
	@ViewInject(R.id.logon_name_ed)
	private EditText userNameEd;
	@ViewInject(R.id.logon_phone_ed)
	private EditText userPhoneEd;
	@ViewInject(R.id.logon_password_ed)
	private EditText userPasswordEd;
	@ViewInject(R.id.logon_user_select_tv)
	private TextView userSelectTv;
	@ViewInject(R.id.logon_btn)
	private Button logonBtn;

	@ViewInject(R.id.webid_select_rl)
	private RelativeLayout webidRl;
	@ViewInject(R.id.webid_select_tv)
	private TextView webidTv;

	/**
	 * Signed-in user from the application cache; its id and token go into every request built by
	 * reHttpHashMap.
	 */
	private User mUser;
	private Company mCompany;
	private String user_id;
	private InternalUserInfo userInfo;
	/**
	 * Cleared and refilled in place by getRoleList; the role dialog and getRolrId both read it.
	 */
	private List<RoleInfo> roleList = new ArrayList<>();
	/**
	 * Stays the empty list created here until a route request succeeds, which replaces it with the
	 * parsed list.
	 */
	private List<WebRoute> webList = new ArrayList<>();
	/**
	 * Role picked in the dialog during this session; on create, a null value blocks submission.
	 */
	private RoleInfo roleInfo;
	/**
	 * Route picked in the dialog or matched from the edited user's web id; its id is preferred as
	 * webId in requests.
	 */
	private WebRoute web;

	/**
	 * Copied from the cached company in initView and stays null when no company is cached; 1 shows
	 * the route row and makes getInternalUserInfo preselect the user's route.
	 */
	private Integer  isUnion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_internal_user_logon);
		ViewUtils.inject(this);
		setImmersiveBar();
		// Both values are read before initView and getWebList, which use mCompany for the route
		// row and the route request.
		mUser = MyApplication.getInstance().getUser_2();
		mCompany=MyApplication.getInstance().getCompany();
		initView();
		// Both requests start together; user details load only after the route list arrives,
		// through initData in the route callback.
		getWebList();
		getRoleList();
	}

	private void initView() {
		user_id = getIntent().getStringExtra(USER_ID);
			// 是联合集团
			if(mCompany!=null){
				isUnion=mCompany.getIs_union();
				// Only an is_union of 1 shows the route picker; any other value hides it.
				webidRl.setVisibility(isUnion==1? View.VISIBLE:View.GONE);
			}

		// Edit mode renames the title and the button; create mode keeps the button text from the
		// layout.
		if (user_id != null) {
			titleTv.setText("编辑");
			logonBtn.setText("保存");
		} else {
			titleTv.setText(R.string.internal_user);
		}
	}

	/**
	 * Called from the route list callback, so in edit mode the user's details are fetched only
	 * after the routes are known.
	 */
	private void initData() {
		if (user_id != null) {
			getInternalUserInfo();
		}
	}

	@OnClick(R.id.logon_user_select_tv)
	private void select(View v) {
		// In edit mode, a user whose role label is exactly "管理员" cannot change role; a toast is
		// shown and no dialog opens.
		if (user_id != null && !TextUtils.isEmpty(userSelectTv.getText())
				&& userSelectTv.getText().toString().equals("管理员")) {
			showInfoToast(userSelectTv.getText().toString() + "帐号不可修改角色");
			return;
		}
		// The dialog is given whatever roleList holds at click time, which is empty until
		// getRoleList has succeeded.
		InternalRoleListDialog dialog = new InternalRoleListDialog(this, R.style.confirm_dialog);
		dialog.setDatas(roleList);
		dialog.setOnItemOnClickListener(new InternalRoleListDialog.OnItemOnClickListener() {
			@Override
			public void onCallBack(RoleInfo info) {
				// The object is kept, but requests resolve the role id again from the displayed
				// label through getRolrId.
				roleInfo = info;
				userSelectTv.setText(roleInfo.getName());
			}
		});
		dialog.show();

	}


	/***
	 * 选择归属线路
	 */
	@OnClick(R.id.webid_select_rl)
	private void selectWebList(View v) {
		WebListDialog dialog = new WebListDialog(mContext,"请选择线路", R.style.confirm_dialog);
		dialog.setDatas(webList);
		dialog.setOnItemOnClickListener(new WebListDialog.OnItemOnClickListener() {
			@Override
			public void onCallBack(WebRoute common) {
				web=common;
				webidTv.setText(web.getCustName());

			}
		});
		dialog.show();

	}

	private void getWebList() {
		HashMap<String, Object> requestMap = new HashMap<>();
		// Keyed by the cached company's id, so mCompany must be set before this runs.
		requestMap.put("companyId", mCompany.getCompany_id());

		HttpUtil.post(mContext, ActionURL.GETLINE, requestMap, new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) throws Exception {
				YYResponseData responseData = YYResponseData.parseJsonString(content);
				// The list is replaced on every success without checking ret; initData follows so
				// that edit mode loads the user after the routes exist.
				webList = responseData.parseData("result", new TypeToken<List<WebRoute>>() {
				});
				initData();
			}
		});
	}



	@OnClick(R.id.logon_btn)
	private void logonOrLogin(View v) {
		if (user_id != null) {
			if (checkUpInputInfo()) {
				// The mobile format is checked only after completeness, so an empty form gets the
				// completeness toast first.
				if(!PhoneUtil.checkMobile(userPhoneEd.getText().toString())){
					showInfoToast("请输入有效的手机号码");
					return;
				}
				updata();
			} else {
				showInfoToast("请填写完整的信息");
			}

		} else {
			// A new account also needs a role chosen in this session; in edit mode the role label
			// loaded from the server is enough.
			if (!checkUpInputInfo() || roleInfo == null) {
				showInfoToast("请填写完整的信息");
			} else {
				if(!PhoneUtil.checkMobile(userPhoneEd.getText().toString())){
					showInfoToast("请输入有效的手机号码");
					return;
				}
				logon();
			}
		}
	}

	private void getInternalUserInfo() {
		// Type 0 adds tUserId, the id of the user being edited.
		HashMap<String, Object> hashMap = reHttpHashMap(0);
		HttpUtil.post(this, ActionURL.GET_INTERNAL_USER_INFO, hashMap, new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) throws Exception {
				YYResponseData responseData = YYResponseData.parseJsonString(content);
				// Only ret 0 fills the form; any other result leaves it blank without a message.
				if (responseData.getRet() == 0) {
					InternalUserInfo info = responseData.parseData("result", new TypeToken<InternalUserInfo>() {
					});
					userInfo = info;
					userPhoneEd.setText(info.getMobile());
					userNameEd.setText(info.getName());
					// The role is shown by name; getRolrId maps this name back to an id when
					// saving.
					userSelectTv.setText(info.getRole_name());
					// 是联合集团
					if (isUnion == 1) {
						// getWebList assigns webList asynchronously, so this call does not fill it
						// here; the loop below runs only when the list is present.
						if(webList==null){
							getWebList();
						} else
						for (WebRoute webRoute : webList) {
							if(webRoute.getWebID().equals(info.getWeb_id())){
								webidTv.setText(webRoute.getCustName());
								web=webRoute;
							}
						}
					}
				}
			}
		});
	}

	/***
	 * 判断输入是否合法
	 */
	private boolean checkUpInputInfo() {
		// Edit mode does not require a password because an empty one is left out of the update
		// request; create mode requires phone, password and name.
		if (user_id != null) {
			if (TextUtils.isEmpty(userPhoneEd.getText().toString())
					|| TextUtils.isEmpty(userNameEd.getText().toString())) {
				return false;
			}
		} else {
			if (TextUtils.isEmpty(userPhoneEd.getText().toString())
					|| TextUtils.isEmpty(userPasswordEd.getText().toString())
					|| TextUtils.isEmpty(userNameEd.getText().toString())) {
				return false;
			}

		}
		return true;

	}

	private void getRoleList() {
		HashMap<String, Object> hashMap = reHttpHashMap(1);
		HttpUtil.post(this, ActionURL.GET_ROLE_LIST, hashMap, new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) throws Exception {
				YYResponseData responseData = YYResponseData.parseJsonString(content);
				if (responseData.getRet() == 0) {
					// Only ret 0 replaces the roles, so a failed response keeps the previous
					// entries.
					roleList.clear();
					roleList.addAll(responseData.parseData("result", new TypeToken<List<RoleInfo>>() {
					}));
				}
			}
		});
	}

	private void logon() {
		HashMap<String, Object> hashMap = reHttpHashMap(2);
		HttpUtil.post(this, ActionURL.INTERNAL_USER_LOGON, hashMap, new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) throws Exception {
				YYResponseData responseData = YYResponseData.parseJsonString(content);
				// The server message is shown in every case; the screen closes only on ret 0, so
				// the user can correct the input otherwise.
				showInfoToast(responseData.getMessage());
				if (responseData.getRet() == 0) {
					InternalUserLogonActivity.this.finish();
				}
			}
		}, "");
	}

	private void updata() {
		HashMap<String, Object> hashMap = reHttpHashMap(3);
		HttpUtil.post(this, ActionURL.INTERNAL_USER_UPDATA, hashMap, new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) throws Exception {
				YYResponseData responseData = YYResponseData.parseJsonString(content);
				// The server message is shown whatever the result, and the screen stays open.
				showInfoToast(responseData.getMessage());
				if (responseData.getRet() == 0) {

				}
			}
		});
	}

	/***
	 * @param type 0:获取员工信息（修改的时候） 1：获取角色列表 2：注册 3:修改
	 */
	private HashMap<String, Object> reHttpHashMap(int type) {
		// Every map starts with userId and token; a type outside 0 to 3 gets only those two keys.
		HashMap<String, Object> hashMap = new HashMap<>();
		LogisticsSystemCompany lsc=MyApplication.getInstance().getLogisticsSystemCompany();

		hashMap.put("userId", mUser.getUser_id());
		hashMap.put("token", mUser.getToken());
		switch (type) {
			case 0:
				hashMap.put("tUserId", user_id);
				break;
			case 1:
				hashMap.put("companyId", mUser.getCompany_id());
				break;
			case 2:
				hashMap.put("companyId", mUser.getCompany_id());
				hashMap.put("mobile", userPhoneEd.getText().toString());
				hashMap.put("password", userPasswordEd.getText().toString());
				hashMap.put("name", userNameEd.getText().toString());
				// roleId is looked up from the displayed role name, so it is null when no loaded
				// role has that name.
				hashMap.put("roleId", getRolrId(userSelectTv.getText().toString()));

				// webId falls back in order: the picked route's id if non-empty, then the cached
				// logistics binding's web id, then an empty string. Example: no route picked and a
				// cached binding with web id W sends W.
				hashMap.put("webId", web!=null&&!TextUtils.isEmpty(web.getWebID())?web.getWebID():lsc!=null?lsc.getWeb_id():"");
				break;
			case 3:
				hashMap.put("companyId", mUser.getCompany_id());
				hashMap.put("mobile", userPhoneEd.getText().toString());
				// The password key is added only when the field is non-empty, so a blank field
				// sends no password.
				String password = userPasswordEd.getText().toString();
				if (!TextUtils.isEmpty(password)) {
					hashMap.put("password", password);
				}
				hashMap.put("name", userNameEd.getText().toString());
				hashMap.put("roleId", getRolrId(userSelectTv.getText().toString()));
				hashMap.put("tUserId", user_id);

				hashMap.put("webId", web!=null&& !TextUtils.isEmpty(web.getWebID())?web.getWebID():lsc!=null?lsc.getWeb_id():"");
				break;

		}
		return hashMap;

	}

	/**
	 * Linear search by exact name; returns the first matching role's id, or null when roleList is
	 * empty or no name matches.
	 */
	private String getRolrId(String id) {
		for (RoleInfo info : roleList) {
			if (info.getName().equals(id)) {
				return info.getRole_id();
			}
		}
		return null;
	}
}
