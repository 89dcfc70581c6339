/*
 * Runs the company registration screen. Typing a phone number enables the "get code" link at
 * exactly 11 characters and strips a +86 prefix. Tapping the link posts the number. When the reply
 * has ret 0, the returned uuid is stored and a 60-second countdown starts, run by a Timer that
 * posts ticks to a main-thread Handler. Submit runs verify, then posts mobile, password, company
 * name, an optional referee, the code and the uuid; a ret of 0 closes the screen. phone is filled
 * by the text watcher and uuid by the send-code reply, and both are read later by the click
 * handlers.
 */
package com.norvario.wbj.activity;

import android.content.Intent;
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

public class RegisterActivity extends BaseActivity {
    @ViewInject(R.id.count_txt)
    TextView countTxt;
    @ViewInject(R.id.get_code_txt)
    TextView getCodeTxt;
    @ViewInject(R.id.phone_edt)
    EditText phoneEdt;
    @ViewInject(R.id.pass_edt)
    EditText passEdt;
    @ViewInject(R.id.new_pass_edt)
    EditText newPassEdt;
    @ViewInject(R.id.company_name_edt)
    EditText nameEdt;
    @ViewInject(R.id.verification_code_edt)
    EditText verificationCodeEdt;
    @ViewInject(R.id.referee_edt)
    EditText refereeEdt;
    /**
     * Kept current by the phone text watcher rather than read at submit time; it stays null if the
     * field was never edited.
     */
    private String phone;
    private String strPwd;
    private String newStrPwd;
    private String code;
    private String companyName;
    private String referee;
    /**
     * Token returned by the send-code request and sent back with registration. It is null if no
     * code was successfully requested.
     */
    private String uuid;

    /**
     * Created by count and cancelled by the handler when the countdown reaches 0.
     */
    private Timer timer;

    /**
     * The Handler is created with the activity on the main thread, so its handleMessage runs
     * there. This lets the Timer's background thread update the views only through messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what holds the seconds left. Values from 60 down to 1 update the label; 0 brings
            // back the link as "重新获取" and stops the timer.
            if (msg.what > 0) {
                countTxt.setText(msg.what + "秒后重发");
            } else {
                countTxt.setVisibility(View.GONE);
                getCodeTxt.setText("重新获取");
                getCodeTxt.setVisibility(View.VISIBLE);
                timer.cancel();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ViewUtils.inject(this);
        initView();
        setImmersiveBar();
    }

    private void initView() {
        phoneEdt.addTextChangedListener(new TextWatcher() { // 为手机号输入框添加文本改变的监听事件
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phone = phoneEdt.getText().toString();
                // Only the length is checked here; the number's format is checked later by verify
                // and getCodeTxtOnClick.
                if (phone.length() == 11) {
                    getCodeTxt.setEnabled(true);
                } else {
                    getCodeTxt.setEnabled(false);
                    // For "+86" followed by 11 digits (14 characters), the first three characters
                    // are dropped. setText then re-enters this watcher, which now sees 11
                    // characters and enables the link.
                    if (phone.contains("+86")) {
                        phone = phone.substring(3);
                        phoneEdt.setText(phone);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Reads the remaining fields into members and checks them in a fixed order. Only the first
     * failing rule is toasted, and true is returned only when every rule passes. Passwords must
     * match and may be at most 20 characters; no minimum is enforced.
     */
    public boolean verify() {
        boolean flag = false;

        strPwd = passEdt.getText().toString().trim();
        newStrPwd = newPassEdt.getText().toString().trim();
        code = verificationCodeEdt.getText().toString().trim();
        companyName = nameEdt.getText().toString().trim();
        referee = refereeEdt.getText().toString().trim();
        // TextUtils.isEmpty treats the null phone of an untouched field as empty.
        if (TextUtils.isEmpty(phone)) {
            showInfoToast("手机号码不能为空");
        } else if (!PhoneUtil.checkMobile(phone)) {
            showInfoToast("请输入有效的手机号码");
        } else if (TextUtils.isEmpty(companyName)) {
            showInfoToast("公司名不能为空");
        } else if (TextUtils.isEmpty(code)) {
            showInfoToast("验证码不能为空");
        } else if (TextUtils.isEmpty(strPwd)) {
            showInfoToast("密码不能为空");
        } else if (TextUtils.isEmpty(newStrPwd)) {
            showInfoToast("新密码不能为空");
        } else if (!newStrPwd.equals(strPwd)) {
            showInfoToast("两次输入密码不一样");
        } else if (strPwd.length() > 20) {
            showInfoToast("密码长度最大长度是20个字符");
        } else {
            flag = true;
        }
        return flag;
    }

    @OnClick(R.id.submit_btn)
    public void submitOnClick(View view) {
        if (verify()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("mobile", phone);
            map.put("password", strPwd);
            map.put("companyName", companyName);
            // An empty referee is left out of the request entirely instead of being sent as "".
            if (referee == null || "".equals(referee)) {

            } else {
                map.put("referee", referee);
            }
            map.put("verifyCode", code);
            map.put("uuid", uuid);
            HttpUtil.post(mContext, ActionURL.REISTER, map, new ReisterHandler(), "注册中...");

        }

    }

    @OnClick({R.id.get_code_txt})
    public void getCodeTxtOnClick(View view) {
        // The number must pass StringUtils.isMobile before any code is requested.
        if (!StringUtils.isMobile(phone) || TextUtils.isEmpty(phone)) {
            showInfoToast("手机号码输入错误");
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("mobile", phone);
            HttpUtil.post(this, ActionURL.SENGCODE, map, new SendPhoneHandler(), "正在发送");
        }
    }

    /**
     * Called only after the server accepts the send-code request. The task first runs immediately
     * and then every 1000 ms. Its counter starts at 60 and posts its value before decrementing, so
     * 61 messages (60 down to 0) arrive over about a minute, and the last one cancels the timer.
     */
    public void count() {
        countTxt.setVisibility(View.VISIBLE);
        getCodeTxt.setVisibility(View.GONE);
        timer = new Timer();
        TimerTask task = new TimerTask() {
            int i = 60;

            @Override
            public void run() {
                Message message = new Message();
                message.what = i--;
                handler.sendMessage(message);
            }
        };
        timer.schedule(task, 0, 1000);
    }

    @OnClick(R.id.login_txt)
    private void linkLogin(View view) {
        // Login is opened on top; this screen is not finished.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * 注册
     */
    private class ReisterHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String result) throws Exception {

            JSONObject jsonObject = new JSONObject(result);
            int ret = jsonObject.optInt("ret");
            // The server's message is toasted on both branches, as success text or as the reason
            // for refusal.
            String MESSAGE = jsonObject.optString("message");
            switch (ret) {
                case 0:
                    showSuccessToast(MESSAGE);
                    // Finishing on success returns to whichever screen opened registration.
                    finish();
                    break;
                default:
                    showInfoToast(MESSAGE);
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
            // The generic "注册失败" toast appears only when HttpUtil.hasShowErrorToast returns false
            // for this error.
            if (!HttpUtil.hasShowErrorToast(error)) {
                showErrorToast("注册失败");
            }
        }
    }

    /**
     * 发送
     */
    private class SendPhoneHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String result) throws Exception {
            JSONObject jsonObject = new JSONObject(result);
            int ret = jsonObject.optInt("ret");
            String MESSAGE = jsonObject.optString("message");
            switch (ret) {
                case 0:
                    showSuccessToast(MESSAGE);
                    // This uuid pairs the sent code with the later registration request.
                    uuid = jsonObject.optString("result");
                    // The countdown starts only on ret 0; on any other reply the link stays
                    // visible so the user can retry.
                    count();
                    break;
                default:
                    showInfoToast(MESSAGE);
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
            if (!HttpUtil.hasShowErrorToast(error)) {
                showErrorToast("发送失败");
            }
        }
    }
}
