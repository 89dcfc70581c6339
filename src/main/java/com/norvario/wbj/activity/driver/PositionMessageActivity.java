/*
 * Shows the driver's position messages in a swipe list with pull-to-refresh and load-more, and
 * lets each row be deleted through its right-side button. initView builds the adapter over mList,
 * wires the refresh, load-more and delete callbacks, and then starts the first load through
 * onRefresh. Every load goes through loadData, which reads the shared isRefresh flag set by its
 * caller to choose how many items to request, then replaces the whole list with the response. A
 * successful delete calls onRefresh, so the list is reloaded from the first 10 items instead of
 * being edited locally.
 */
package com.norvario.wbj.activity.driver;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.adapter.SwipePositionMessageAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.PositionMessage;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.widget.SimpleSwipeRefreshLayout;
import com.norvario.wbj.widget.SwipeRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PositionMessageActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.id_swipe_refresh)
	SimpleSwipeRefreshLayout swipeRefreshLayout;

	@ViewInject(R.id.id_lv)
	SwipeRefreshListView listview;
	private SwipePositionMessageAdapter mAdapter;

	@ViewInject(R.id.view_load_fail)
	LinearLayout loadFailLayout;

	@ViewInject(R.id.view_load_null)
	LinearLayout loadNullLayout;

	private User user;

	/**
	 * Item count sent to the server, not a page index: reset to 10 on refresh and raised by
	 * INCREMENT on each load-more.
	 */
	private int pageNumber = 10;
	private final int INCREMENT = 10;
	
	List<PositionMessage> mList = new ArrayList<PositionMessage>();
	/**
	 * Each caller sets this just before calling loadData; both loadData and its response handler
	 * read it to tell a refresh from a load-more.
	 */
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_position_message);
		ViewUtils.inject(this);
		setImmersiveBar();
		initView();
	}

	private void initView() {
		user = MyApplication.getInstance().getUser_2();
		// The adapter gets the list view's right-view width and a callback that passes the clicked
		// row's position to removeMessage.
		mAdapter = new SwipePositionMessageAdapter(mContext,
				listview.getRightViewWidth(),
				new SwipePositionMessageAdapter.IOnItemRightClickListener() {

					@Override
					public void onRightClick(View v, int position) {
						removeMessage(position);
					}
				}, mList);
		listview.setAdapter(mAdapter);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// The swipe gesture path shows the spinner explicitly before loading, which the direct
		// onRefresh call does not do.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				isRefresh = true;
				swipeRefreshLayout.setRefreshing(true);
				loadData();
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		// Load-more leaves the current count in place so loadData can raise it by INCREMENT.
		listview.setInterface(new SwipeRefreshListView.IonLoadListener() {
			
			@Override
			public void onLoad() {
				isRefresh = false;
				loadData();
			}
		});
		
		// Initial load, which requests the first 10 items.
		onRefresh();
	}

	/**
	 * Reads the row from the adapter's current list so the position matches what is on screen; the
	 * request names the message by its push_id along with the user's id and token.
	 */
	private void removeMessage(int position) {
		if (mAdapter != null) {
			mList = mAdapter.getList();
		}
		if (mList.get(position) != null) {
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("userId", user.getUser_id());
			requestMap.put("pushId", mList.get(position).getPush_id());
			requestMap.put("token", user.getToken());
			HttpUtil.post(mContext, ActionURL.DELETE_MESSAGE, requestMap,
					new HttpResponseHandler() {

						@Override
						public void onSuccess(String content) throws Exception {
							YYResponseData responseData = YYResponseData
									.parseJsonString(content);
							// Only ret 0 counts as deleted, and any other ret is dropped without a
							// message; reloading from the first page makes the removed row
							// disappear.
							if (responseData.getRet() == 0) {
								onRefresh();
								showSuccessToast("已删除");
							}
						}

						@Override
						public void onFailure(Throwable error) {
							super.onFailure(error);
							showErrorToast("网络异常");
						}
					}, "");
		}
	}

	/**
	 * Hides both status panels before posting; on success it replaces the list, and the response
	 * size compared with pageNumber decides whether load-more stays enabled.
	 */
	public void loadData() {
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", user.getUser_id());
		requestMap.put("token", user.getToken());
		// Example: the first refresh sends 10, and two later load-more calls send 20 and then 30.
		if (!isRefresh) {
			pageNumber = pageNumber + INCREMENT;
			requestMap.put("pageNumber", pageNumber);
		}else {
			pageNumber = 10;
			requestMap.put("pageNumber", pageNumber);
		}
		HttpUtil.post(mContext, ActionURL.POSITION_MESSAGE, requestMap,
				new HttpResponseHandler() {

					@Override
					public void onSuccess(String content) throws Exception {
						YYResponseData responseData = YYResponseData
								.parseJsonString(content);
						if (responseData.getRet() == 0) {
							List<PositionMessage> positionMessageList = responseData
									.parseData(
											"result",
											new TypeToken<List<PositionMessage>>() {
											});
							// A short result means no more items: for example, 14 items returned
							// for a request of 30 disables pull-loading. The toast appears only on
							// load-more, and a null list skips this branch, leaving load-more
							// enabled.
							if (positionMessageList != null
									&& positionMessageList.size() < pageNumber) {
								listview.setPullOnLoading(false);
								if (!isRefresh) {
									showSuccessToast("已全部加载完成");
								}
							} else {
								listview.setPullOnLoading(true);
							}
							
							// The response replaces the list instead of being appended, which is
							// why pageNumber grows to cover every row already shown.
							mList = positionMessageList;
							if (mAdapter==null) {
								mAdapter = new SwipePositionMessageAdapter(mContext,
										listview.getRightViewWidth(),
										new SwipePositionMessageAdapter.IOnItemRightClickListener() {
											
											@Override
											public void onRightClick(View v, int position) {
												removeMessage(position);
											}
										}, mList);
								listview.setAdapter(mAdapter);
							}else {
								mAdapter.setList(mList);
								mAdapter.notifyDataSetChanged();
								swipeRefreshLayout.setRefreshing(false);
								listview.setGone();
							}
							
							// An empty result shows the empty-state panel, but it does not disable
							// load-more by itself.
							if (mAdapter
									.getCount() == 0) {
								loadNullLayout.setVisibility(View.VISIBLE);
								loadFailLayout.setVisibility(View.GONE);
							}
						} else {
							// A non-zero ret shows the server's message and the failure panel.
							showInfoToast(responseData.getMessage());
							
							loadFailLayout.setVisibility(View.VISIBLE);
							loadNullLayout.setVisibility(View.GONE);
						}
						// Stops the spinner on every parsed response, including the branch that
						// just created the adapter.
						swipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(Throwable error) {
						// On network failure pageNumber keeps the value already raised for this
						// request, so the next load-more asks for INCREMENT more again.
						swipeRefreshLayout.setRefreshing(false);
						loadFailLayout.setVisibility(View.VISIBLE);
						loadNullLayout.setVisibility(View.GONE);
					}
				}, "");
	}

	/**
	 * Also called after a deletion; it always restarts from the first 10 items.
	 */
	@Override
	public void onRefresh() {
		isRefresh = true;
		loadData();
	}
}
