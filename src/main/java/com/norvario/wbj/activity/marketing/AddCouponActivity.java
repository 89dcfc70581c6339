/*
 * Screen that creates a coupon or edits an existing one, chosen by whether the launching intent
 * carries a coupon id. All form state lives in one CouponDetailsInfo object: text watchers, date
 * pickers and two sub-screens write into it, and updataUI copies it back onto the views. In edit
 * mode the object is first fetched from the server and most fields are locked; in add mode it
 * starts empty and a preview button is shown. Saving checks the object and posts it, and the
 * deactivate button posts a status change; both return to YHQFFActivity on success.
 */
package com.norvario.wbj.activity.marketing;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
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
import com.norvario.wbj.bean.CouponDetailsInfo;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.DateUtils;
import com.norvario.wbj.utils.TimeSelector;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.Date;
import java.util.HashMap;

/**
 * @描述 优惠券设置页
 */
public class AddCouponActivity extends BaseActivity {
    /**
     * Intent extra key for the coupon id; when present, init switches to edit mode and loads that
     * coupon.
     */
    public final static String COUPON_ID = "COUPON_ID";
    @ViewInject(R.id.activity_title)
    TextView titleTv;
    @ViewInject(R.id.title_sure_tv)
    TextView browseTv;

    @ViewInject(R.id.yx_add_yhq_name_edt)
    EditText addYHQNameEdt;//名称
    @ViewInject(R.id.yx_add_yhq_faceValue_edt)
    EditText addYHQFaceValueEdt;//面值
    @ViewInject(R.id.yx_add_yhq_ffl_edt)
    EditText addFFLEdt;//发放量
    @ViewInject(R.id.yx_add_yhq_effect_time_tv)
    TextView addEffectTimeTv;//生效时间
    @ViewInject(R.id.yx_add_yhq_outTime_tv)
    TextView addOutTimeTv;//过期时间
    @ViewInject(R.id.yx_add_yhq_lqsz_tv)
    TextView addLQSZTv;//领取设置
    @ViewInject(R.id.yx_add_yhq_sysz_tv)
    TextView addSYSZTv;//使用设置
    @ViewInject(R.id.yx_add_yhq_sx_btn)
    Button sxBtn;//失效
    @ViewInject(R.id.yx_add_yhq__save_btn)
    Button saveBtn;//保存

    private int model = -1;//0：编辑模式，1：新增模式
    private String coupon_id;//优惠券ID

    /**
     * Epoch milliseconds of the chosen effective date, 0 until the effective-date picker sets it;
     * only that picker writes it, so a loaded coupon leaves it at 0. The expiry picker compares
     * against it.
     */
    private long effectTime = 0;//生效时间

    private User user;
    private CouponDetailsInfo detailsInfo;
    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_coupon);
        setImmersiveBar();
        ViewUtils.inject(this);
        init();
        // Listeners are attached after init, so text that updataUI sets later also passes through
        // them back into detailsInfo.
        addEditTextListener();
    }

    private void init() {
        // The user's id and token go with every request below, and the company id with the save
        // request.
        user = MyApplication.getInstance().getUser_2();
        resources = getResources();
        coupon_id = getIntent().getStringExtra(COUPON_ID);
        if (coupon_id != null) {
            model = 0;
            //编辑模式
            sxBtn.setVisibility(View.VISIBLE);
            titleTv.setText("编辑");
            //设置不可编辑
            addYHQNameEdt.setFocusableInTouchMode(false);
            addYHQFaceValueEdt.setFocusableInTouchMode(false);
            addEffectTimeTv.setEnabled(false);
            addOutTimeTv.setEnabled(false);
            addLQSZTv.setEnabled(false);
            // detailsInfo is replaced only when the response arrives; until then it is null in
            // edit mode, and the handlers that read it do nothing.
            getCouponDetails();
        } else {
            //新增模式
            titleTv.setText("添加");
            // In add mode detailsInfo exists from the start, so watchers, pickers and sub-screen
            // results can write into it at once.
            detailsInfo = new CouponDetailsInfo();
            model = 1;
            browseTv.setText("预览");
            browseTv.setVisibility(View.VISIBLE);
        }
    }

    //保存文本框输入
    private void saveEditing() {
        // Reads the form into detailsInfo. Empty numeric fields become -1, and a date label still
        // showing the placeholder "点击设置" becomes an empty string, so saveBtn's checks treat both
        // as unset.
        detailsInfo.setName(addYHQNameEdt.getText().toString());
        detailsInfo.setFace_value(TextUtils.isEmpty(addYHQFaceValueEdt.getText().toString()) ? -1 : Integer.parseInt(addYHQFaceValueEdt.getText().toString()));
        detailsInfo.setTotal_num(!TextUtils.isEmpty(addFFLEdt.getText().toString()) ? Integer.parseInt(addFFLEdt.getText().toString()) : -1);
        detailsInfo.setEffect_time1("点击设置".equals(addEffectTimeTv.getText().toString()) ? "" : addEffectTimeTv.getText().toString());
        detailsInfo.setExpire_time1("点击设置".equals(addOutTimeTv.getText().toString()) ? "" : addOutTimeTv.getText().toString());
    }

    //更新UI
    private void updataUI() {
        addYHQNameEdt.setText(detailsInfo.getName());
        // Only positive numbers are shown; 0 and the -1 unset value both leave the field blank.
        addYHQFaceValueEdt.setText(detailsInfo.getFace_value() > 0 ? String.valueOf(detailsInfo.getFace_value()) : "");
        addFFLEdt.setText(detailsInfo.getTotal_num() > 0 ? String.valueOf(detailsInfo.getTotal_num()) : "");
        addEffectTimeTv.setText(TextUtils.isEmpty(detailsInfo.getEffect_time1()) ? "" : detailsInfo.getEffect_time1());
        addOutTimeTv.setText(TextUtils.isEmpty(detailsInfo.getExpire_time1()) ? "" : detailsInfo.getExpire_time1());
        String effect_time = detailsInfo.getEffect_time1();
        // An empty date shows the grey placeholder "点击设置", the same text saveEditing and saveBtn
        // test for to detect an unset date.
        if (!TextUtils.isEmpty(effect_time)) {
            addEffectTimeTv.setText(effect_time);
            addEffectTimeTv.setTextColor(getResources().getColor(R.color.black));
        } else {
            addEffectTimeTv.setText("点击设置");
            addEffectTimeTv.setTextColor(getResources().getColor(R.color.gray));
        }
        String expire_time = detailsInfo.getExpire_time1();
        if (!TextUtils.isEmpty(expire_time)) {
            addOutTimeTv.setText(expire_time);
            addOutTimeTv.setTextColor(getResources().getColor(R.color.black));
        } else {
            addOutTimeTv.setText("点击设置");
            addOutTimeTv.setTextColor(getResources().getColor(R.color.gray));
        }
        // These labels only change to "已设置" when the value is set; nothing here resets them when
        // it is empty.
        if (!TextUtils.isEmpty(detailsInfo.getMember_level_id())) {
            addLQSZTv.setText("已设置");
            addLQSZTv.setTextColor(resources.getColor(R.color.black));
        }
        if (!TextUtils.isEmpty(detailsInfo.getInstructions())) {
            addSYSZTv.setText("已设置");
            addSYSZTv.setTextColor(resources.getColor(R.color.black));
        }
    }

    //查询优惠券信息
    private void getCouponDetails() {
        // Sends the coupon id with the user id and token; the reply arrives later through the
        // handler below.
        HashMap<String, Object> params = new HashMap<>();
        params.put("couponId", coupon_id);
        params.put("userId", user.getUser_id());
        params.put("token", user.getToken());
        HttpUtil.post(AddCouponActivity.this, ActionURL.GET_COUPON_INFO, params, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                YYResponseData responseData = YYResponseData.parseJsonString(content);
                // ret 0 marks success; the "result" object then replaces detailsInfo wholesale and
                // the views are refilled from it.
                if (responseData.getRet() == 0) {
                    detailsInfo = responseData.parseData("result", new TypeToken<CouponDetailsInfo>() {
                    });
                    updataUI();
                } else {
                    showInfoToast(responseData.getMessage());
                }
            }
        });
    }

    //打开优惠券详情页
    @OnClick(R.id.title_sure_tv)
    private void openBrowseAct(View v) {
        // Flushes the current text into detailsInfo first, so the preview shows what is typed now.
        saveEditing();
        Intent intent = new Intent(this, CouponDetailsActivity.class);
        intent.putExtra("COUPON_INDO", detailsInfo);
        startActivity(intent);
    }

    //生效时间
    @OnClick(R.id.yx_add_yhq_effect_time_tv)
    private void openTimeHelperEff(View v) {
        TimeSelector timeSelector = new TimeSelector(this, 2, new TimeSelector.Callback() {
            @Override
            public void onDateChanged(String dateString, Date date) {
                // Keeps the raw time for the expiry check, while the label and detailsInfo get the
                // date formatted by DateUtils.getDate.
                effectTime = date.getTime();
                addEffectTimeTv.setText(DateUtils.getDate(date));
                detailsInfo.setEffect_time1(DateUtils.getDate(date));
            }
        });
        timeSelector.show();
    }

    //过期时间
    @OnClick(R.id.yx_add_yhq_outTime_tv)
    private void openTimeHelperOut(View v) {
        TimeSelector timeSelector = new TimeSelector(this, 2, new TimeSelector.Callback() {
            @Override
            public void onDateChanged(String dateString, Date date) {
                // An expiry equal to or earlier than the effective time is refused and nothing is
                // stored; e.g. effective 1000 ms and expiry 1000 ms gives the toast. With no
                // effective date picked, effectTime is 0, so any later date passes.
                if (effectTime >= date.getTime()) {
                    showInfoToast("过期时间不能低于生效时间");
                } else {
                    addOutTimeTv.setText(DateUtils.getDate(date));
                    detailsInfo.setExpire_time1(DateUtils.getDate(date));
                }
            }
        });
        timeSelector.show();
    }

    //打开领取设置
    @OnClick(R.id.yx_add_yhq_lqsz_lly)
    private void openLQSettingAct(View v) {
        Intent intent = new Intent(this, LQSettingActivity.class);
        // Packs the level id and the limit as "levelId;limit"; onActivityResult splits the reply
        // for request 37 the same way, so "3;2" comes back as level "3" and limit 2.
        String s = detailsInfo.getMember_level_id() + ";" + String.valueOf(detailsInfo.getLimit_number());
        intent.putExtra("LQ_INFO", s);
        startActivityForResult(intent, 37);
    }

    //打开使用设置
    @OnClick(R.id.yx_add_yhq_sysz_lly)
    private void openUserSettingAct(View v) {
        if (detailsInfo == null) return;
        Intent intent = new Intent(this, UseSettingActivity.class);
        // The sub-screen is told it is editing only in edit mode.
        if (model == 0) {
            intent.putExtra("EDIT_STATUS", "editing");
        }
        // Packs "limitMoney;isRemind;instructions", matching the three-part split for request 36
        // in onActivityResult.
        String s = String.valueOf(detailsInfo.getLimit_money()) + ";" + String.valueOf(detailsInfo.getIs_remind()) + ";" + detailsInfo.getInstructions();
        intent.putExtra("USE_SETTING_INFO", s);
        startActivityForResult(intent, 36);
    }

    //保存
    @OnClick(R.id.yx_add_yhq__save_btn)
    private void saveBtn(View v) {
        if (detailsInfo == null) return;
        // The checks read detailsInfo, kept current by the watchers, date pickers and sub-screen
        // results, plus the two date labels. Numbers must exceed -1, so 0 passes but the unset
        // value fails; text fields must be non-empty, and neither date label may still show the
        // placeholder.
        if (checkInfo(detailsInfo.getName()) && detailsInfo.getFace_value() > -1 && detailsInfo.getTotal_num() > -1 && checkInfo(detailsInfo.getInstructions())
                && detailsInfo.getLimit_money() > -1 && checkInfo(detailsInfo.getMember_level_id()) && !"点击设置".equals(addEffectTimeTv.getText().toString()) && !"点击设置".equals(addOutTimeTv.getText().toString())) {
            HashMap<String, Object> params = new HashMap<>();
            // The coupon id is sent only in edit mode; add and edit both post to the same address.
            if (model == 0) {
                params.put("couponId", detailsInfo.getCoupon_id());
            }
            params.put("companyId", user.getCompany_id());
            params.put("name", detailsInfo.getName());
            params.put("faceValue", detailsInfo.getFace_value());
            params.put("totalNum", detailsInfo.getTotal_num());
            params.put("effectTimeStr", detailsInfo.getEffect_time1());
            params.put("expireTimeStr", detailsInfo.getExpire_time1());
            params.put("isRemind", detailsInfo.getIs_remind());
            params.put("instructions", detailsInfo.getInstructions());
            params.put("limitMoney", detailsInfo.getLimit_money());
            params.put("limitNumber", detailsInfo.getLimit_number());
            params.put("memberLevelId", detailsInfo.getMember_level_id());
            params.put("userId", user.getUser_id());
            params.put("token", user.getToken());
            HttpUtil.post(AddCouponActivity.this, ActionURL.ADD_COUPON_INFO, params, new HttpResponseHandler() {
                @Override
                public void onSuccess(String content) throws Exception {
                    YYResponseData responseData = YYResponseData.parseJsonString(content);
                    // The server message is shown whether or not the save succeeded.
                    showInfoToast(responseData.getMessage());
                    if (responseData.getRet() == 0) {
                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing YHQFFActivity instance in the
                        // task to the top, removing the activities above it, this one included.
                        startActivity(new Intent(AddCouponActivity.this, YHQFFActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    // A network failure of the save shows a fixed error toast after the base
                    // handler has run.
                    showErrorToast("网络连接失败");
                }
            });
        } else {
            showInfoToast("请填写完整信息");
        }
    }

    //失效
    @OnClick(R.id.yx_add_yhq_sx_btn)
    private void szsxBtn(View v) {
        // Posts status -1 for the coupon being edited; the button that triggers this is made
        // visible only in edit mode.
        HashMap<String, Object> params = new HashMap<>();
        params.put("couponId", coupon_id);
        params.put("status", -1);
        params.put("userId", user.getUser_id());
        params.put("token", user.getToken());
        HttpUtil.post(AddCouponActivity.this, ActionURL.UPDATA_COUPON_INFO, params, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                YYResponseData responseData = YYResponseData.parseJsonString(content);
                // On success this screen gives way to YHQFFActivity the same way saveBtn does;
                // otherwise the server message is shown and the screen stays.
                if (responseData.getRet() == 0) {
                    showSuccessToast(responseData.getMessage());
                    startActivity(new Intent(AddCouponActivity.this, YHQFFActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    showInfoToast(responseData.getMessage());
                }
            }
        });
    }

    //判断输入是否为空
    private boolean checkInfo(String s) {
        // TextUtils.isEmpty counts null as empty, so a null value fails the check.
        return !TextUtils.isEmpty(s);
    }

    //设置文本输入框监听
    private void addEditTextListener() {
        addYHQNameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each watcher writes into detailsInfo on every keystroke, so the object stays in
                // step with the form without calling saveEditing.
                detailsInfo.setName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        addYHQFaceValueEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the same -1 for empty as saveEditing.
                detailsInfo.setFace_value(!TextUtils.isEmpty(s.toString()) ? Integer.parseInt(s.toString()) : -1);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        addFFLEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (detailsInfo == null) return;
                detailsInfo.setTotal_num(!TextUtils.isEmpty(s.toString()) ? Integer.parseInt(s.toString()) : -1);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //回调处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 37 comes from openLQSettingAct and 36 from openUserSettingAct; other codes and
        // cancelled results change no data. The views are still refilled from detailsInfo at the
        // end for every result, cancelled ones included.
        if (resultCode == Activity.RESULT_OK && requestCode == 37) {
            //领取设置
            if (data != null) {
                String s = data.getStringExtra("LQ_INFO");
                if (s != null) {
                    String[] ss = s.split(";");
                    detailsInfo.setMember_level_id(ss[0]);
                    // The reply is read as two parts, id then limit.
                    detailsInfo.setLimit_number(Integer.parseInt(ss[1]));
                }
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 36) {
            //使用设置
            if (data != null) {
                String s = data.getStringExtra("USE_SETTING_INFO");
                if (s != null) {
                    // Split into at most three parts, so a ";" inside the instructions is kept.
                    String[] ss = s.split(";", 3);
                    detailsInfo.setLimit_money(Integer.parseInt(ss[0]));
                    detailsInfo.setIs_remind(Integer.parseInt(ss[1]));
                    detailsInfo.setInstructions(ss[2]);
                }
            }
        }
        //更新UI
        updataUI();
    }
}
