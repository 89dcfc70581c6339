/*
 * Shows the logistics menu, revealing each entry only when the role's sub-permission list contains
 * its code, and caches data that other screens rely on. initView runs on create and again on
 * restart and sends up to three independent requests: sub-permissions for a fixed permission id,
 * the JzUser used by the H5 pages and the bill check, and the BillPrint settings if none is
 * cached. Tapping an entry opens the settings screen, one of two bill activities, or
 * LogisticsH5Activity with the row id as VIEW_ID. The requests are asynchronous, so a tap made
 * before a response arrives sees the previously cached values.
 */
package com.norvario.wbj.activity.logisticsSoftware;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.BillPrint;
import com.norvario.wbj.bean.JzUser;
import com.norvario.wbj.bean.LogisticsSystemCompany;
import com.norvario.wbj.bean.SubPermission;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.HashMap;
import java.util.List;

public class LogisticsManageActivity extends BaseActivity {

    /**
     * initView makes these views visible according to permission codes; apart from the single-car
     * profit and ll_wdcz pair, nothing here hides them again.
     */
    @ViewInject(R.id.img_setting)
    private ImageView settingImg;
    // 运单查询
    @ViewInject(R.id.ll_order_search)
    private LinearLayout orderLl;
    // 运单开单
    @ViewInject(R.id.ll_bill)
    private LinearLayout billLl;
    // 运单签收
    @ViewInject(R.id.ll_order_receive)
    private LinearLayout receiveLl;
    // 单车利润
    @ViewInject(R.id.ll_singleCarProfit)
    private LinearLayout profitLl;
    // 运单管理
    @ViewInject(R.id.ll_order_manage)
    private LinearLayout manageLl;
    //网点产值
    @ViewInject(R.id.ll_wdcz)
    private LinearLayout mLlWdcz;



    private JzUser jzUser;

    /**
     * Logged-in user read in initView and reused by the click handler.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_manage);
        ViewUtils.inject(this);
        setImmersiveBar();
        initView();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 从设置回来时公司可能刚绑定物流系统：重新取权限和H5权限用户信息
        initView();
    }

    private void initView() {

        user = MyApplication.getInstance().getUser_2();
        // Asks for the role's sub-permissions under one fixed permission id, with status sent as
        // 1.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId", user.getUser_id());
        hashMap.put("token", user.getToken());
        hashMap.put("permissionId", "e21cd8036ef875e966481a6b3d740eba");
        hashMap.put("roleId", user.getRole_id());
        hashMap.put("status", 1);
        // Each returned code shows its entry; unknown codes are ignored, and duplicate codes just
        // set the same visibility again.
        HttpUtil.post(mContext, ActionURL.GET_SUBPERMISSION_SINGLETON_ROLE_INFO, hashMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                YYResponseData responseData = YYResponseData.parseJsonString(content);
                int ret = responseData.getRet();
                if (ret == 0) {
                    List<SubPermission> list = responseData.parseData("result", new TypeToken<List<SubPermission>>() {
                    });
                    // An empty or missing list leaves every entry at its layout visibility.
                    if (list != null && list.size() > 0) {
                        for (SubPermission sp : list) {
                            switch (sp.getCode()) {
                                case "200001":
									settingImg.setVisibility(View.VISIBLE);
                                    break;
                                case "200002":
                                    orderLl.setVisibility(View.VISIBLE);
                                    break;
                                case "200003":
                                    billLl.setVisibility(View.VISIBLE);
                                    break;
                                case "200006":
                                    receiveLl.setVisibility(View.VISIBLE);
                                    break;
                                case "200005":
                                    // 只显示当前绑定给的那一项（换了绑定再回来时另一项要收起）
                                    mLlWdcz.setVisibility(View.GONE);
                                    profitLl.setVisibility(View.GONE);
                                    // The cached company web id decides which entry shows: the one
                                    // fixed id selects ll_wdcz, and any other id or no cached
                                    // company selects single-car profit.
                                    LogisticsSystemCompany logisticsSystemCompany = MyApplication.getInstance().getLogisticsSystemCompany();
                                    if(logisticsSystemCompany!=null){
                                        String web_id = logisticsSystemCompany.getWeb_id();
                                        //判断是网点利润还是网点产值
                                        if ("EB7894C0-54F5-4646-921B-E4AB6D50100D".equals(web_id)){
                                            mLlWdcz.setVisibility(View.VISIBLE);
                                        }else{
                                            profitLl.setVisibility(View.VISIBLE);
                                        }
                                    }else{
                                        profitLl.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case "200004":
                                    manageLl.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    }
                }
            }
        });
        // 获取H5权限用户信息
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("companyId", user.getCompany_id());
        requestMap.put("userId", user.getUser_id());
        requestMap.put("mobile", user.getMobile());
        // The JzUser cached here is what LogisticsH5Activity reads for cityId and what the bill
        // and H5 entries check before opening; a non-zero ret keeps the old cached value.
        HttpUtil.post(mContext, ActionURL.CHECK_H5_PERMISSION, requestMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                YYResponseData responseData = YYResponseData.parseJsonString(content);
                int ret = responseData.getRet();
                if (ret == 0) {
                    JzUser jzUser = responseData.parseData("result",
                            new TypeToken<JzUser>() {
                            });
                    MyApplication.getInstance().setJzUser(jzUser);

                }
            }
        });
        // 获取打印信息
        getBillPrint();
    }

    /**
     * @Description 获取打印设置信息
     */
    private void getBillPrint() {
        // Fetches only when nothing is cached, so once a fetch succeeds, later restarts reuse the
        // cache; LogisticsBillQuantityActivity updates that cache when it saves.
        BillPrint billPrint = MyApplication.getInstance().getBillPrint();

        if (billPrint == null) {
            HashMap<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("companyId", MyApplication.getInstance().getCompany().getCompany_id());
            HttpUtil.post(mContext, ActionURL.SELECT_BILL_PRINT, requestMap, new HttpResponseHandler() {

                @Override
                public void onSuccess(String content) throws Exception {
                    YYResponseData responseData = YYResponseData.parseJsonString(content);

                    if (responseData.getRet() == 0) {
                        List<BillPrint> bpList = responseData.parseData("result",
                                new TypeToken<List<BillPrint>>() {
                                });

                        // Only the first entry of the list is kept; an empty list leaves the cache
                        // null, so the next initView asks again.
                        if (bpList != null && bpList.size() > 0)
                            MyApplication.getInstance().setBillPrint(bpList.get(0));
                    }
                }
            });
        }

    }

    /**
     * One handler is bound to all seven clickable views, and the switch branches on the view id.
     */
    @OnClick({R.id.ll_order_manage, R.id.ll_singleCarProfit, R.id.ll_order_receive,
            R.id.ll_order_search, R.id.ll_bill, R.id.img_setting,R.id.ll_wdcz})
    private void LogisticsOnclick(View view) {

        switch (view.getId()) {
            case R.id.img_setting:
                startActivity(new Intent(mContext, LogisticsSettingActivity.class));
                break;
            case R.id.ll_bill:
                // 绑定网点权限
                jzUser = MyApplication.getInstance().getJzUser();
                // Bill needs a cached JzUser whose city id is not "-1"; a city id of "-1" shows
                // the not-bound message, and a missing JzUser shows the no-access error.
                if (jzUser != null) {
                    String cityId=jzUser.getCityID();
                    if ("-1".equals(cityId)) {
                        showInfoToast("当前帐号未绑定网点");
                        return;
                    }
                } else {
                    showErrorToast("当前帐号无权限访问");
                    return;
                }
                String mWebId;

                // The user's own web id takes priority over the company's; with neither, the
                // default bill page is used.
                if (!TextUtils.isEmpty(user.getWeb_id())) {
                    mWebId = user.getWeb_id();
                } else {
                    LogisticsSystemCompany logisticsSystemCompany = MyApplication.getInstance().getLogisticsSystemCompany();
                    mWebId = logisticsSystemCompany != null ? logisticsSystemCompany.getWeb_id() : null;
                }

                // 根据网点选择开单页面

                if ("C0BD22DB-06BC-454C-8B69-287948FB3E6B".equals(mWebId)) {
                    startActivity(new Intent(mContext, GFLogisticsBillActivity.class));
                } else {
                    startActivity(new Intent(mContext, LogisticsBillActivity.class));
                }


                break;

            default:
                // Order search opens without a JzUser check, while the other H5 rows need a cached
                // JzUser; each row passes its own id as VIEW_ID so LogisticsH5Activity can pick
                // the page.
                if (user != null) {
                    // 绑定网点权限
                    if (view.getId() == R.id.ll_order_search) {
                        startActivity(new Intent(mContext, LogisticsH5Activity.class).putExtra(LogisticsH5Activity.VIEW_ID,
                                view.getId()));
                    } else {
                        jzUser = MyApplication.getInstance().getJzUser();
                        if (jzUser != null) {
                            startActivity(new Intent(mContext, LogisticsH5Activity.class).putExtra(LogisticsH5Activity.VIEW_ID,
                                    view.getId()));
                        } else {
                            showErrorToast("当前帐号无权限访问");
                        }
                    }

                }

                break;
        }

    }

}
