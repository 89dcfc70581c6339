/*
 * Shows a pull-to-refresh list of line orders for the line whose id arrives in the "lineId" intent
 * extra. The request carries status 1 and the signed-in user's id and token. onCreate builds the
 * views, and initView binds the adapter to the shared mList and starts the first load. Each
 * refresh sets isRefresh so that the next successful reply replaces mList instead of appending to
 * it. The reply handler switches between the empty and failure layouts and stops the spinner.
 */
package com.norvario.wbj.activity.route;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.adapter.AcceptedListAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.LineOrder;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.response.ResponseLineOrderList;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 已接受货源
 */
public class AcceptedLineActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

	@ViewInject(R.id.id_lv)
	ListView listview;
	@ViewInject(R.id.view_load_null)
	LinearLayout loadNullLayout;
	@ViewInject(R.id.view_load_fail)
	LinearLayout loadFailLayout;
	@ViewInject(R.id.id_swipe_refresh)
	SwipeRefreshLayout swipeRefreshLayout;
	
	private String lineId;
	
	private final int acceptedStatus = 1;
	private User user;
	private AcceptedListAdapter mAdapter ;
	List<LineOrder> mList = new ArrayList<>();
	/**
	 * Set by onRefresh and cleared by the first successful reply that uses it, so a reply clears
	 * mList only when a refresh asked for it.
	 */
	private boolean isRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the views exist; if the extra is missing, the request is still sent with a
		// null lineId.
		lineId=getIntent().getStringExtra("lineId");
		setContentView(R.layout.activity_accepted_line);
		// Must follow setContentView, because the @ViewInject fields are looked up in the inflated
		// layout and initView uses them straight away.
		ViewUtils.inject(this);
		setImmersiveBar();
		initView();
	}
	
	private void initView() {
		user= MyApplication.getInstance().getUser_2();
		mAdapter = new AcceptedListAdapter(mContext, mList);
		listview.setAdapter(mAdapter);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, 
                android.R.color.holo_red_light, android.R.color.holo_orange_light,  
                android.R.color.holo_green_light);
		swipeRefreshLayout.setOnRefreshListener(this);
		// 第一次进入触发自动刷新
		swipeRefreshLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		}));
		
		onRefresh();
	}
	
	@Override
	public void onRefresh() {
		isRefresh = true;
		loadData();
	}

	public void loadData() {
		// Both state layouts are hidden before each request, so an earlier empty or failed state
		// is not left on screen.
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String,Object> requestMap = new HashMap<>();
		requestMap.put("lineId",lineId);
		requestMap.put("status",1);
		requestMap.put("userId", user.getUser_id());
		requestMap.put("token", user.getToken());
		HttpUtil.get(mContext, ActionURL.LINEORDER, requestMap , new AcceptedLineHandler());
	}
	
	private class AcceptedLineHandler extends HttpResponseHandler{
		@Override
		public void onSuccess(String content) throws Exception {
			ResponseLineOrderList response = JsonUtil.fromJson(content, ResponseLineOrderList.class);
			// A ret of 0 means success; any other value shows the server message and the failure
			// layout.
			switch (response.getRet()) {
			case 0:
				List<LineOrder> list = response.getResult();
				if (isRefresh) {
					mList.clear();
					isRefresh = false;
				}
				// A null or empty result adds nothing and shows the empty layout over whatever
				// mList already holds.
				if (list != null&&list.size()>0) {
					mList.addAll(list);
				}else{
					loadNullLayout.setVisibility(View.VISIBLE);
				}
				
				// initView has already created mAdapter, so normally only the notify branch runs.
				if (mAdapter == null) {
					mAdapter = new AcceptedListAdapter(mContext, mList);
					listview.setAdapter(mAdapter);
				}else{
					mAdapter.notifyDataSetChanged();
				}
				break;

			default:
				showInfoToast(response.getMessage());
				loadFailLayout.setVisibility(View.VISIBLE);
				loadNullLayout.setVisibility(View.GONE);
				break;
			}
			// The spinner is stopped after both branches; onFailure also stops it for transport
			// errors.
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
