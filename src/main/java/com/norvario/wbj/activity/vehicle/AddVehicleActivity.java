/*
 * A form for adding or registering a driver's vehicle, working in one of two modes. When a
 * VehicleInfo extra arrives, the fields are prefilled, the password row is hidden, and submitting
 * posts only the driver and vehicle ids to ADD_VEHICLE. Otherwise the password row is shown, and
 * submitting posts every form field plus the user id to REGISTER_VEHICLE. In both modes the car
 * type list is fetched from TODAYTYPE into a shared list, which the type dialog offers; picking an
 * entry sets typeId, which submission requires. A reply with ret 0 opens VehicleHomeActivity on
 * item 2.
 */
package com.norvario.wbj.activity.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.CradType;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.bean.VehicleInfo;
import com.norvario.wbj.dialog.CarTypeDialog;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 注册熟车页面
 *
 */
public class AddVehicleActivity extends BaseActivity {

    /** 传递标记 */
    public static String model = "model";

    /**
     * Filled by ViewUtils.inject in onCreate, so these views are null until that call has run.
     */
    @ViewInject(R.id.edt_mobile)
    private EditText mobileEdt;
    @ViewInject(R.id.edt_name)
    private EditText nameEdt;
    @ViewInject(R.id.edt_no)
    private EditText noEdt;
    @ViewInject(R.id.edt_length)
    private EditText lengthEdt;

    @ViewInject(R.id.edt_type)
    private TextView typeEdt;

    @ViewInject(R.id.register_btn)
    private Button addBtn;

    @ViewInject(R.id.password_rel)
    private RelativeLayout pwdRel;
    @ViewInject(R.id.password_line)
    private View pwdLine;

    /**
     * Non-null only when CheckVehicleActivity found an existing vehicle for the mobile number; it
     * selects the add branch everywhere in this class.
     */
    private VehicleInfo vInfo;

    /**
     * Stays null when the "mobile" extra is absent or empty; in register mode it prefills the
     * mobile field.
     */
    private String mobile;
    /**
     * Must be non-empty to submit; it comes from vInfo in add mode, or from the type dialog in
     * register mode.
     */
    private String typeId;
    /**
     * When null, neither the type list request nor submission sends anything.
     */
    private User user;

    /** 标记 */
    private int mModel;

    private String currentName;

    @ViewInject(R.id.title_tv)
    private TextView titleTv;

    @ViewInject(R.id.edt_password)
    private EditText passwordEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);

        // Views must be injected before initView, because initView writes to them straight away.
        ViewUtils.inject(this);
        setImmersiveBar();

        initView();
    }

    private void initView() {
        user = MyApplication.getInstance().getUser_2();

        vInfo = (VehicleInfo) getIntent().getSerializableExtra("vehicleInfo");
        // The emptiness check leaves mobile null rather than empty when the extra is missing.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("mobile"))) {
            mobile = getIntent().getStringExtra("mobile").toString();
        }

        // Defaults to 0 when the extra is absent; a value of 2 hides the submit button and stops
        // the type dialog from opening.
        mModel = getIntent().getIntExtra(model, 0);

        addBtn.setVisibility(mModel == 2 ? View.GONE : View.VISIBLE);

        // Add mode hides the password row, because the ADD_VEHICLE request carries no password.
        if (vInfo != null) {
            titleTv.setText("添加熟车");
            addBtn.setText("添加");
            pwdRel.setVisibility(View.GONE);
            pwdLine.setVisibility(View.GONE);

            mobileEdt.setText(vInfo.getMobile());
            nameEdt.setText(vInfo.getName());
            noEdt.setText(vInfo.getVehicle_number());
            lengthEdt.setText(String.valueOf(vInfo.getLength()));
            typeEdt.setText(vInfo.getMotorcycle_type_name());

            // Taking the type id from vInfo lets validation pass without opening the dialog, which
            // add mode never opens.
            typeId = vInfo.getMotorcycle_type_id();
            currentName = vInfo.getMotorcycle_type_name();
        } else {
            titleTv.setText("注册熟车");
            addBtn.setText("注册");
            pwdLine.setVisibility(View.VISIBLE);
            pwdRel.setVisibility(View.VISIBLE);

            mobileEdt.setText(mobile);
            // Only register mode enables these fields; add mode leaves them in whatever state the
            // layout gives them.
            noEdt.setEnabled(true);
            nameEdt.setEnabled(true);
            lengthEdt.setEnabled(true);
            passwordEdt.setEnabled(true);
        }

        // Runs in both modes, although only register mode can open the dialog that uses the list.
        getCarTypeList();
    }

    @OnClick(R.id.register_btn)
    public void modifyInfo(View v) {

        String pwt = passwordEdt.getText().toString();
        String mobileT = mobileEdt.getText().toString();
        String nameT = nameEdt.getText().toString();
        String noT = noEdt.getText().toString();
        String lengthT = lengthEdt.getText().toString();

        // Checks run in order and stop at the first empty field with a toast; the password is
        // required only in register mode (vInfo null).
        if (TextUtils.isEmpty(mobileT)) {
            showInfoToast("请填写手机号");
        } else if (TextUtils.isEmpty(pwt) && vInfo == null) {
            showInfoToast("请填写密码");
        } else if (TextUtils.isEmpty(typeId)) {
            showInfoToast("请选择车型");
        } else if (TextUtils.isEmpty(nameT)) {
            showInfoToast("请填写姓名");
        } else if (TextUtils.isEmpty(noT)) {
            showInfoToast("请填写车牌号");
        } else if (TextUtils.isEmpty(lengthT)) {
            showInfoToast("请填写车长");
        } else {
            // With no user, the click does nothing and shows no message.
            if (user != null) {
                String token = user.getToken();
                String user_id = user.getUser_id();
                HashMap<String, Object> requestMap = new HashMap<String, Object>();

                requestMap.put("companyId", user.getCompany_id());
                requestMap.put("token", token);

                String URL;
                // Add mode sends only the ids from vInfo plus company and token, so edits made to
                // the visible fields are not sent.
                if (vInfo != null) {
                    //添加熟车
                    requestMap.put("driverId", vInfo.getDriver_id());
                    requestMap.put("vehicleId", vInfo.getVehicle_id());

                    URL = ActionURL.ADD_VEHICLE;
                } else {
                    //注册熟车
                    requestMap.put("password", pwt);
                    requestMap.put("mobile", mobileT);
                    requestMap.put("name", nameT);
                    requestMap.put("vehicleNumber", noT);
                    requestMap.put("motorcycleTypeId", typeId);
                    requestMap.put("length", lengthT);
                    requestMap.put("userId", user_id);

                    URL = ActionURL.REGISTER_VEHICLE;
                }
                HttpUtil.post(mContext, URL, requestMap, new HttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) throws Exception {

                        YYResponseData responseData = YYResponseData.parseJsonString(content);
                        // The server message is shown whether or not the request succeeded.
                        showInfoToast(responseData.getMessage());

                        // Only ret 0 moves on; any other code leaves the user on this form.
                        if (responseData.getRet() == 0) {
                            // currentItem 2 picks which item VehicleHomeActivity opens on.
                            startActivity(new Intent(AddVehicleActivity.this, VehicleHomeActivity.class)
                                    .putExtra(VehicleHomeActivity.currentItem, 2));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        // Called when the request itself fails rather than when the server rejects
                        // it.
                        showErrorToast("请检查您的网络是否正常");
                    }
                }, "");
            }
        }

    }

    /**
     * Shared between getCarTypeList and the dialog; it is empty until TODAYTYPE answers, so a
     * dialog opened earlier gets an empty list.
     */
    private List<CradType> list = new ArrayList<CradType>();

    private void getCarTypeList() {
        // Reads the user again instead of relying on the field that initView has just set.
        user = MyApplication.getInstance().getUser_2();
        if (user != null) {
            HashMap<String, Object> requestMap = new HashMap<String, Object>();

            requestMap.put("userId", user.getUser_id());
            requestMap.put("token", user.getToken());

            HttpUtil.post(this, ActionURL.TODAYTYPE, requestMap, new HttpResponseHandler() {
                @Override
                public void onSuccess(String content) throws Exception {

                    YYResponseData responseData = YYResponseData.parseJsonString(content);
                    // On a non-zero ret the list keeps its earlier contents, and no failure
                    // handler is set for this request.
                    if (responseData.getRet() == 0) {
                        list.clear();
                        list.addAll(responseData.parseData("result", new TypeToken<List<CradType>>() {
                        }));
                    }
                }
            });
        }
    }

    @OnClick(R.id.edt_type)
    private void showTypeDialog(View v) {
        // Only register mode with mModel other than 2 may choose a type; in add mode the type
        // stays the one from vInfo.
        if (mModel != 2 && vInfo == null) {
            CarTypeDialog dialog = new CarTypeDialog(this, R.style.confirm_dialog);
            // Hands the dialog the list object itself rather than a copy made here.
            dialog.setDatas(list);
            dialog.setOnItemOnClickListener(new CarTypeDialog.OnItemOnClickListener() {

                @Override
                public void onCallBack(CradType cradType) {
                    // The picked type updates the label and the typeId that modifyInfo checks.
                    typeEdt.setText(cradType.getMotorcycle_type_name());
                    currentName = cradType.getMotorcycle_type_name();
                    typeId = cradType.getMotorcycle_type_id();
                }
            });
            dialog.show();
        }
    }
}
