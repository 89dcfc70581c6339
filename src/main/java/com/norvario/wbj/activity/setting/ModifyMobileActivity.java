/*
 * Lets the logged-in user move their account to a new mobile number. Pressing the code button
 * sends the new number to the server; a successful reply stores the returned uuid and starts a
 * 60-second countdown that swaps the code button for a counter. Pressing confirm checks every
 * field, then posts the old and new numbers, password, stored uuid, entered code, user id and
 * token. When the server answers ret 0, the new number is written into the cached user and the
 * screen closes.
 */
package com.norvario.wbj.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.StringUtils;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ModifyMobileActivity extends BaseActivity {

    @ViewInject(R.id.new_mobile_edt)
    EditText newMobileEdt;
    @ViewInject(R.id.old_mobile_edt)
    EditText oldMobileEdt;
    @ViewInject(R.id.pwd_edt)
    EditText pwdEdt;
    @ViewInject(R.id.code_edt)
    EditText verificationCodeEdt;
    @ViewInject(R.id.get_code_btn)
    Button getCodeTxt;
    @ViewInject(R.id.count_btn)
    Button countTxt;

    /**
     * Filled only from the "result" of a code request that returned ret 0, and sent back with the
     * confirm request; it stays null until such a reply arrives.
     */
    private String uuid;
    private String newMobile;
    private String oldMobile;
    private String pwd;
    private String code;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_mobile);
        ViewUtils.inject(this);
        setImmersiveBar();
    }

    /**
     * Copies the trimmed text of all four inputs into the fields that the confirm request reads,
     * so it must run before the map is built. The checks run in order and only the first failure
     * shows a toast. Because the same-number check comes before the empty-new-number check, old
     * "a" with an empty new number passes the first test and fails on the second. Returns true
     * only when every check passes.
     */
    public boolean verify() {
        boolean flag = false;
        this.oldMobile = oldMobileEdt.getText().toString().trim();
        this.newMobile = newMobileEdt.getText().toString().trim();
        this.pwd = pwdEdt.getText().toString().trim();
        this.code = verificationCodeEdt.getText().toString().trim();
        if (TextUtils.isEmpty(oldMobile)) {
            showInfoToast("请填写旧手机号");
        } else if (newMobile.equals(oldMobile)) {
            showInfoToast("新旧手机号不能相同");
        }else if (TextUtils.isEmpty(newMobile)) {
            showInfoToast("请填写要绑定的手机号");
        } else if (TextUtils.isEmpty(pwd)) {
            showInfoToast("请填写密码");
        } else if (TextUtils.isEmpty(code)) {
            showInfoToast("验证码不能为空");
        } else {
            flag = true;
        }
        return flag;
    }

    @OnClick(R.id.confirm_btn)
    public void ModifyMobileBtnOnClick(View view) {
        User user = MyApplication.getInstance().getUser_2();
        // verify() runs first, so its toasts appear even when no user is cached. Without a user,
        // nothing is sent.
        if (verify() && user != null) {
            HashMap<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("mobile", oldMobile);
            paramMap.put("mobileNew", newMobile);
            paramMap.put("password", pwd);
            paramMap.put("uuid", uuid);
            paramMap.put("verifyCode", code);
            paramMap.put("userId", user.getUser_id());
            paramMap.put("token", user.getToken());
            HttpUtil.post(mContext, ActionURL.UPDATEMOBILE, paramMap, new ModifyMobileHandler(), "请稍后...");
        }
    }

    /**
     * 发送验证手机验证码
     */
    @OnClick(R.id.get_code_btn)
    public void getCodeTxtOnClick(View view) {
        // Only the new number is checked here, by StringUtils.isMobile; the old number and the
        // other fields are not needed to request a code.
        newMobile = newMobileEdt.getText().toString().trim();
        if (!TextUtils.isEmpty(newMobile) && StringUtils.isMobile(newMobile)) {
            HashMap<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("mobile", newMobile);
            HttpUtil.get(ModifyMobileActivity.this, ActionURL.SENGCODE2, requestMap, new SendPhoneHandler(), "正在发送...");
        } else {
            showInfoToast("手机号码输入错误");
        }
    }

    /**
     * The server's message is shown whatever ret is. Only ret 0 keeps the uuid and starts the
     * countdown; any other value leaves the code button usable.
     */
    private class SendPhoneHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            int ret = object.optInt("ret");
            String message = object.optString("message");
            showInfoToast(message);
            switch (ret) {
                case 0: {
                    uuid = object.optString("result");
                    count();
                    break;
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
            // The generic network toast is shown only when HttpUtil has not already shown one for
            // this error, which avoids two toasts.
            if (!HttpUtil.hasShowErrorToast(error)) {
                showErrorToast("网络异常");
            }
        }
    }

    private class ModifyMobileHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            int ret = object.optInt("ret");
            String message = object.optString("message");
            showInfoToast(message);
            switch (ret) {
                case 0: {
                    User user = MyApplication.getInstance().getUser_2();
                    // Reads the input's current text again instead of the newMobile field, then
                    // stores the whole user through setUser so later screens see the new number.
                    String newMobile = newMobileEdt.getText().toString().trim();
                    user.setMobile(newMobile);
                    MyApplication.getInstance().setUser(user);
                    finish();
                    break;
                }
            }
        }

        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
            if (!HttpUtil.hasShowErrorToast(error)) {
                showErrorToast("网络异常");
            }
        }
    }

    /**
     * The TimerTask runs on the Timer's own thread, so it only posts the remaining seconds to the
     * handler, and the views are changed on the main thread. With delay 0 and period 1000 ms the
     * task sends what = 60, 59, … 0, one value each second, starting at once.
     */
    public void count() {
        countTxt.setVisibility(View.VISIBLE);
        getCodeTxt.setVisibility(View.GONE);
        timer = new Timer();
        TimerTask task = new TimerTask() {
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

    /**
     * For values 60 down to 1 it shows the seconds left. The message with 0 arrives about 60
     * seconds after the start; it hides the counter, relabels the code button for a retry, shows
     * it again and cancels the timer so no further ticks follow.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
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
}
