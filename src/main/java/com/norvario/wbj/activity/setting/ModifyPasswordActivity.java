/*
 * Changes the logged-in user's password. The old, new and confirmation entries are checked
 * locally, then posted with the user id and token. When the server answers ret 0, everything
 * MyApplication tracks is cleared through removeAll, the login screen opens and this screen
 * closes, so the user must sign in again.
 */
package com.norvario.wbj.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.activity.LoginActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity {

    @ViewInject(R.id.old_pwd_edt)
    EditText oldPwdEdt;
    @ViewInject(R.id.new_pwd_edt)
    EditText newPwdEdt;
    @ViewInject(R.id.confirm_pwd_edt)
    EditText confirmPwdEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_password);
        ViewUtils.inject(this);
        setImmersiveBar();
    }

    @OnClick(R.id.modify_pwd_btn)
    public void ModifyMobileBtnOnClick(View view) {
        User user = MyApplication.getInstance().getUser_2();
        String oldPwd = oldPwdEdt.getText().toString().trim();
        String newPwd = newPwdEdt.getText().toString().trim();
        String confirmPwd = confirmPwdEdt.getText().toString().trim();
        // Only the first failing check shows a toast. The mismatch check runs before the
        // empty-confirmation check, so a filled new password with an empty confirmation is
        // reported as a mismatch. When all checks pass but no user is cached, nothing is sent and
        // no toast appears.
        if (TextUtils.isEmpty(oldPwd)) {
            showInfoToast("请填写旧密码");
        } else if (newPwd.equals(oldPwd)) {
            showInfoToast("新旧密码不能相同");
        }else if (TextUtils.isEmpty(newPwd)) {
            showInfoToast("请填写新密码");
        } else if (!newPwd.equals(confirmPwd)) {
            showInfoToast("两次填写密码不一致");
        } else if (TextUtils.isEmpty(confirmPwd)) {
            showInfoToast("请填写确认密码");
        } else if(user != null){
            HashMap<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("password", oldPwd);
            // The new password goes under "passwords" and the confirmation under "passwordst",
            // next to the old one under "password".
            paramMap.put("passwords", newPwd);
            paramMap.put("passwordst", confirmPwd);
            paramMap.put("userId", user.getUser_id());
            paramMap.put("token", user.getToken());
            HttpUtil.post(mContext, ActionURL.UPDATEPWD, paramMap, new ModifyPwdHandler(), "请稍后...");
        }

    }

    private class ModifyPwdHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            int ret = object.optInt("ret");
            String message = object.optString("message");
            // The server's message is shown for every ret value; only ret 0 leads on to logging
            // out.
            showInfoToast(message);
            switch (ret) {
                case 0: {
                    // MyApplication state is cleared before the login screen starts, and this
                    // screen finishes after that so it is not left on the back stack.
                    MyApplication.removeAll();
                    startActivity(new Intent(mContext, LoginActivity.class));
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
}
