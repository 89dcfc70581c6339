/*
 * Shows order monitor entries for the positionStatus passed in the fragment arguments, with
 * pull-to-refresh and load-more. Both actions call loadData, which asks ORDER_MONITOR for the
 * first pageNumber rows and replaces the whole list with the reply. isRefresh tells loadData which
 * action started it: a refresh resets pageNumber to 10, and each load-more adds 10. Getting fewer
 * rows back than were asked for turns load-more off.
 */
package com.norvario.wbj.activity.vehicle;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 运单监控页面
 *
 */
public class MonitorFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Injected against the inflated layout in onCreateView, before onActivityCreated uses it.
     */
    @ViewInject(R.id.id_swipe_refresh)
    SimpleSwipeRefreshLayout swipeRefreshLayout;

    @ViewInject(R.id.view_load_fail)
    LinearLayout loadFailLayout;

    @ViewInject(R.id.view_load_null)
    LinearLayout loadNullLayout;

    @ViewInject(R.id.id_lv)
    RefreshListView listview;

    /**
     * Set in initView; loadData reads it without a null check, so initView has to run first.
     */
    private User user;

    /**
     * The caller must put this int in the fragment arguments, since initView reads it from
     * getArguments().
     */
    public static final String POSITION_STATUS = "positionStatus";
    /** 运单类型 */
    private int positionStatus;

    /** 当前请求条数 */
    private int pageNumber = 10;
    /** 每次加载增加的条数 */
    private final int INCREMENT = 10;
    private Context context;

    /** 视图 */
    private View view;
    /**
     * Replaced by each reply instead of being appended to.
     */
    List<OrderMonitor> mList = new ArrayList<OrderMonitor>();
    private OrderMonitorAdapter mAdapter;
    /** 记录刷新动作还是加载动作 */
    private boolean isRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_vehicle_monitor, container, false);
        ViewUtils.inject(this, inflate);
        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored before initView, because the adapter and every request use it.
        context = getActivity();
        initView();
    }

    private void initView() {
        user = MyApplication.getInstance().getUser_2();
        // Sent unchanged with each ORDER_MONITOR request to pick which orders come back.
        positionStatus = getArguments().getInt(POSITION_STATUS);

        mAdapter = new OrderMonitorAdapter(context, mList);
        listview.setAdapter(mAdapter);

        /** SwipeRefreshLayout刷新 */
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // The swipe gesture uses this listener rather than the fragment's own onRefresh; both set
        // isRefresh and then load.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                swipeRefreshLayout.setRefreshing(true);
                //获取数据
                loadData();
            }
        });
        /**ListView加载更多*/
        listview.setInterface(new RefreshListView.IonLoadListener() {
            @Override
            public void onLoad() {
                // Clearing isRefresh makes loadData add INCREMENT instead of resetting.
                isRefresh = false;
                loadData();
            }
        });

        // The first load goes through the refresh path, so it asks for 10 rows.
        onRefresh();
    }

    /** 下拉刷新 */
    @Override
    public void onRefresh() {
        isRefresh = true;
        loadData();
    }

    public void loadData() {
        // Both status views are hidden before each request, and the reply decides which one to
        // show.
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);

        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("companyId", user.getCompany_id() );
        requestMap.put("positionStatus", positionStatus);
        requestMap.put("userId", user.getUser_id());
        requestMap.put("token", user.getToken());

        /* 判断是刷新动作还是加载更多 */
        if (!isRefresh) {
            /* 计算更多数据 */
            pageNumber += INCREMENT;
            // For example, after a refresh pageNumber is 10; the first load-more sends 20, and the
            // server returns rows 1 to 20.
            requestMap.put("pageNumber", pageNumber);
        } else {
            // A refresh throws away any load-more growth and asks for the first 10 rows again.
            pageNumber = INCREMENT;
            requestMap.put("pageNumber", pageNumber);
        }

        HttpUtil.post(context, ActionURL.ORDER_MONITOR, requestMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                YYResponseData responseData = YYResponseData.parseJsonString(content);

                if (responseData.getRet() == 0) {
                    List<OrderMonitor> orderMonitorInfos = responseData.parseData("result", new TypeToken<List<OrderMonitor>>() {
                    });
                    // A short reply means the server has nothing more, e.g. 14 rows back when 20
                    // were asked for; the "all loaded" toast appears only for load-more, not for
                    // refresh.
                    if (orderMonitorInfos != null && orderMonitorInfos.size() < pageNumber) {
                        listview.setPullOnLoading(false);
                        if (!isRefresh) {
                            BaseActivity.showSuccessToast("已全部加载完成");
                        }
                    } else {
                        listview.setPullOnLoading(true);
                    }
                    // Replacing the whole list is correct because each request returns everything
                    // from the first row up to pageNumber.
                    mList = orderMonitorInfos;
                    if (mAdapter == null) {
                        /** 初始化适配器 */
                        mAdapter = new OrderMonitorAdapter(context, mList);
                        listview.setAdapter(mAdapter);
                    } else {
                        // initView has already created the adapter, so this branch hands over the
                        // new list and redraws.
                        mAdapter.setList(mList);
                        mAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        listview.setGone();
                    }
                    // An empty result shows the "no data" view instead of the list.
                    if (mAdapter.getCount() == 0) {
                        loadNullLayout.setVisibility(View.VISIBLE);
                        loadFailLayout.setVisibility(View.GONE);
                    }
                } else {
                    // A server-side error shows its message and the load-failed view.
                    BaseActivity.showInfoToast(responseData.getMessage());
                    loadFailLayout.setVisibility(View.VISIBLE);
                    loadNullLayout.setVisibility(View.GONE);
                }
                // Stops the spinner on every successful HTTP reply, whatever ret says.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable error) {
                // A network failure shows the load-failed view and leaves pageNumber as already
                // changed for this request.
                swipeRefreshLayout.setRefreshing(false);
                loadFailLayout.setVisibility(View.VISIBLE);
                loadNullLayout.setVisibility(View.GONE);
            }
        }, "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
