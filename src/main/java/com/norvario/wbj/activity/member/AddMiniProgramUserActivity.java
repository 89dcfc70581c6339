/*
 * Collects an ID card number, name, phone and a password typed twice for a new mini-program user,
 * checks them on the device, then posts them with the logged-in user's company id and token to the
 * add endpoint. Tapping the add button runs addUser, and LoginHandler reads the reply, closing the
 * screen on success or showing the server's message otherwise.
 */
package com.norvario.wbj.activity.member;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.ResponeHandler;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.StringUtils;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;

public class AddMiniProgramUserActivity extends BaseActivity {

    @ViewInject(R.id.et_id_card)
    EditText mEtIdCard;
    @ViewInject(R.id.et_name)
    EditText mEtName;
    @ViewInject(R.id.et_phone)
    EditText mEtPhone;
    @ViewInject(R.id.et_pass1)
    EditText mEtPass1;
    @ViewInject(R.id.et_pass2)
    EditText mEtPass2;

    @ViewInject(R.id.activity_title)
    TextView titleTv;

    @ViewInject(R.id.title_right_tv02)
    TextView titleRightTv;
    @ViewInject(R.id.title_right_ibtn01)
    ImageButton titleRightIBtn;

    @ViewInject(R.id.title_sure_tv)
    TextView title_sureTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_mini_program_user);
        ViewUtils.inject(this);
        setImmersiveBar();
        initView();
    }

    private void initView() {
        titleTv.setText("添加用戶");
    }

    @OnClick(R.id.btn_add)
    public void add(View view) {
        addUser();
    }

    /**
     * Fields are checked in a fixed order (ID card, name, phone, password, match), and only the
     * first failing check shows a toast. Nothing is sent until all pass.
     */
    private void addUser() {
        String idCard = mEtIdCard.getText().toString();
        String userName = mEtName.getText().toString();
        String phone = mEtPhone.getText().toString();
        String pass = mEtPass1.getText().toString();
        String pass2 = mEtPass2.getText().toString();
        if (StringUtils.isEmpty(idCard)) {
            showErrorToast("请输入身份证");
            return;
        }
        if (StringUtils.isEmpty(userName)) {
            showErrorToast("请输入名字");
            return;
        }
        if (StringUtils.isEmpty(phone)) {
            showErrorToast("请输入手机号");
            return;
        }
        if (StringUtils.isEmpty(pass)) {
            showErrorToast("请输入密码");
            return;
        }
        // By this point pass is non-empty, so an empty confirmation field also fails here and
        // shows the mismatch message.
        if (!pass.equals(pass2)) {
            showErrorToast("两次密码不一致");
            return;
        }
        HashMap<String, Object> entity = new HashMap<>();
        // Company id and token come from the stored logged-in user, not from the form, so the new
        // user is created under the current user's company.
        User user = MyApplication.getInstance().getUser_2();
        entity.put("companyId", user.getCompany_id());
        entity.put("token", user.getToken());
        entity.put("userName", userName);
        entity.put("mobile", phone);
        entity.put("idCard", idCard);
        entity.put("password", pass);
        HttpUtil.post(this, ActionURL.MINIPROGRAM_ADD, entity,new LoginHandler());
    }

    private class LoginHandler extends HttpResponseHandler {
        @Override
        public void onSuccess(String content) throws Exception {
            ResponeHandler responeHandler = JsonUtil.fromJson(content, ResponeHandler.class);
            int ret = responeHandler.getRet();
            // A ret of 0 is success and closes this screen, returning to the member list. Any
            // other code keeps the form open with its contents and shows the server's message.
            if(ret == 0){
                showSuccessToast("添加成功");
                finish();
            }else{
                showErrorToast(responeHandler.getMessage());
            }
        }
    }
}
