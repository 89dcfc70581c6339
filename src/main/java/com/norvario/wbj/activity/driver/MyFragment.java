/*
 * Driver account screen. When its activity is created it asks the server for the latest version
 * and pins a dot badge to the red-dot view if that version differs from the installed one. Four
 * buttons open other screens. The check-version button repeats the request and either toasts that
 * the app is current or opens the returned URL with ACTION_VIEW. Logout asks for confirmation and
 * posts the user id and token; on success it clears app state, logs out of the chat client,
 * notifies the registered callback and restarts at the login screen.
 */
package com.norvario.wbj.activity.driver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.norvario.wbj.activity.setting.AboutUsActivity;
import com.norvario.wbj.activity.setting.AccountManageActivity;
import com.norvario.wbj.activity.setting.FeedbackActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.bean.Version;
import com.norvario.wbj.dialog.ConfirmDialog;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.widget.BadgeView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyFragment extends Fragment {

	/**
	 * Despite its name, this is the red-dot view that the badge attaches to, not a label for
	 * version text.
	 */
	@ViewInject(R.id.tv_red_dot)
	private TextView checkVersionTv;
	/**
	 * Set in onActivityCreated and used by the click handlers and HTTP calls, so those depend on
	 * that callback having run.
	 */
	private Context context;

	private BadgeView msgBadge;

	/**
	 * Optional; LogoutHandler checks it for null before calling it after a successful logout.
	 */
	private OnLogoutCallBack onLogoutCallBack;

	public void setOnLogoutCallBack(OnLogoutCallBack onLogoutCallBack) {
		this.onLogoutCallBack = onLogoutCallBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		// Binds the @ViewInject field and the @OnClick methods to this view; without it
		// checkVersionTv stays null and the button handlers are not wired.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		initView();
	}

	private void initView() {
		HashMap<String, Object> map = new HashMap<>();
		// Posts an empty parameter map; the response only decides whether the badge appears, with
		// no toast or progress text.
		HttpUtil.post(context, ActionURL.CHECKVERSION, map, new HttpResponseHandler() {

			@Override
			public void onSuccess(String content) throws Exception {
				JSONObject object = new JSONObject(content);
				// optInt returns 0 when "ret" is absent, so such a response is handled like
				// success; any other ret value is ignored.
				int ret = object.optInt("ret");
				switch (ret) {
					case 0:

						Gson gson = new Gson();
						// The "result" string is parsed as a JSON array of Version, and only its
						// first element is used.
						List<Version> versions = gson.fromJson(object.optString("result"),
								new TypeToken<List<Version>>() {}.getType());
						if (versions != null && versions.size() > 0) {
							Version version = versions.get(0);
							PackageManager pm = getActivity().getPackageManager();
							PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);

							// Compares as doubles, so the installed versionName must parse as a
							// number. For example, "1.2" gives 1.2, and a server version of 1.3
							// differs and shows the badge. Any inequality counts, including a
							// lower server number, while "1.20" and 1.2 compare equal.
							if (version.getVersion() != Double.parseDouble(pi.versionName)) {
								msgBadge = new BadgeView(getActivity(), checkVersionTv);
								// A single space gives the badge a visible body with no readable
								// text, so it acts as a dot.
								msgBadge.setText(" ");
								msgBadge.setTextSize(getResources().getDimension(R.dimen.lls_text_size));
								msgBadge.show();
							}
						}

						break;
				}
			}
		});
	}

	@OnClick(R.id.btn_vehicle_info)
	public void VehicleInfoOnClick(View v) {
		startActivity(new Intent(context, VehicleInfoActivity.class));
	}

	@OnClick(R.id.btn_account_manage)
	public void AccountManageOnClick(View v) {
		startActivity(new Intent(context, AccountManageActivity.class));
	}

	@OnClick(R.id.btn_feedback)
	public void FeedbackOnClick(View v) {
		startActivity(new Intent(context, FeedbackActivity.class));
	}

	@OnClick(R.id.btn_about_us)
	public void AboutUsOnClick(View v) {
		startActivity(new Intent(context, AboutUsActivity.class));
	}

	@OnClick(R.id.btn_check_version)
	public void CheckVersionOnClick(View v) {
		HashMap<String, Object> map = new HashMap<>();
		HttpUtil.post(context, ActionURL.CHECKVERSION, map, new HttpResponseHandler() {

			@Override
			public void onSuccess(String content) throws Exception {
				JSONObject object = new JSONObject(content);
				int ret = object.optInt("ret");
				switch (ret) {
					case 0:

						Gson gson = new Gson();
						List<Version> versions = gson.fromJson(object.optString("result"),
								new TypeToken<List<Version>>() {}.getType());
						if (versions != null && versions.size() > 0) {
							Version version = versions.get(0);
							PackageManager pm = getActivity().getPackageManager();
							PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);

							// Uses the same numeric comparison as initView. Equal values give the
							// up-to-date toast; anything else, even a lower server number, hands
							// the returned URL to whatever app handles ACTION_VIEW for it.
							if (version.getVersion() == Double.parseDouble(pi.versionName)) {
								BaseActivity.showInfoToast("当前已经是最新版本");
							} else {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								Uri content_url = Uri.parse(version.getUrl());
								intent.setData(content_url);
								startActivity(intent);
							}
						}

						break;
				}
			}
		}, "请稍后...");
	}

	@OnClick(R.id.btn_exit_user)
	public void LogoutOnClick(View v) {

		final ConfirmDialog confirmDialog = new ConfirmDialog(context, "确定要退出当前用户?", "确定", "取消");
		confirmDialog.show();
		confirmDialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
			@Override
			public boolean doConfirm() {
				confirmDialog.dismiss();
				// With no stored user the dialog just closes and no request is sent.
				User user = MyApplication.getInstance().getUser_2();
				if (user != null) {
					String userId = user.getUser_id();
					String token = user.getToken();
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("userId", userId);
					map.put("token", token);
					// LogoutHandler handles the outcome; nothing local is cleared until the server
					// answers with ret 0.
					HttpUtil.post(context, ActionURL.LOGOUT, map, new LogoutHandler(), "请稍后...");
				}
				return true;
			}

			@Override
			public boolean doCancel() {
				confirmDialog.dismiss();
				return false;
			}
		});
	}

	/**
	 * An inner class, so it reads onLogoutCallBack, context and getActivity() from the enclosing
	 * fragment when the response arrives.
	 */
	private class LogoutHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			String message = object.optString("message");
			// The server's message is shown on every successful response, including ret 0, before
			// the switch runs.
			BaseActivity.showInfoToast(message);
			switch (ret) {
				case 0:
					// App-level state is cleared before the chat logout and before the login
					// screen starts. The chat logout result is not awaited, and its callbacks do
					// nothing.
					MyApplication.removeAll();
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
					if (onLogoutCallBack != null) {
						onLogoutCallBack.onLogoutSuccess();
					}
					// NEW_TASK together with CLEAR_TASK removes the existing task's activities, so
					// Back from the login screen does not return here.
					context.startActivity(
							new Intent(context, LoginActivity.class)
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
					// Null check because the fragment may already be detached when the response
					// arrives.
					if (getActivity() != null) {
						getActivity().finish();
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			// Shows the generic failure toast only when HttpUtil has not already shown one for
			// this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				BaseActivity.showErrorToast("退出失败");
			}
		}

	}

	/**
	 * Toasts the content text of the first Version in a ret 0 response and ignores every other ret
	 * value.
	 */
	private class CheckVersionHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			switch (ret) {
				case 0:

					Gson gson = new Gson();
					List<Version> versions = gson.fromJson(object.optString("result"),
							new TypeToken<List<Version>>() {}.getType());
					if (versions != null && versions.size() > 0) {
						Version version = versions.get(0);
						BaseActivity.showInfoToast(version.getContent());
					}

					break;
			}
		}
	}

	/**
	 * 退出
	 */
	public interface OnLogoutCallBack {
		/**
		 * Called after a successful server logout, before the login screen is started.
		 */
		void onLogoutSuccess();
	}

}
