/*
 * Takes a mobile number, checks that it is filled in and passes PhoneUtil.checkMobile, then posts
 * it with the current user's id and token to CHECK_VEHICLE. On ret 0 it opens AddVehicleActivity
 * with the first VehicleInfo returned, or null, along with the number. A null vehicle makes that
 * screen register a new one, and a non-null vehicle makes it add the existing one.
 */
package com.norvario.wbj.activity.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.bean.VehicleInfo;
import com.norvario.wbj.utils.PhoneUtil;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 检查账户页面
 *
 */
public class CheckVehicleActivity extends BaseActivity {

    @ViewInject(R.id.edt_mobile)
    private EditText mobileEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_vehicle);

        ViewUtils.inject(this);
        setImmersiveBar();
    }

    @OnClick(R.id.btn_next)
    public void nextOnClick(View v) {

        String mobile = mobileEdt.getText().toString();
        // The empty check runs first, so PhoneUtil.checkMobile only ever sees a non-empty string.
        if (TextUtils.isEmpty(mobile)) {
            showInfoToast("请填写手机号");
        } else if (!PhoneUtil.checkMobile(mobile)) {
            showInfoToast("请输入有效的手机号码");
        } else {
            // With no current user, the button does nothing and gives no feedback.
            User user = MyApplication.getInstance().getUser_2();
            if (user != null) {
                String token = user.getToken();
                String userId = user.getUser_id();
                HashMap<String, Object> requestMap = new HashMap<String, Object>();

                requestMap.put("userId", userId);
                requestMap.put("mobile", mobile);
                requestMap.put("token", token);

                HttpUtil.post(mContext, ActionURL.CHECK_VEHICLE, requestMap, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) throws Exception {

                        YYResponseData responseData = YYResponseData.parseJsonString(content);

                        // On any other ret nothing is shown and the screen stays as it is.
                        if (responseData.getRet() == 0) {
                            List<VehicleInfo> vehicleInfoList = responseData.parseData("result", new TypeToken<List<VehicleInfo>>() {
                            });

                            VehicleInfo vehicleInfo = null;
                            // Only the first match is used; a null or empty result passes a null
                            // vehicleInfo, which puts AddVehicleActivity in register mode.
                            if (vehicleInfoList != null && vehicleInfoList.size() > 0) {
                                vehicleInfo = vehicleInfoList.get(0);
                            }

                            // The validated number goes along too, so register mode can prefill
                            // it.
                            startActivity(new Intent(mContext, AddVehicleActivity.class)
                                    .putExtra("vehicleInfo", vehicleInfo)
                                    .putExtra("mobile", mobile));
                        }
                    }
                }, "");
            }
        }

    }
}
