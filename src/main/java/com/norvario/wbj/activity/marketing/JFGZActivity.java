/*
 * Loads the company's points rules into five inputs and toggles them between read-only and
 * editable through the title bar action. On create, the inputs are locked and the rule is fetched;
 * the first result is kept in ruleInfo and its values are written to the fields. Pressing the
 * action while editing hides the keyboard, posts the field values with the stored rule id, and
 * relocks the inputs. Pressing it while viewing unlocks them. One request builder serves both the
 * fetch and the update.
 */
package com.norvario.wbj.activity.marketing;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.JFRuleInfo;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 积分规则
 */
public class JFGZActivity extends BaseActivity {

	@ViewInject(R.id.title_sure_tv)
	TextView saveTv;
	@ViewInject(R.id.activity_title)
	TextView titlteTv;
	@ViewInject(R.id.input_jifen_edt)
	EditText inputJFEdt;
	@ViewInject(R.id.input_money_edt)
	EditText inputJEEdt;
	@ViewInject(R.id.sign_in_edt)
	EditText inputMTJDZSEdt;
	@ViewInject(R.id.one_member_jifen_edt)
	EditText inputOneEdt;
	@ViewInject(R.id.two_member_jifen_edt)
	EditText inputTwoEdt;
	@ViewInject(R.id.three_member_jifen_edt)
	EditText inputThreeEdt;
	/**
	 * True while the inputs are editable and the action shows the save label.
	 */
	private boolean editStatus = false;
	private User user;
	/**
	 * Holds the rule from the last successful fetch; its id is required to build the update body.
	 */
	private JFRuleInfo ruleInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jfgz);
		ViewUtils.inject(this);
		setImmersiveBar();
		init();
		getPointsRule();
	}

	private void init() {
		saveTv.setText("编辑");
		titlteTv.setText("积分规则");
		saveTv.setVisibility(View.VISIBLE);
		user = MyApplication.getInstance().getUser_2();
		changeEditText(editStatus);
	}

	/**
	 * Sets both focus flags together. With both false, the fields cannot be focused or typed into;
	 * with both true, touching a field gives it focus.
	 */
	private void changeEditText(boolean status) {
		inputMTJDZSEdt.setFocusableInTouchMode(status);
		inputJFEdt.setFocusableInTouchMode(status);
		inputOneEdt.setFocusableInTouchMode(status);
		inputTwoEdt.setFocusableInTouchMode(status);
		inputThreeEdt.setFocusableInTouchMode(status);

		inputMTJDZSEdt.setFocusable(status);
		inputJFEdt.setFocusable(status);
		inputOneEdt.setFocusable(status);
		inputTwoEdt.setFocusable(status);
		inputThreeEdt.setFocusable(status);
	}

	/**
	 * An update is allowed only when all five rule fields are non-empty.
	 */
	private boolean checkFullInfo() {
		return !TextUtils.isEmpty(inputMTJDZSEdt.getText()) && !TextUtils.isEmpty(inputJFEdt.getText())
				&& !TextUtils.isEmpty(inputOneEdt.getText()) && !TextUtils.isEmpty(inputTwoEdt.getText())
				&& !TextUtils.isEmpty(inputThreeEdt.getText());
	}

	private void getPointsRule() {
		HashMap<String, Object> hashMap = reHttpHashMap(1);
		HttpUtil.post(this, ActionURL.GET_POINTS_RULE, hashMap, new HttpResponseHandler() {

			@Override
			public void onSuccess(String response) throws Exception {
				YYResponseData responseData = YYResponseData.parseJsonString(response);
				// A non-zero ret shows the server message and leaves the fields and ruleInfo
				// unchanged.
				if (responseData.getRet() == 0) {
					List<JFRuleInfo> result = responseData.parseData("result", new TypeToken<List<JFRuleInfo>>() {
					});
					JFRuleInfo pointsRuleInfo = result.get(0);
					ruleInfo = pointsRuleInfo;
					// Numbers are written as text; for example, a sign-in value of 5 shows "5".
					inputMTJDZSEdt.setText(String.valueOf(pointsRuleInfo.getPoints_sign()));
					inputJFEdt.setText(String.valueOf(pointsRuleInfo.getPoints_exchange()));
					inputOneEdt.setText(String.valueOf(pointsRuleInfo.getPoints_share_lv1()));
					inputTwoEdt.setText(String.valueOf(pointsRuleInfo.getPoints_share_lv2()));
					inputThreeEdt.setText(String.valueOf(pointsRuleInfo.getPoints_share_lv3()));
				} else {
					showInfoToast(responseData.getMessage());
				}
			}
		}, "正在获取...");
	}

	private void updataPointsRule() {
		// Without a loaded rule there is no id to update, so a fetch is retried instead and the
		// current edits are not sent.
		if (ruleInfo == null) {
			getPointsRule();
			return;
		}
		if (checkFullInfo()) {
			HashMap<String, Object> hashMap = reHttpHashMap(2);
			HttpUtil.post(this, ActionURL.UPDATA_POINTS_RULE, hashMap, new HttpResponseHandler() {

				@Override
				public void onSuccess(String response) throws Exception {
					YYResponseData responseData = YYResponseData.parseJsonString(response);
					if (responseData.getRet() == 0) {
						showSuccessToast("修改成功");
					}
				}
			});
		} else {
			showInfoToast("请填写完整内容");
		}
	}

	/**
	 * Type 2 adds the rule id and the five field values as strings. Every type carries companyId,
	 * userId and token.
	 */
	private HashMap<String, Object> reHttpHashMap(int type) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		if (type == 2) {
			hashMap.put("pointsRuleId", ruleInfo.getPoints_rule_id());
			hashMap.put("companyId", user.getCompany_id());
			hashMap.put("pointsSign", inputMTJDZSEdt.getText().toString());
			hashMap.put("pointsExchange", inputJFEdt.getText().toString());
			hashMap.put("pointsShareLv1", inputOneEdt.getText().toString());
			hashMap.put("pointsShareLv2", inputTwoEdt.getText().toString());
			hashMap.put("pointsShareLv3", inputThreeEdt.getText().toString());
		}
		hashMap.put("companyId", user.getCompany_id());
		hashMap.put("userId", user.getUser_id());
		hashMap.put("token", user.getToken());
		return hashMap;
	}

	@OnClick(R.id.title_sure_tv)
	private void editOrSave(View v) {
		// The save branch runs with the state from before the toggle. The request is async, so the
		// inputs relock and the label returns to edit whether the update succeeds, fails, or is
		// refused for empty fields.
		if (editStatus) {
			hideKeyboard();
			updataPointsRule();
			changeEditText(!editStatus);
		}
		// Flips the mode: true becomes false after a save, and false becomes true to start
		// editing.
		editStatus = editStatus ? false : true;
		saveTv.setText(editStatus ? "保存" : "编辑");
		changeEditText(editStatus);
	}

	private void hideKeyboard() {
		// Hides the keyboard only when a view holds focus, because that view's window token is
		// needed for the call.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
