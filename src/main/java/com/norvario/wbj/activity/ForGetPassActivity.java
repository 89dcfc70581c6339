/*
 * Handles the reset-password flow: the user enters a phone number, requests an SMS code, then
 * submits the code with the new password twice. A text watcher keeps the `phone` field in step
 * with the phone box and enables the code button only at 11 characters. A successful code request
 * stores the server's `uuid` and starts a 60-second countdown. The countdown runs on a `Timer`
 * thread that only posts numbers to `handler`, which updates the views on the main thread. On
 * submit, `verify` refreshes and checks the form fields, and the request carries them with the
 * stored `uuid`; `UpdateHandler` closes the screen when the server returns `ret` 0.
 */
package com.norvario.wbj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.utils.PhoneUtil;
import com.norvario.wbj.utils.StringUtils;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 重置密码界面
 */
public class ForGetPassActivity extends BaseActivity {
    @ViewInject(R.id.phone_edt)
    EditText phoneEdt;
    @ViewInject(R.id.pass_edt)
    EditText passEdt;
    @ViewInject(R.id.new_pass_edt)
    EditText newPassEdt;
    @ViewInject(R.id.verification_code_edt)
    EditText verificationCodeEdt;
    @ViewInject(R.id.get_code_txt)
    TextView getCodeTxt;
    @ViewInject(R.id.count_txt)
    TextView countTxt;
    /**
     * Set only by a code request that returns ret 0, and sent with the reset request; it stays
     * null until such a request succeeds.
     */
    private String uuid;
    private String strPwd;
    private String newStrPwd;
    private String code;
    /**
     * Updated by the text watcher on every edit rather than read at click time; both `verify` and
     * the code request use this copy.
     */
    private String phone;
    /**
     * A new `Timer` is created for each countdown and is cancelled by `handler` when the count
     * reaches zero.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        ViewUtils.inject(this);
        initView();
        setImmersiveBar();
    }

    private void initView() {
        phoneEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rereads the whole field on every edit, so `phone` always mirrors the current
                // text.
                phone = phoneEdt.getText().toString();
                if(phone.length()==11){
                    getCodeTxt.setEnabled(true);
                }else {
                    getCodeTxt.setEnabled(false);

                    // The `contains` check matches "+86" anywhere, but `substring(3)` always drops
                    // the first three characters. For example, "+86" followed by 11 digits (14
                    // characters) becomes the 11 digits. `setText` fires this watcher again, which
                    // then sees length 11 and enables the button.
                    if(phone.contains("+86")){
                        phone = phone.substring(3);
                        phoneEdt.setText(phone);

                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Reads the two password fields and the code, then checks in order: phone present, phone
     * valid, code present, both passwords present, passwords equal, and length at most 20. The
     * first failed check shows a toast and returns false.
     */
    public boolean verify() {
        strPwd = passEdt.getText().toString().trim();
        newStrPwd = newPassEdt.getText().toString().trim();
        code = verificationCodeEdt.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            showInfoToast("手机号码不能为空");
            return false;
        }
        if (!PhoneUtil.checkMobile(phone)) {
            showInfoToast("请输入有效的手机号码");
            return false;
        }
        if (TextUtils.isEmpty(code)) {
            showInfoToast("验证码不能为空");
            return false;
        }

        if (TextUtils.isEmpty(strPwd)) {
            showInfoToast("密码不能为空");
            return false;
        }
        if (TextUtils.isEmpty(newStrPwd)) {
            showInfoToast("新密码不能为空");
            return false;
        }

        if (!newStrPwd.equals(strPwd)) {
            showInfoToast("两次输入密码不一样");
            return false;
        }

        // Runs after the equality check, so testing `strPwd` alone covers both fields; for
        // example, 21 characters fails.
        if (strPwd.length() > 20) {
            showInfoToast("密码长度最大长度是20个字符");
            return false;
        }
        return true;
    }

    @OnClick(R.id.submit_btn)
    public void submitOnClick(View view) {
        // Sends the values `verify` has just refreshed, together with the `uuid` from the last
        // successful code request.
        if (verify()) {
            final HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("mobile", phone);
            requestMap.put("password", strPwd);
            requestMap.put("passwords", newStrPwd);
            requestMap.put("verifyCode", code);
            requestMap.put("uuid", uuid);
            HttpUtil.post(mContext, ActionURL.UPDATEPASS, requestMap, new UpdateHandler(), "修改中...");
        }
    }

    @OnClick(R.id.get_code_txt)
    public void getCodeTxtOnClick(View view) {
        // Uses `StringUtils.isMobile` here, while `verify` uses `PhoneUtil.checkMobile`; if the
        // check fails, no request is sent.
        if (StringUtils.isMobile(phone) && !TextUtils.isEmpty(phone)) {
            final HashMap<String, Object> requestMap = new HashMap<>();
            requestMap.put("mobile", phone);
            HttpUtil.get(this, ActionURL.SENGCODE1, requestMap, new SendPhoneHandler(), "正在发送...");
        } else {
            showErrorToast("手机号码输入错误");
        }
    }


    /**
     * Shows the server message as a success toast whatever `ret` is. Only ret 0 stores the
     * returned `uuid` and starts the countdown; any other value leaves the code button visible for
     * another try.
     */
    private class SendPhoneHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String responseStr) throws Exception {
            JSONObject responseObject = new JSONObject(responseStr);
            int ret = responseObject.optInt("ret");
            String message = responseObject.optString("message");
            BaseActivity.showSuccessToast(message);
            switch (ret) {
                case 0:
                    JSONObject jsonObject = responseObject.optJSONObject("result");
                    uuid = jsonObject.optString("uuid");
                    count();
                    break;
            }

        }

        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
            // The generic failure toast appears only when `HttpUtil.hasShowErrorToast` returns
            // false for this error.
            if (!HttpUtil.hasShowErrorToast(error)) {
                BaseActivity.showErrorToast("发送失败");
            }
        }
    }

    /**
     * Swaps the code button for the countdown text, then schedules a task that fires at once and
     * every 1000 ms after that.
     */
    public void count() {
        countTxt.setVisibility(View.VISIBLE);
        getCodeTxt.setVisibility(View.GONE);
        timer = new Timer();
        TimerTask task = new TimerTask() {
            // The counter lives inside the task, so each countdown restarts at 60. The task posts
            // 60, 59 and so on down to 0, which is 61 messages over about 60 seconds.
            int i = 60;

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = i--;
                handler.sendMessage(msg);
            }
        };
        timer.schedule(task, 0, 1000);

    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Any value of 0 or below ends the countdown. For example, 60 shows sixty seconds
            // left, while 0 restores the button with the re-request text.
            if (msg.what > 0) {
                // 更新倒计时文字
                countTxt.setText(msg.what+"秒后重发");
            } else {
                // 倒计时结束，重新显示获取按钮，取消计时器
                countTxt.setVisibility(View.GONE);
                getCodeTxt.setText("重新获取");
                getCodeTxt.setVisibility(View.VISIBLE);
                // Stops the task. A cancelled `Timer` cannot be scheduled again, which is why
                // `count` builds a new one each time.
                timer.cancel();
            }
        }

    };

    /**
     * On ret 0, shows the message as a success toast and finishes this screen. Any other ret shows
     * it as an info toast and keeps the form open for correction.
     */
    private class UpdateHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String responseStr) throws Exception {
            JSONObject responseObject = new JSONObject(responseStr);
            int ret = responseObject.optInt("ret");
            String message = responseObject.optString("message");
            switch (ret) {
                case 0:
                    BaseActivity.showSuccessToast(message);
                    finish();
                    break;
                default:
                    BaseActivity.showInfoToast(message);
                    break;
            }

        }

        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
            if (!HttpUtil.hasShowErrorToast(error)) {
                BaseActivity.showErrorToast("修改失败");
            }
        }
    }


}
