/*
 * Shows the current user's list of partner logistics companies in a swipe-to-refresh list that
 * loads more rows when pulled up. initView connects three triggers to loadData: the swipe gesture,
 * the pull-up at the list bottom and the adapter's retry callback. Every trigger sets the shared
 * isRefresh flag first, so loadData knows whether to start over or grow the shared pageNumber
 * counter. loadData posts the request, then replaces the adapter's whole list with the reply and
 * shows the empty or failure panel as needed. onActivityCreated has to run before any load,
 * because it sets the context and user that loadData reads.
 */
package com.norvario.wbj.activity.driver;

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
import com.norvario.wbj.adapter.CooperateCompanyAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.CooperateCompany;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.widget.RefreshListView;
import com.norvario.wbj.widget.SimpleSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CooperateCompanyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private View view;

    @ViewInject(R.id.id_swipe_refresh)
    SimpleSwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.id_lv)
    RefreshListView listview;
    @ViewInject(R.id.view_load_fail)
    LinearLayout loadFailLayout;
    @ViewInject(R.id.view_load_null)
    LinearLayout loadNullLayout;

    /**
     * Total number of rows asked of the server, not a page index. A refresh resets it to
     * INCREMENT, each pull-up adds INCREMENT, and it is also the count used to spot the last page.
     */
    private int pageNumber = 10;
    private final int INCREMENT = 10;

    private CooperateCompanyAdapter mAdapter;
    List<CooperateCompany> mList = new ArrayList<>();    //合作物流列表
    /**
     * Set by each trigger just before loadData runs: true restarts from the first block of rows,
     * false asks for one more block.
     */
    private boolean isRefresh = false;
    private User user;

    public CooperateCompanyFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_company, container, false);
        // The layout lives only in a local variable here; ViewUtils fills the annotated fields
        // from it before it is returned.
        ViewUtils.inject(this, view); //注入view和事件
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Taken here, once the fragment is attached, and initView runs after this, so the adapter
        // and the HTTP call get a non-null context.
        context = getActivity();
        initView();
    }

    private void initView() {
        // Read once; every loadData request sends this user's id and token.
        user = MyApplication.getInstance().getUser_2();
        //adapter
        mAdapter = new CooperateCompanyAdapter(context, mList);
        listview.setAdapter(mAdapter);
        //下拉刷新
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                // The swipe path shows the spinner explicitly, which the class-level onRefresh
                // used for the first load and for retry does not do.
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });
        //pull_listview上拉加载
        listview.setInterface(new RefreshListView.IonLoadListener() {
            @Override
            public void onLoad() {
                isRefresh = false;
                loadData();
            }
        });
        //重刷
        mAdapter.setOnToggleFailedCallBack(new CooperateCompanyAdapter.OnToggleFailedCallBack() {
            @Override
            public void onFailedRefresh() {
                // A retry from the adapter starts over from the first block instead of repeating
                // the last pull-up.
                onRefresh();
            }
        });
        //刷新
        onRefresh();
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        loadData();
    }

    /**
     * 加载合作物流数据
     */
    public void loadData() {
        // Both panels are hidden before the request, and the reply shows at most one of them.
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("userId", user.getUser_id());
        requestMap.put("token", user.getToken());
        // Example: a refresh sends 10, two pull-ups then send 20 and 30, and the next refresh
        // sends 10 again.
        if (!isRefresh) {
            pageNumber += INCREMENT;
            requestMap.put("pageNumber", pageNumber);
        } else {
            pageNumber = INCREMENT;
            requestMap.put("pageNumber", INCREMENT);
        }

        HttpUtil.post(context, ActionURL.COOPERATE_COMPANY, requestMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) throws Exception {
                YYResponseData responseData = YYResponseData.parseJsonString(content);
                if (responseData.getRet() == 0) {
                    List<CooperateCompany> companyInfos = responseData.parseData("result", new TypeToken<List<CooperateCompany>>() {
                    });
                    // Fewer rows than asked for means nothing is left: asking 20 and getting 14
                    // turns off pull loading. The toast shows only on a pull-up, so a short first
                    // load stays silent. A null list goes to the else branch and keeps loading on.
                    if (companyInfos != null && companyInfos.size() < pageNumber) {
                        listview.setPullOnLoading(false);
                        if (!isRefresh) {
                            BaseActivity.showSuccessToast("已全部加载完成");
                        }
                    } else {
                        listview.setPullOnLoading(true);
                    }
                    // The reply holds every row up to pageNumber, so it replaces the list rather
                    // than being appended to it.
                    mList = companyInfos;
                    if (mAdapter == null) {
                        mAdapter = new CooperateCompanyAdapter(context, mList);
                        listview.setAdapter(mAdapter);
                    } else {
                        mAdapter.setList(mList);
                        mAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        listview.setGone();
                    }
                    // An empty reply shows the empty panel and keeps the failure panel hidden.
                    if (mAdapter.getCount() == 0) {
                        loadNullLayout.setVisibility(View.VISIBLE);
                        loadFailLayout.setVisibility(View.GONE);
                    }
                } else {
                    // A non-zero ret counts as failure: the server's message is shown along with
                    // the failure panel.
                    BaseActivity.showInfoToast(responseData.getMessage());
                    loadFailLayout.setVisibility(View.VISIBLE);
                    loadNullLayout.setVisibility(View.GONE);
                }
                // Stops the spinner on every reply, whatever ret is.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Throwable error) {
                // A network or parse failure stops the spinner and shows the failure panel, and
                // the list keeps its old rows.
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
