/*
 * Lists order vehicles for one position status inside a fragment that supports pull-to-refresh and
 * load-more. onCreateView inflates and injects the views. onActivityCreated then stores the
 * activity as context and runs initView, which needs the injected views, the arguments and that
 * context, so it must run after both. loadData reads the isRefresh flag set by its caller,
 * requests a count that grows by INCREMENT with each load-more, and replaces the adapter's list
 * with each response. DriverMainActivity can also trigger a reload through the listener registered
 * in initView.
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

public class TrackFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	
	@ViewInject(R.id.id_swipe_refresh)
	SimpleSwipeRefreshLayout swipeRefreshLayout;

	@ViewInject(R.id.id_lv)
	RefreshListView listview;
	private OrderVehicleAdapter mAdapter;
	
	@ViewInject(R.id.view_load_fail)
	LinearLayout loadFailLayout;

	@ViewInject(R.id.view_load_null)
	LinearLayout loadNullLayout;
	
	private View view;
	private Context context;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The annotated fields are filled from this view before it is returned, so they are ready
		// when onActivityCreated runs.
		View view = inflater.inflate(R.layout.fragment_home_track, container, false);
		ViewUtils.inject(this, view);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Stored because the adapter constructor and HttpUtil.post both take a Context.
		context = getActivity();
		initView();
	}

	private User user;
	private int positionStatus;
	/**
	 * Argument key the creator puts in the fragment's Bundle; Bundle.getInt returns 0 when the key
	 * is absent.
	 */
	public static final String POSITION_STATUS = "positionStatus";
	private void initView() {
		user = MyApplication.getInstance().getUser_2();
		// getArguments() must not be null here, so the fragment has to be created with an
		// arguments Bundle.
		positionStatus = getArguments().getInt(POSITION_STATUS);
		mAdapter = new OrderVehicleAdapter(context, mList);
		listview.setAdapter(mAdapter);
		// Lets DriverMainActivity ask this list to reload through its static setter.
		DriverMainActivity.setOnOrderVehicleRefreshListener(new DriverMainActivity.OnOrderVehicleRefreshListener() {
			
			@Override
			public void onDataRefresh() {
				onRefresh();
			}
		});
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light,android.R.color.holo_green_light);
		// The swipe gesture shows the spinner before loading; the direct onRefresh path does not.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				isRefresh = true;
				swipeRefreshLayout.setRefreshing(true);
				loadData();
			}
		});
		// Load-more leaves isRefresh false so loadData raises the requested count instead of
		// resetting it.
		listview.setInterface(new RefreshListView.IonLoadListener() {

			@Override
			public void onLoad() {
				isRefresh = false;
				loadData();
			}
		});
		onRefresh();
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		loadData();
	}

	/**
	 * Requested item count: 10 after a refresh, then 20, 30 and so on with each load-more.
	 */
	private int pageNumber = 10;
	private final int INCREMENT = 10;
	List<OrderVehicle> mList = new ArrayList<OrderVehicle>();
	private boolean isRefresh = false;

	public void loadData() {
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", user.getUser_id());
		requestMap.put("token", user.getToken());
		// The status read from the arguments is sent with every request, together with the user's
		// id and token.
		requestMap.put("positionStatus", positionStatus);
		if (!isRefresh) {
			pageNumber = pageNumber + INCREMENT;
			requestMap.put("pageNumber", pageNumber);
		}else {
			pageNumber = 10;
			requestMap.put("pageNumber", pageNumber);
		}
		HttpUtil.post(context, ActionURL.ORDERVEHICLE, requestMap,
				new HttpResponseHandler() {

					@Override
					public void onSuccess(String content) throws Exception {
						YYResponseData responseData = YYResponseData
								.parseJsonString(content);
						if (responseData.getRet() == 0) {
							List<OrderVehicle> companyInfos = responseData
									.parseData(
											"result",
											new TypeToken<List<OrderVehicle>>() {
											});
							// Example: a request for 20 that returns 12 disables load-more and, on
							// a load-more, shows the all-loaded toast; getting exactly 20 keeps
							// load-more enabled.
							if (companyInfos != null
									&& companyInfos.size() < pageNumber) {
								listview.setPullOnLoading(false);
								if (!isRefresh) {
									BaseActivity.showSuccessToast("已全部加载完成");
								}
							} else {
								listview.setPullOnLoading(true);
							}
							
							// The whole list is replaced, so the growing count has to cover the
							// rows already on screen.
							mList = companyInfos;
							if (mAdapter==null) {
								mAdapter = new OrderVehicleAdapter(context, mList);
								listview.setAdapter(mAdapter);
							}else {
								mAdapter.setList(mList);
								mAdapter.notifyDataSetChanged();
								swipeRefreshLayout.setRefreshing(false);
								listview.setGone();
							}
							// An empty result shows the empty panel and hides the failure panel.
							if (mAdapter.getCount() == 0) {
								loadNullLayout.setVisibility(View.VISIBLE);
								loadFailLayout.setVisibility(View.GONE);
							}
						} else {
							// The toast helpers are called statically on BaseActivity because a
							// fragment has no instance of them.
							BaseActivity.showInfoToast(responseData.getMessage());
							loadFailLayout.setVisibility(View.VISIBLE);
							loadNullLayout.setVisibility(View.GONE);
						}
						swipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(Throwable error) {
						// On failure pageNumber keeps its raised value, and the failure panel
						// replaces the list area.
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
