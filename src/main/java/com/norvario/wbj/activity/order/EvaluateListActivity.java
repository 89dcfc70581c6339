/*
 * Lists the evaluations for one line, whose id comes from the "lineId" intent extra, in a
 * swipe-to-refresh list. initView binds an adapter to the shared mList, turns the spinner on and
 * calls onRefresh. onRefresh sets isRefresh and calls loadData, which sends a GET with the line
 * id, user id and token. EvaluateListHandler then either replaces or extends mList and notifies
 * the adapter, or shows the failure view. Both callbacks stop the spinner.
 */
package com.norvario.wbj.activity.order;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.adapter.EvaluateListAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Evaluate;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.response.ResponseEvaluateList;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EvaluateListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.id_swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.id_lv)
    ListView listview;
    @ViewInject(R.id.view_load_null)
    LinearLayout loadNullLayout;
    @ViewInject(R.id.view_load_fail)
    LinearLayout loadFailLayout;

    private User user;
    private EvaluateListAdapter mAdapter;
    /**
     * The handler changes this list in place and then notifies the adapter built on it, so the
     * same list object must stay in use.
     */
    List<Evaluate> mList = new ArrayList<Evaluate>();
    /**
     * When set, the next successful reply replaces the list instead of appending to it; the
     * handler clears it again right after clearing the list.
     */
    private boolean isRefresh = false;
    private String lineId;//线路ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lineId = getIntent().getStringExtra("lineId");
        setContentView(R.layout.activity_order_evaluate);
        ViewUtils.inject(this);
        setImmersiveBar();
        initView();
    }

    private void initView() {
        // Must be non-null before loadData runs, since loadData reads the user id and token from
        // it.
        user = MyApplication.getInstance().getUser_2();
        mAdapter = new EvaluateListAdapter(mContext, mList);
        listview.setAdapter(mAdapter);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posted to the view's message queue so the indicator is switched on once the layout is
        // attached, not during onCreate.
        swipeRefreshLayout.post(new Thread(new Runnable() {
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        }));
        // Called directly because turning the spinner on in code does not fire the refresh
        // listener.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        loadData();
    }

    //加载新数据
    public void loadData() {
        // Both state views are hidden first so that only the outcome of this request is shown.
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("lineId", lineId);
        requestMap.put("userId", user.getUser_id());
        requestMap.put("token", user.getToken());
        HttpUtil.get(mContext, ActionURL.EVALUATELIST, requestMap, new EvaluateListHandler());
    }

    private class EvaluateListHandler extends HttpResponseHandler {
        @Override
        public void onSuccess(String content) throws Exception {
            ResponseEvaluateList response = JsonUtil.fromJson(content, ResponseEvaluateList.class);
            switch (response.getRet()) {
                case 0:
                    List<Evaluate> list = response.getResult();
                    // For example, with 5 items already shown, a pull-to-refresh reply of 3 items
                    // leaves 3 items, not 8.
                    if (isRefresh) {
                        mList.clear();
                        isRefresh = false;
                    }
                    if (list != null && list.size() > 0) {
                        mList.addAll(list);
                    } else {
                        // On a refresh the old items were already cleared, so an empty reply
                        // leaves an empty list with the empty view showing.
                        loadNullLayout.setVisibility(View.VISIBLE);
                    }
                    if (mAdapter == null) {
                        mAdapter = new EvaluateListAdapter(mContext, mList);
                        listview.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                // Any non-zero ret counts as failure: the server message is shown and the failure
                // view replaces the empty view.
                default:
                    showInfoToast(response.getMessage());
                    loadFailLayout.setVisibility(View.VISIBLE);
                    loadNullLayout.setVisibility(View.GONE);
                    break;
            }
            // Reached on both branches, so the spinner stops whatever the ret value.
            swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailure(Throwable error) {
            swipeRefreshLayout.setRefreshing(false);
            loadFailLayout.setVisibility(View.VISIBLE);
            loadNullLayout.setVisibility(View.GONE);
        }
    }
}
