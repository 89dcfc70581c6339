/*
 * Edits the company profile text. onResume fills the field from the Company cached in
 * MyApplication, and saving posts the text together with the user's ids and token. On success the
 * cached Company takes the new text, MyescortActivity is started and this screen finishes.
 */
package com.norvario.wbj.activity.myescort;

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
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 编辑企业简介
 */

public class ProfileActivity extends BaseActivity {

    @ViewInject(R.id.company_profile_edt)
    private EditText profileEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_profile);
        ViewUtils.inject(this);
        setImmersiveBar();
    }

    /**
     * Runs on every resume, so the field is refilled from the cache each time. An empty cached
     * profile leaves the field as it is.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Company company = MyApplication.getInstance().getCompany();
        if (!TextUtils.isEmpty(company.getProfile())) {
            profileEdt.setText(company.getProfile());
        }

    }

    @OnClick(R.id.profile_save)
    public void completeOnClick(View view) {
        // Empty text stops here with a toast before anything is sent. Without a user, nothing is
        // sent and no message appears.
        User user = MyApplication.getInstance().getUser_2();
        String profile = profileEdt.getText().toString();
        if (TextUtils.isEmpty(profile)) {
            showInfoToast("请填写企业简介");
            return;
        }

        if (user != null) {
            String userId = user.getUser_id();
            String companyId = user.getCompany_id();
            String token = user.getToken();
            HashMap<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("userId", userId);
            paramMap.put("companyId", companyId);
            paramMap.put("token", token);
            paramMap.put("profile", profile);

            HttpUtil.postBodyParam(mContext, ActionURL.ADDCOMPANY, paramMap, new CompleteHandler());
        }
    }

    private class CompleteHandler extends HttpResponseHandler {


        @Override
        public void onSuccess(String content) throws Exception {
            // On ret 0 the text is read again from the field at response time rather than taken
            // from the request. Any other ret shows the server's message.
            JSONObject object = new JSONObject(content);
            int ret = object.optInt("ret");
            String message = object.optString("message");
            switch (ret) {
                case 0:
                    showSuccessToast(message);
                    String profile = profileEdt.getText().toString();

                    Company company = MyApplication.getInstance().getCompany();
                    company.setProfile(profile);
                    MyApplication.getInstance().setCompany(company);

                    startActivity(new Intent(mContext, MyescortActivity.class));
                    finish();

                    break;
                default:
                    showInfoToast(message);
            }

        }

        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
            // Shows a toast only when HttpUtil has not already shown one for this error, so the
            // user never sees two.
            if (!HttpUtil.hasShowErrorToast(error)) {
                showErrorToast("网络异常");
            }

        }
    }
}
