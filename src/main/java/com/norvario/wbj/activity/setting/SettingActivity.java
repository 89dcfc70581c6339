/*
 * Shows the settings menu and handles its actions. The user's role decides whether the
 * internal-user and permission rows appear. Opening the page quietly asks the server for the
 * newest version to show a red dot. Tapping the version row repeats that check with a loading
 * message, then starts a download or says the app is current. Logging out asks for confirmation
 * and calls the logout endpoint; on success it clears local data, logs out of the chat client and
 * starts the login page in a fresh task.
 */
package com.norvario.wbj.activity.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.activity.LoginActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.bean.Version;
import com.norvario.wbj.dialog.ConfirmDialog;
import com.norvario.wbj.utils.http.DownloadUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 设置：首页“设置”模块。账号管理、内部用户和权限管理（仅老板可见）、意见反馈、关于我们、
 * 检查更新和退出登录
 */
public class SettingActivity extends BaseActivity {

	/**
	 * 老板的角色类型
	 */
	private static final int ROLE_TYPE_BOSS = 3;

	@ViewInject(R.id.rl_inside_user)
	private View insideUserRl;
	@ViewInject(R.id.line_inside_user)
	private View insideUserLine;
	@ViewInject(R.id.rl_permission_manage)
	private View permissionManageRl;
	@ViewInject(R.id.line_permission_manage)
	private View permissionManageLine;
	@ViewInject(R.id.tv_check_version)
	private TextView checkVersionTv;
	@ViewInject(R.id.img_check_version)
	private ImageView checkVersionImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ViewUtils.inject(this);
		setImmersiveBar();
		initView();
	}

	private void initView() {
		// 内部用户和权限管理只给老板看
		User user = MyApplication.getInstance().getUser_2();
		// A missing user is treated like a non-boss, so all four views are hidden.
		int visibility = user != null && user.getRole_type() == ROLE_TYPE_BOSS ? View.VISIBLE : View.GONE;
		insideUserRl.setVisibility(visibility);
		insideUserLine.setVisibility(visibility);
		permissionManageRl.setVisibility(visibility);
		permissionManageLine.setVisibility(visibility);

		checkVersionTv.setText("当前版本 " + currentVersionName());
		// 有新版本时显示红点
		HttpUtil.post(mContext, ActionURL.CHECKVERSION, new HashMap<String, Object>(), new CheckVersionHandler(false));
	}

	/**
	 * Returns an empty string when the package lookup fails.
	 */
	private String currentVersionName() {
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	@OnClick(R.id.rl_account_manage)
	public void accountManageOnClick(View v) {
		startActivity(new Intent(mContext, AccountManageActivity.class));
	}

	@OnClick(R.id.rl_inside_user)
	public void insideUserOnClick(View v) {
		startActivity(new Intent(mContext, InternalUserActivity.class));
	}

	@OnClick(R.id.rl_permission_manage)
	public void permissionManageOnClick(View v) {
		startActivity(new Intent(mContext, PermissionManagerActivity.class));
	}

	@OnClick(R.id.rl_feedback)
	public void feedbackOnClick(View v) {
		startActivity(new Intent(mContext, FeedbackActivity.class));
	}

	@OnClick(R.id.rl_aboutus)
	public void aboutUsOnClick(View v) {
		startActivity(new Intent(mContext, AboutUsActivity.class));
	}

	@OnClick(R.id.rl_check_version)
	public void checkVersionOnClick(View v) {
		// Same check as on opening, but isClick true makes the handler act on the result and show
		// messages.
		HttpUtil.post(mContext, ActionURL.CHECKVERSION, new HashMap<String, Object>(), new CheckVersionHandler(true),
				"请稍后...");
	}

	@OnClick(R.id.logout_btn)
	public void logoutOnClick(View v) {
		final ConfirmDialog confirmDialog = new ConfirmDialog(mContext, "确定要退出当前用户?", "确定", "取消");
		confirmDialog.show();
		confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
			@Override
			public boolean doConfirm() {
				// The dialog closes before the request is sent; the request shows its own loading
				// message.
				confirmDialog.dismiss();
				User user = MyApplication.getInstance().getUser_2();
				// With no stored user nothing is sent and the user stays on this page.
				if (user != null) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("userId", user.getUser_id());
					map.put("token", user.getToken());
					HttpUtil.post(mContext, ActionURL.LOGOUT, map, new LogoutHandler(), "请稍后...");
				}
				return true;
			}

			@Override
			public boolean doCancel() {
				confirmDialog.dismiss();
				return true;
			}
		});
	}

	/**
	 * 检查版本：服务器的第一个版本比当前版本新时显示红点；点击检查时下载新版本，否则提示已是最新
	 */
	private class CheckVersionHandler extends HttpResponseHandler {

		/**
		 * False for the silent check in initView, true when the user taps the version row; only
		 * the tapped check downloads or shows messages.
		 */
		private final boolean isClick;

		CheckVersionHandler(boolean isClick) {
			this.isClick = isClick;
		}

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			switch (ret) {
				case 0:
					// result holds the versions as a JSON array string, parsed with Gson into a
					// list.
					List<Version> versions = new Gson().fromJson(object.optString("result"),
							new TypeToken<List<Version>>() {
							}.getType());
					boolean hasNewVersion = false;
					Version version = null;
					if (versions != null && versions.size() > 0) {
						// Only the first entry is compared; an empty or missing list means no new
						// version.
						version = versions.get(0);
						// Compares numerically against the installed versionName, e.g. a server
						// version of 1.3 against "1.2" gives true.
						hasNewVersion = version.getVersion() > Double.parseDouble(currentVersionName());
					}
					// The red dot is updated after every successful check, silent or tapped.
					checkVersionImg.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
					if (isClick) {
						if (hasNewVersion) {
							// Starts the download with the version's description and download URL.
							DownloadUtil.downloadAPK(mContext, version.getContent(), version.getUrl());
						} else {
							showInfoToast("当前已经是最新版本");
						}
					}
					break;
				default:
					// Server errors are shown only for a tapped check; the silent check stays
					// quiet.
					if (isClick) {
						showInfoToast(object.optString("message"));
					}
					break;
			}
		}
	}

	private class LogoutHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			switch (ret) {
				case 0:
					// 清除本地的登录用户和会话，退出环信，回到登录页
					MyApplication.removeAll();
					// All three callbacks are empty, so the login page is started below without
					// waiting for the chat logout to finish.
					EMClient.getInstance().logout(true, new EMCallBack() {

						@Override
						public void onSuccess() {
						}

						@Override
						public void onProgress(int progress, String status) {
						}

						@Override
						public void onError(int code, String message) {
						}
					});
					// NEW_TASK with CLEAR_TASK removes the existing activities, so Back cannot
					// return to logged-in pages.
					startActivity(new Intent(mContext, LoginActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
					finish();
					break;
				default:
					// A non-zero ret leaves the user logged in and shows the server message.
					showInfoToast(object.optString("message"));
					break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// The base handler runs first; the fallback toast is shown only if no error toast was
			// shown already.
			super.onFailure(error);
			if (!HttpUtil.hasShowErrorToast(error)) {
				showErrorToast("退出失败");
			}
		}
	}
}
