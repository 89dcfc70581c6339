/*
 * Shows the position track history of one order vehicle as a list with pull-to-refresh and pull-up
 * load-more. Both gestures call loadData, which sends the order vehicle id, user id, token and a
 * record count. A refresh resets the count to 10, a load-more raises it by 10, and each response
 * replaces the whole list. The isRefresh flag set before each call tells the request how to size
 * itself and tells the response whether to announce the end of data. The empty and failure views
 * are hidden before each request and shown again from its result.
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
import com.norvario.wbj.adapter.TrackAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Track;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.widget.RefreshListView;
import com.norvario.wbj.widget.SimpleSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PositionDetailFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	@ViewInject(R.id.id_lv)
	RefreshListView listview;
	@ViewInject(R.id.id_swipe_refresh)
	SimpleSwipeRefreshLayout swipeRefreshLayout;
	@ViewInject(R.id.view_load_null)
	LinearLayout loadNullLayout;
	@ViewInject(R.id.view_load_fail)
	LinearLayout loadFailLayout;

	private Context context;

	private TrackAdapter mAdapter;

	private User user;

	private View view;

	/**
	 * Number of records asked for in one request, not a page index: a fresh load asks for 10 and
	 * each load-more asks for 10 more, giving 10, 20, 30.
	 */
	private int pageNumber = 10;

	private final int INCREMENT = 10;
	
	private String orderVehicleId;

	List<Track> mList = new ArrayList<Track>();

	/**
	 * Written just before each loadData call; it is read both when building the request and later
	 * in the asynchronous response.
	 */
	private boolean isRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_company, container, false);
		ViewUtils.inject(this, view);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		initView();

	}

	private void initView() {
		// Reads the "orderVehicleId" argument that PositionHistoryActivity puts in the fragment's
		// bundle.
		orderVehicleId = getArguments().getString("orderVehicleId");
		// loadData reads the id and token from this user, so a logged-in user must be stored
		// before the fragment starts.
		user = MyApplication.getInstance().getUser_2();
		mAdapter = new TrackAdapter(context, mList);
		listview.setAdapter(mAdapter);

		// 设置下拉刷新的按钮的颜色
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		// 设置下拉刷新的监听
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				swipeRefreshLayout.setRefreshing(true);
				loadData();
			}
		});
		listview.setInterface(new RefreshListView.IonLoadListener() {
			@Override
			public void onLoad() {
				isRefresh = false;
				loadData();
			}
		});
		// Triggers the first load of 10 records directly; the swipe spinner is not switched on for
		// it.
		onRefresh();
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		loadData();
	}

	public void loadData() {
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("orderVehicleId", orderVehicleId);
		requestMap.put("userId", user.getUser_id());
		requestMap.put("token", user.getToken());
		if (!isRefresh) {
			pageNumber += INCREMENT;
			requestMap.put("pageNumber", pageNumber);
		} else {
			pageNumber = 10;
			requestMap.put("pageNumber", 10);
		}

		HttpUtil.post(context, ActionURL.POSITIONHISTORY, requestMap, new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) throws Exception {
				YYResponseData responseData = YYResponseData.parseJsonString(content);
				if (responseData.getRet() == 0) {
					List<Track> companyInfos = responseData.parseData("result",
							new TypeToken<List<Track>>() {});
					// Fewer records than asked for means the server has no more. Asking for 20 and
					// getting 17 turns load-more off and, on a load-more, toasts that everything
					// is loaded. Getting a full 20 keeps load-more on.
					if (companyInfos != null && companyInfos.size() < pageNumber) {
						listview.setPullOnLoading(false);
						if (!isRefresh)
							BaseActivity.showSuccessToast("已全部加载完成");
					} else {
						listview.setPullOnLoading(true);
					}
					// The response list replaces the current one instead of being appended; with
					// the growing request count this shows the first pageNumber records.
					mList = companyInfos;
					if (mAdapter == null) {
						mAdapter = new TrackAdapter(context, mList);
						listview.setAdapter(mAdapter);
					} else {
						mAdapter.setList(mList);
						mAdapter.notifyDataSetChanged();
						swipeRefreshLayout.setRefreshing(false);
						listview.setGone();
					}
					// A successful response with no records shows the empty view instead of the
					// failure view.
					if (mAdapter.getCount() == 0) {
						loadNullLayout.setVisibility(View.VISIBLE);
						loadFailLayout.setVisibility(View.GONE);
					}
				} else {
					BaseActivity.showInfoToast(responseData.getMessage());
					loadFailLayout.setVisibility(View.VISIBLE);
					loadNullLayout.setVisibility(View.GONE);
				}
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onFailure(Throwable error) {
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
