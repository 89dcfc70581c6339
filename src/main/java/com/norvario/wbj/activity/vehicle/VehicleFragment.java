/*
 * Shows the logged-in user's vehicle list in a paged list with pull-to-refresh, pull-up loading
 * and an optional vehicle-type filter. initView wires four triggers to loadData: the filter
 * callback from VehicleHomeActivity, the refresh callback from MainActivity, the swipe gesture and
 * the list's load-more listener. Each trigger first sets isRefresh, and sometimes carType, and
 * loadData reads both fields to build the request. Each response replaces the adapter's whole list
 * and sets whether more can be loaded and whether the empty or failure view shows.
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
import com.norvario.wbj.activity.MainActivity;
import com.norvario.wbj.adapter.MyVehicleAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.CradType;
import com.norvario.wbj.bean.MyVehicle;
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
 * 我的车辆
 *
 */
public class VehicleFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * These views are assigned by ViewUtils.inject in onCreateView, so initView must not run
	 * before that.
	 */
	@ViewInject(R.id.id_lv)
	RefreshListView listview;
	@ViewInject(R.id.id_swipe_refresh)
	SimpleSwipeRefreshLayout swipeRefreshLayout;
	@ViewInject(R.id.view_load_fail)
	LinearLayout loadFailLayout;
	@ViewInject(R.id.view_load_null)
	LinearLayout loadNullLayout;

	private View view;
	private Context context;
	private User user;

	private MyVehicleAdapter mAdapter;

	/**
	 * Holds how many items to request, not a page index: 10 on refresh, then 20, 30 and so on for
	 * each load-more.
	 */
	private int pageNumber = 10; // 页码
	private final int INCREMENT = 10; // 增加数量
	List<MyVehicle> mList = new ArrayList<>();

	/**
	 * Set by every trigger before loadData; it decides whether pageNumber resets to 10 or grows by
	 * INCREMENT.
	 */
	private boolean isRefresh = false; // 是否下拉刷新
	/**
	 * The filter picked in VehicleHomeActivity's dialog; when null, loadData sends no typeId.
	 */
	private CradType carType; // 车型选择

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vehicle, container, false);
		ViewUtils.inject(this, view); // 注入view和事件
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set before initView because the adapter and HttpUtil.post both take this context.
		this.context = getActivity();

		initView(); // 初始化view
	}

	private void initView() {
		// loadData reads company, user id and token from this user without a null check.
		user = MyApplication.getInstance().getUser_2();
		mAdapter = new MyVehicleAdapter(context, mList);
		listview.setAdapter(mAdapter);

		// 车辆类型筛选回调
		VehicleHomeActivity.setOnSelectCallBack(new VehicleHomeActivity.OnSelectCallBack() {

			@Override
			public void onCarTypeCallBack(CradType cradType) {
				// Stores the pick before reloading, so this and every later load sends its typeId.
				carType = cradType;
				onRefresh();
			}
		});

		// 刷新车辆回调
		MainActivity
				.setOnRefreshVehicleCallBack(new MainActivity.OnRefreshVehicleCallBack() {

					@Override
					public void onRefreshCallBack() {
						// Calls this fragment's own onRefresh, so the current carType filter is
						// kept.
						onRefresh();
					}
				});

		// 以下为刷新样式
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				isRefresh = true;
				// A manual swipe drops the type filter, unlike the callbacks above, which keep it.
				carType = null;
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

		// The first load runs as a refresh: 10 items, no type filter.
		onRefresh(); // 自动刷新数据
	}

	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh() {
		// Does not clear carType, so a filtered list stays filtered.
		isRefresh = true;
		loadData();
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
		requestMap.put("userId", user.getUser_id());
		requestMap.put("token", user.getToken());
		if (carType != null)
			requestMap.put("typeId", carType.getMotorcycle_type_id());

		// For example, refresh sends 10; two load-mores then send 20 and 30, and each response
		// holds the full list up to that count.
		if (!isRefresh) {
			pageNumber += INCREMENT;
			requestMap.put("pageNumber", pageNumber);
		} else {
			pageNumber = 10;
			requestMap.put("pageNumber", 10);
		}

		HttpUtil.post(context, ActionURL.MYVEHICLE_LIST, requestMap,
				new HttpResponseHandler() {

					@Override
					public void onSuccess(String content) throws Exception {
						YYResponseData responseData = YYResponseData
								.parseJsonString(content);
						// A ret of 0 means success; any other value shows the server message and
						// the failure view.
						if (responseData.getRet() == 0) {
							// 成功后回调
							List<MyVehicle> myVehicleInfos = responseData
									.parseData(
											"result",
											new TypeToken<List<MyVehicle>>() {
											});

							// Fewer items than requested means the server has no more, so
							// load-more is turned off. For example, a request for 20 that gets 14
							// back stops paging.
							if (myVehicleInfos != null
									&& myVehicleInfos.size() < pageNumber) {
								listview.setPullOnLoading(false);
								if (!isRefresh) {
									// The toast only shows for load-more; a refresh that returns a
									// short list ends quietly.
									BaseActivity.showSuccessToast("已全部加载完成");
								}
							} else {
								listview.setPullOnLoading(true);
							}

							// The response replaces the list outright rather than being appended,
							// because each request asks for all items from the start.
							mList = myVehicleInfos;

							// initView creates the adapter before any load, so the else branch is
							// the path taken here.
							if (mAdapter == null) {
								mAdapter = new MyVehicleAdapter(context,
										mList);
								listview.setAdapter(mAdapter);
							} else {
								mAdapter.setList(mList);
								mAdapter.notifyDataSetChanged();
								swipeRefreshLayout.setRefreshing(false);
								listview.setGone();
							}

							// A successful but empty result shows the empty view in place of the
							// failure view.
							if (mAdapter.getCount() == 0) {
								loadNullLayout.setVisibility(View.VISIBLE);
								loadFailLayout.setVisibility(View.GONE);
							}

						} else {
							// 失败后回调
							BaseActivity.showInfoToast(responseData.getMessage());
							loadFailLayout.setVisibility(View.VISIBLE);
							loadNullLayout.setVisibility(View.GONE);
						}
						swipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(Throwable error) {
						// 失败回调
						swipeRefreshLayout.setRefreshing(false);
						// A network or handler error also stops the swipe spinner, so it does not
						// keep spinning.
						loadFailLayout.setVisibility(View.VISIBLE);
						loadNullLayout.setVisibility(View.GONE);
					}
				}, "");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.removeView(view);
		}
	}

}
