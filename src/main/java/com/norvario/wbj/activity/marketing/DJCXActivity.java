/*
 * Shows two lists of prize-redemption orders in a two-page pager, one fetched from the expiry
 * endpoint and one from the draw endpoint. Swiping is disabled, so only taps on the tab headers
 * switch pages. Each onResume reloads both lists. Each response is stable-partitioned so that
 * status-1 orders come first, then handed to its adapter and copied into a cached list. The search
 * field filters the cached list of the tab chosen by tabTemp, matching on mobile or order number,
 * and an empty query restores both cached lists. Tapping a row opens the details screen; tapping a
 * status control either marks a status-1 order exchanged and reloads that list, or opens the
 * details screen.
 */
package com.norvario.wbj.activity.marketing;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.adapter.ExpiryAdapter;
import com.norvario.wbj.adapter.ViewPagerAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.DJCXExpiryInfo;
import com.norvario.wbj.bean.DrawOrderInfo;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.view.CustomViewPager;
import com.norvario.wbj.view.YYListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the adapter's status callback, so taps on status controls in both adapters arrive at
 * onCallBack below.
 */
public class DJCXActivity extends BaseActivity implements ExpiryAdapter.OnStatusClickListener {

    @ViewInject(R.id.activity_title)
    TextView titleTv;
    //过期查询
    @ViewInject(R.id.select_expiry_tv)
    TextView expTv;
    @ViewInject(R.id.select_expiry_view)
    View expLineView;

    //抽奖查询
    @ViewInject(R.id.select_draw_tv)
    TextView draTv;
    @ViewInject(R.id.select_draw_view)
    View draLineView;

    @ViewInject(R.id.select_vp)
    CustomViewPager viewPager;
    @ViewInject(R.id.select_goods_edt)
    EditText selectEdt;

    private View expView;//过期查询页面
    private View draView;//抽奖查询页面
    private SwipeRefreshLayout expRefreshLayout;
    private SwipeRefreshLayout draRefreshLayout;
    private ExpiryAdapter expiryAdapter;//过期查询适配器
    private ExpiryAdapter drawAdapter;//抽奖查询适配器
    private YYListView expListView;//过期查询页面
    private YYListView draListView;//抽奖查询页面

    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Holds the two pages in pager order: index 0 is the expiry page and index 1 the draw page;
     * tab positions and tabTemp use the same numbering.
     */
    private List<View> views = new ArrayList<View>();
    /**
     * Tab the search filter applies to, 0 for expiry and 1 for draw; only the two tab click
     * handlers change it.
     */
    private int tabTemp = 0;

    private User user;
    /**
     * Unfiltered, already sorted copies of the last successful responses; selectList filters from
     * these, so a narrower query never loses rows that an earlier query had filtered out.
     */
    private List<DJCXExpiryInfo> datasDjcxExpiryInfos = new ArrayList<>();
    private List<DrawOrderInfo> dataDrawOrderInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_djcx);
        // Must run after setContentView so the @ViewInject fields and @OnClick handlers bind to
        // the inflated layout; the init calls below use those fields.
        ViewUtils.inject(this);
        setImmersiveBar();
        // Order matters: initSetting creates viewPagerAdapter, which initChildView hands the page
        // list to.
        initSetting();
        initChildView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refetches both lists each time the screen comes
        // back to the front, such as after the details screen closes.
        getChildDatas();
    }

    private void initSetting() {
        titleTv.setText("兑奖查询");
        // Its company id, user id and token are read by every request below.
        user = MyApplication.getInstance().getUser_2();
        viewPagerAdapter = new ViewPagerAdapter();
        //监听输入内容
        selectEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke, and also when a tab handler clears the field.
                selectList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initChildView() {
        // Both pages inflate the same layout, so each page's refresh layout and list are found by
        // the same ids, searched within that page's own root view.
        expView = LayoutInflater.from(this).inflate(R.layout.yx_pagerview, null);
        draView = LayoutInflater.from(this).inflate(R.layout.yx_pagerview, null);
        views.add(expView);
        views.add(draView);

        viewPagerAdapter.setViewList(views);
        viewPager.setAdapter(viewPagerAdapter);
        // With paging off, pages change only through the tab handlers, which keep tabTemp in step
        // with the visible page.
        viewPager.setPagingEnabled(false);

        expRefreshLayout = (SwipeRefreshLayout) expView.findViewById(R.id.yx_SRFL);
        draRefreshLayout = (SwipeRefreshLayout) draView.findViewById(R.id.yx_SRFL);
        expRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        draRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        expListView = (YYListView) expView.findViewById(R.id.yx_listView);
        draListView = (YYListView) draView.findViewById(R.id.yx_listView);

        expiryAdapter = new ExpiryAdapter(this);
        drawAdapter = new ExpiryAdapter(this);

        expListView.setAdapter(expiryAdapter);
        draListView.setAdapter(drawAdapter);
        expListView.setDividerHeight(0);
        draListView.setDividerHeight(0);
        setChildListenr();
        changeTabView(0);
        viewPager.setCurrentItem(0);
    }

    private void setChildListenr() {
        // The lists' own pull-to-refresh and load-more are turned off; refreshing goes through the
        // SwipeRefreshLayout around each list, which reloads that whole list.
        expListView.setPullRefreshEnable(false);
        expListView.setPullLoadEnable(false);
        draListView.setPullLoadEnable(false);
        draListView.setPullRefreshEnable(false);
        expiryAdapter.setOnStatusClickListener(this);
        drawAdapter.setOnStatusClickListener(this);
        expRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getExchangeGoodsOrderList();
            }
        });
        draRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDrawOrderList();
            }
        });

        expListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is shifted down by one before the adapter lookup, so
                // position 3 opens adapter item 2; onCallBack passes its position without this
                // shift.
                openDetailsAct(0, position - 1);
            }
        });

        draListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDetailsAct(1, position - 1);
            }
        });
    }

    private void getChildDatas() {
        getExchangeGoodsOrderList();
        getDrawOrderList();
    }

    private void selectList(String s) {
        // An empty query resets both adapters, not only the current tab's, to the cached full
        // lists.
        if (TextUtils.isEmpty(s)){
            expiryAdapter.setDatas(this.datasDjcxExpiryInfos);
            drawAdapter.setDatas(this.dataDrawOrderInfos);
        }else{
            if (tabTemp == 0){
                List<DJCXExpiryInfo> expTempsInfos = new ArrayList<>();
                for (DJCXExpiryInfo info:datasDjcxExpiryInfos){
                    // && binds tighter than ||, so a row matches when it has a non-empty mobile
                    // containing the query, or when its order number contains the query. With
                    // query "12", mobile "13812" matches, and an empty mobile with order number
                    // "A120" also matches.
                    if (!TextUtils.isEmpty(info.getMobile())
                            && info.getMobile().contains(s)
                            || info.getOrder_no().contains(s)){
                        expTempsInfos.add(info);
                    }
                }
                // Only the current tab's adapter is narrowed; the other adapter keeps what it last
                // showed.
                expiryAdapter.setDatas(expTempsInfos);
            }else{
                List<DrawOrderInfo> draTempInfos = new ArrayList<>();
                for (DrawOrderInfo info:dataDrawOrderInfos){
                    if (!TextUtils.isEmpty(info.getMobile())
                            && info.getMobile().contains(s)
                            || info.getOrder_no().contains(s)){
                        draTempInfos.add(info);
                    }
                }
                drawAdapter.setDatas(draTempInfos);
            }
        }
    }

    @OnClick(R.id.select_expiry_rl)
    private void expiryChangeView(View view) {
        changeTabView(0);
        viewPager.setCurrentItem(0);
        tabTemp = 0;
        // Clearing the field makes the watcher call selectList with an empty string, so both full
        // lists come back on each tab change.
        selectEdt.setText("");
    }

    @OnClick(R.id.select_draw_rl)
    private void drawChangeView(View view) {
        changeTabView(1);
        viewPager.setCurrentItem(1);
        tabTemp = 1;
        selectEdt.setText("");
    }

    /**
     * Position 0 highlights the expiry header and shows its underline while dimming the draw
     * header; any other value does the reverse.
     */
    private void changeTabView(int position) {
        Resources resources = getResources();
        if (position == 0) {
            expTv.setTextColor(resources.getColor(R.color.system));
            expLineView.setVisibility(View.VISIBLE);
            draTv.setTextColor(resources.getColor(R.color.black));
            draLineView.setVisibility(View.INVISIBLE);
        } else {
            expTv.setTextColor(resources.getColor(R.color.black));
            expLineView.setVisibility(View.INVISIBLE);
            draTv.setTextColor(resources.getColor(R.color.system));
            draLineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取兑奖查询过期兑奖列表
     */
    private void getExchangeGoodsOrderList() {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("companyId", user.getCompany_id());
        hashMap.put("userId", user.getUser_id());
        hashMap.put("token", user.getToken());
        // Sent as the string "1000" with no page index, requesting the whole list in one call.
        hashMap.put("pageNumber", "1000");

        HttpUtil.post(this, ActionURL.GET_EXCHANGEGOODSORDER_LIST, hashMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                // The spinner is stopped on both success and failure.
                expRefreshLayout.setRefreshing(false);
                YYResponseData responseData = YYResponseData.parseJsonString(content);
                if (responseData.getRet() == 0) {
                    List<DJCXExpiryInfo> infos = responseData.parseData("result", new TypeToken<List<DJCXExpiryInfo>>() {
                    });
                    // Sorted before both the adapter and the cache receive it, so filtered and
                    // restored views keep the same order.
                    infos = sortList(infos);
                    expiryAdapter.setDatas(infos);
                    // The cached list is cleared and refilled rather than replaced, so the list
                    // object that selectList reads stays the same.
                    datasDjcxExpiryInfos.clear();
                    datasDjcxExpiryInfos.addAll(infos);
                } else {
                    showInfoToast(responseData.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                expRefreshLayout.setRefreshing(false);
                showErrorToast("网络连接失败");
            }
        });
    }

    /**
     * Stable partition: rows with exchange status 1 go first and all others after, each group
     * keeping server order. Statuses [2, 1, 3, 1] come out as [1, 1, 2, 3], with the two 1s in
     * their original relative order. The result is a new list.
     */
    private List<DJCXExpiryInfo> sortList(List<DJCXExpiryInfo> list){
        List<DJCXExpiryInfo> unTempList = new ArrayList<>();
        List<DJCXExpiryInfo> hasTempList = new ArrayList<>();
        for (DJCXExpiryInfo info : list) {
            if (info.getExchange_status() == 1) {
                unTempList.add(info);
            } else {
                hasTempList.add(info);
            }
        }
        unTempList.addAll(hasTempList);
        return unTempList;
    }

    /**
     * 获取兑奖查询抽奖兑奖列表
     */
    private void getDrawOrderList() {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("companyId", user.getCompany_id());
        hashMap.put("userId", user.getUser_id());
        hashMap.put("token", user.getToken());
        hashMap.put("pageNumber", "1000");

        HttpUtil.post(this, ActionURL.GET_DRAWORDER_LIST, hashMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                draRefreshLayout.setRefreshing(false);
                YYResponseData responseData = YYResponseData.parseJsonString(content);
                if (responseData.getRet() == 0) {
                    List<DrawOrderInfo> infos = responseData.parseData("result", new TypeToken<List<DrawOrderInfo>>() {
                    });
                    infos = sortDList(infos);
                    drawAdapter.setDatas(infos);
                    dataDrawOrderInfos.clear();
                    dataDrawOrderInfos.addAll(infos);
                } else {
                    showInfoToast(responseData.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                draRefreshLayout.setRefreshing(false);
                showErrorToast("网络连接失败");
            }
        });
    }

    /**
     * Same stable status-1-first partition as sortList, applied to draw orders.
     */
    private List<DrawOrderInfo> sortDList(List<DrawOrderInfo> list){
        List<DrawOrderInfo> unList = new ArrayList<>();
        List<DrawOrderInfo> hasList = new ArrayList<>();
        for (DrawOrderInfo info : list) {
            if (info.getExchange_status() == 1) {
                unList.add(info);
            } else {
                hasList.add(info);
            }
        }
        unList.addAll(hasList);
        return unList;
    }

    /**
     * 更新兑换状态状态为已兑换
     * @param exchangeGoodsOrderId 兑换商品Id
     */
    private void updateExchangeGoodsOrder(String exchangeGoodsOrderId) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("exchangeGoodsOrderId", exchangeGoodsOrderId);
        hashMap.put("userId", user.getUser_id());
        hashMap.put("token", user.getToken());

        // On ret 0 the whole expiry list is reloaded, so the changed status and the row's new sort
        // position come from the server.
        HttpUtil.post(this, ActionURL.UPDATA_EXCHANGEGOODSORDER, hashMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                YYResponseData responseData = YYResponseData.parseJsonString(content);
                if (responseData.getRet() == 0) {
                    showSuccessToast(responseData.getMessage());
                    getExchangeGoodsOrderList();
                } else {
                    showInfoToast(responseData.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                showErrorToast("网络连接失败");
            }
        });
    }

    /**
     * 更新兑换状态为已兑换
     * @param drawOrderId 获奖ID
     */
    private void updateExchangeDrawOrder(String drawOrderId) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("drawOrderId", drawOrderId);
        hashMap.put("userId", user.getUser_id());
        hashMap.put("token", user.getToken());

        HttpUtil.post(this, ActionURL.UPDATA_DRAWORDER, hashMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                YYResponseData responseData = YYResponseData.parseJsonString(content);
                // Unlike the expiry update, the server message is shown for every ret code; only
                // ret 0 reloads the draw list.
                showInfoToast(responseData.getMessage());
                if (responseData.getRet() == 0) {
                    getDrawOrderList();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                showErrorToast("网络连接失败");
            }
        });
    }

    @Override
    public void onCallBack(Object t, int position) {
        if (t instanceof DJCXExpiryInfo) {
            if (((DJCXExpiryInfo)t).getExchange_status() == 1) {
                updateExchangeGoodsOrder(((DJCXExpiryInfo)t).getExchange_goods_order_id());
            }else{
                openDetailsAct(0, position);
            }
        } else if (t instanceof DrawOrderInfo) {
            if (((DrawOrderInfo)t).getExchange_status() == 1) {
                updateExchangeDrawOrder(((DrawOrderInfo)t).getDraw_order_id());
            }else{
                openDetailsAct(1, position);
            }
        }
    }

    /**
     * @param type 打开类型(0:过期；1:抽奖)
     */
    private void openDetailsAct(int type, int position) {
        // The details screen receives the order id under INFO_ID and the list type under
        // OPEN_MODEL; position is looked up through that type's adapter, so it must index the list
        // that adapter currently shows.
        Intent intent = new Intent(this, DrawOrderDetailsActivity.class);
        if (type == 0) {
            intent.putExtra("INFO_ID", ((DJCXExpiryInfo) expiryAdapter.getItem(position)).getExchange_goods_order_id());
            intent.putExtra("OPEN_MODEL", type);
        }else{
            intent.putExtra("INFO_ID", ((DrawOrderInfo) drawAdapter.getItem(position)).getDraw_order_id());
            intent.putExtra("OPEN_MODEL", type);
        }
        startActivity(intent);
    }
}
