/*
 * Lists the driver's past orders with one company, whose id comes in the "companyId" intent extra,
 * with swipe-to-refresh and loading more rows on pull-up. onCreate sets the layout, injects views
 * and calls initView. initView reads the user and company id, sets the adapter and listeners, and
 * starts the first load. Both triggers set isRefresh and call loadData, which works out the row
 * count pageNumber from it, posts the request and replaces the whole list with the reply. The
 * reply also decides whether pull-up loading stays on and whether the empty or failure panel
 * shows.
 */
package com.norvario.wbj.activity.driver;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.adapter.OrderVehicleAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.OrderVehicle;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.widget.RefreshListView;
import com.norvario.wbj.widget.SimpleSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 司机 历史订单
 */
public class DriverHistoryOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    @ViewInject(R.id.id_swipe_refresh)
    SimpleSwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.id_lv)
    RefreshListView listview;
    @ViewInject(R.id.view_load_fail)
    LinearLayout loadFailLayout;
    @ViewInject(R.id.view_load_null)
    LinearLayout loadNullLayout;

    /**
     * Read from the intent in initView and sent with every request; getStringExtra gives null when
     * the extra is absent.
     */
    private String WLCompanyId;
    /**
     * Total rows requested: reset to INCREMENT on refresh, raised by INCREMENT on each pull-up,
     * and compared with the reply size to detect the end.
     */
    private int pageNumber = 10;
    private final int INCREMENT = 10;

    private OrderVehicleAdapter mAdapter;
    List<OrderVehicle> mList = new ArrayList<>(); //订单列表
    private boolean isRefresh = false;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_history_order);
        // Injection has to come before initView, because initView uses the injected views at once.
        ViewUtils.inject(this);
        setImmersiveBar();
        initView();
    }

    private void initView() {
        user = MyApplication.getInstance().getUser_2();
        WLCompanyId = getIntent().getStringExtra("companyId");
        //adapter
        mAdapter = new OrderVehicleAdapter(mContext, mList);
        listview.setAdapter(mAdapter);
        //下拉刷新
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks a restart so loadData resets the row count to INCREMENT.
                isRefresh = true;
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });
        //pull_listview上拉加载
        listview.setInterface(new RefreshListView.IonLoadListener() {
            @Override
            public void onLoad() {
                // With isRefresh false, loadData adds INCREMENT to the count before sending it.
                isRefresh = false;
                loadData();
            }
        });
        //刷新
        onRefresh();
    }

    /**
     * 加载历史订单数据
     */
    public void loadData() {
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("companyId", WLCompanyId);
        requestMap.put("userId", user.getUser_id());
        requestMap.put("token", user.getToken());
        // Example: first load sends 10, then pull-ups send 20 and 30, and a swipe goes back to 10.
        if (!isRefresh) {
            pageNumber += INCREMENT;
            requestMap.put("pageNumber", pageNumber);
        } else {
            pageNumber = INCREMENT;
            requestMap.put("pageNumber", INCREMENT);
        }

        HttpUtil.post(mContext, ActionURL.DRIVER_HISTORY_ORDER, requestMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                YYResponseData responseData = YYResponseData.parseJsonString(content);
                if (responseData.getRet() == 0) {
                    List<OrderVehicle> ordersList = responseData.parseData("result", new TypeToken<List<OrderVehicle>>() {
                    });
                    // For example, asking for 30 and getting 23 ends paging and, on a pull-up
                    // only, shows the all-loaded toast. A full reply, or a null one, leaves
                    // pull-up loading on.
                    if (ordersList != null && ordersList.size() < pageNumber) {
                        listview.setPullOnLoading(false);
                        if (!isRefresh) {
                            BaseActivity.showSuccessToast("已全部加载完成");
                        }
                    } else {
                        listview.setPullOnLoading(true);
                    }
                    // Each reply covers all rows up to pageNumber, so the held list is swapped for
                    // it, not extended.
                    mList = ordersList;
                    if (mAdapter == null) {
                        mAdapter = new OrderVehicleAdapter(mContext, mList);
                        listview.setAdapter(mAdapter);
                    } else {
                        mAdapter.setList(mList);
                        mAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        listview.setGone();
                    }
                    // No orders shows the empty panel instead of a blank list.
                    if (mAdapter.getCount() == 0) {
                        loadNullLayout.setVisibility(View.VISIBLE);
                        loadFailLayout.setVisibility(View.GONE);
                    }
                } else {
                    // A non-zero ret shows the server's message and the failure panel.
                    BaseActivity.showInfoToast(responseData.getMessage());
                    loadFailLayout.setVisibility(View.VISIBLE);
                    loadNullLayout.setVisibility(View.GONE);
                }
                // Stops the spinner after any reply, whatever ret is.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable error) {
                // When the request fails, the spinner stops and the failure panel shows; the rows
                // already shown stay.
                swipeRefreshLayout.setRefreshing(false);
                loadFailLayout.setVisibility(View.VISIBLE);
                loadNullLayout.setVisibility(View.GONE);
            }
        }, "");
    }

    @Override
    public void onRefresh() {
        // Used for the first load: it sets the restart flag but leaves the spinner alone.
        isRefresh = true;
        loadData();
    }
}
