/*
 * Lists the orders of one driver, passed in as driverUserId, with pull-to-refresh and pull-up
 * loading. The swipe gesture, the load-more listener and the first call in initView all go through
 * loadData after setting isRefresh. loadData sends the logged-in user's company and token with the
 * driver's id as userId. The request count grows by 10 for each load-more, and each response
 * replaces the whole adapter list. It also sets whether more can be loaded and which of the empty
 * and failure views shows.
 */
package com.norvario.wbj.activity.vehicle;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.adapter.OrderMonitorAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.OrderMonitor;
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
 * 车辆历史订单详情
 *
 */
public class VehicleHistoryOrderActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.id_lv)
    RefreshListView listview;
    @ViewInject(R.id.id_swipe_refresh)
    SimpleSwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.view_load_fail)
    LinearLayout loadFailLayout;
    @ViewInject(R.id.view_load_null)
    LinearLayout loadNullLayout;

    private User user;

    private OrderMonitorAdapter mAdapter;

    /**
     * Holds how many orders to request, not a page index: 10 on refresh, then 20, 30 and so on for
     * each load-more.
     */
    private int pageNumber = 10; // 页码
    private final int INCREMENT = 10; // 增加数量
    List<OrderMonitor> mList = new ArrayList<OrderMonitor>();

    /**
     * Decides in loadData whether pageNumber resets to 10 or grows by INCREMENT.
     */
    private boolean isRefresh = false; // 是否下拉刷新

    /**
     * Sent as userId in the request, in place of the logged-in user's own id.
     */
    private String driverUserId; // 司机用户ID


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_history_order);
        // The layout must be set before injection, and injection must happen before initView,
        // which uses the injected views.
        ViewUtils.inject(this);
        setImmersiveBar();
        initView();
    }

    private void initView() {
        user = MyApplication.getInstance().getUser_2();
        // Read from the starting intent's "driverUserId" extra; if that extra is missing, the
        // request carries null for userId.
        driverUserId = getIntent().getStringExtra("driverUserId");

        mAdapter = new OrderMonitorAdapter(mContext, mList);
        listview.setAdapter(mAdapter);

        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Turns the spinner on explicitly, then reloads from 10 items.
                isRefresh = true;
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });
        listview.setInterface(new RefreshListView.IonLoadListener() {

            @Override
            public void onLoad() {
                // Load-more only clears isRefresh; loadData then adds INCREMENT to pageNumber.
                isRefresh = false;
                loadData();
            }
        });

        // The first load runs as a refresh and asks for 10 orders.
        onRefresh(); // 自动刷新数据
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // Both status views are hidden first, and the response then decides which one shows.
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
        /*
         * 加载数据
		 */
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("companyId", user.getCompany_id());
        requestMap.put("userId", driverUserId); // 司机用户ID
        requestMap.put("token", user.getToken());

        // For example, refresh sends 10; two load-mores then send 20 and 30, and each response
        // holds all orders up to that count.
        if (!isRefresh) {
            pageNumber += INCREMENT;
            requestMap.put("pageNumber", pageNumber);
        } else {
            pageNumber = 10;
            requestMap.put("pageNumber", 10);
        }

        HttpUtil.post(mContext, ActionURL.VEHICLE_HISTORY_ORDER, requestMap,
                new HttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) throws Exception {
                        YYResponseData responseData = YYResponseData
                                .parseJsonString(content);
                        // A ret of 0 means success; any other value shows the server message and
                        // the failure view.
                        if (responseData.getRet() == 0) {
                            // 成功后回调
                            List<OrderMonitor> ordersList = responseData
                                    .parseData(
                                            "result",
                                            new TypeToken<List<OrderMonitor>>() {
                                            });

                            // Fewer orders than requested means the server has no more, so
                            // load-more is turned off. For example, a request for 30 that gets 25
                            // back stops paging.
                            if (ordersList != null
                                    && ordersList.size() < pageNumber) {
                                listview.setPullOnLoading(false);
                                if (!isRefresh) {
                                    // Only a load-more shows this notice; a short result on
                                    // refresh ends without a toast.
                                    showErrorToast("已全部加载完成");
                                }
                            } else {
                                listview.setPullOnLoading(true);
                            }

                            // The response replaces the list outright rather than being appended,
                            // because each request asks for all orders from the start.
                            mList = ordersList;

                            // initView creates the adapter before the first load, so the else
                            // branch is the path normally taken.
                            if (mAdapter == null) {
                                mAdapter = new OrderMonitorAdapter(mContext, mList);
                                listview.setAdapter(mAdapter);
                            } else {
                                mAdapter.setList(mList);
                                mAdapter.notifyDataSetChanged();
                                swipeRefreshLayout.setRefreshing(false);
                                listview.setGone();
                            }

                            // A successful but empty result shows the empty view and keeps the
                            // failure view hidden.
                            if (mAdapter.getCount() == 0) {
                                loadNullLayout.setVisibility(View.VISIBLE);
                                loadFailLayout.setVisibility(View.GONE);
                            }

                        } else {
                            // 失败后回调
                            showInfoToast(responseData.getMessage());
                            loadFailLayout.setVisibility(View.VISIBLE);
                            loadNullLayout.setVisibility(View.GONE);
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // 失败回调
                        swipeRefreshLayout.setRefreshing(false);
                        // A network or handler error stops the spinner and shows the failure view.
                        loadFailLayout.setVisibility(View.VISIBLE);
                        loadNullLayout.setVisibility(View.GONE);
                    }
                }, "");
    }

    /**
     * 刷新数据
     */
    @Override
    public void onRefresh() {
        // Runs the same path as the swipe listener, but does not turn on the spinner itself.
        isRefresh = true;
        loadData();
    }
}
