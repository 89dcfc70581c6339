/*
 * Shows a searchable list of Netdot items from the NETDOTLIST endpoint, with swipe-to-refresh and
 * load-more at the list bottom. Every load goes through loadData, which sends the search text, the
 * user's credentials and a row count. The load can come from a swipe, the list's load-more
 * callback, a search sent from the keyboard or a return from AddNetdotActivity. The caller sets
 * isRefresh just before loadData, and that flag decides whether the count resets to 10 or grows by
 * 10. NetdotListHandler reads the same flag and count when the reply arrives, and each successful
 * reply replaces the whole list rather than appending to it.
 */
package com.norvario.wbj.activity.route;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.adapter.NetdotListAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Netdot;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.response.ResponseNetdotList;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetdotListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

	@ViewInject(R.id.view_load_null)
	LinearLayout loadNullLayout;

	@ViewInject(R.id.view_load_fail)
	LinearLayout loadFailLayout;

	@ViewInject(R.id.netdot_search)
	EditText searchEdt;


	@ViewInject(R.id.id_swipe_refresh)
	SwipeRefreshLayout swipeRefreshLayout;

	@ViewInject(R.id.id_lv)
	RefreshListView listview;

	private NetdotListAdapter mAdapter;
	private InputMethodManager imm;//软键盘管理类

	/**
	 * Rows on screen; each successful reply replaces this reference with the server's list, and
	 * the adapter receives it through setList.
	 */
	List<Netdot> mList = new ArrayList<>();
	/**
	 * True for a refresh (count back to 10), false for a load-more (count plus INCREMENT); the
	 * reply handler reads it again to decide on the end-of-list toast.
	 */
	private boolean isRefresh = false;
	/**
	 * Row count sent as pageNumber; since each reply replaces the list, it grows with every
	 * load-more: a refresh sends 10, then two load-mores send 20 and 30.
	 */
	private int pageNumber = 10;
	private final int INCREMENT = 10;
	/**
	 * Read in initView; loadData reads its company id, user id and token, so no load may start
	 * before initView has set it.
	 */
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_netdot);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		ViewUtils.inject(this);
		setImmersiveBar();
		initView();
	}

	private void initView(){
		user = MyApplication.getInstance().getUser_2();
		searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A keyboard send action or an Enter key event hides the keyboard and reloads with
				// the current search text; isRefresh is left as it is, so the count follows
				// whether the last load was a refresh or a load-more.
				if (actionId == EditorInfo.IME_ACTION_SEND || (event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					imm.hideSoftInputFromWindow(searchEdt.getWindowToken(), 0);
					loadData();
					return true;
				}
				return false;
			}
		});

		mAdapter = new NetdotListAdapter(mContext, mList);
		listview.setAdapter(mAdapter);

		// 为SwipeRefreshLayout设置各种颜色
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// 为SwipeRefreshLayout设置监听事件

		swipeRefreshLayout.setOnRefreshListener(this);
		// This listener replaces the one set by the call just above, so a swipe runs this body,
		// which also turns on the spinner before loading.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				swipeRefreshLayout.setRefreshing(true);
				loadData();
			}
		});

		// Load-more from the list bottom clears isRefresh, so loadData adds INCREMENT to the
		// count.
		listview.setInterface(new RefreshListView.IonLoadListener() {
			@Override
			public void onLoad() {
				isRefresh = false;
				loadData();
			}
		});

		// Initial load, run once the adapter and listeners are in place; it uses this class's
		// onRefresh, which does not turn on the spinner.
		onRefresh();
	}


	@Override
	public void onRefresh() {
		isRefresh = true;
		loadData();
	}

	public void loadData() {

		// Both status views are hidden before each request; the handler shows one again on an
		// empty reply or a failure.
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		HashMap<String, Object> requestMap = new HashMap<>();
		requestMap.put("searchItem",searchEdt.getText().toString().trim());
		requestMap.put("companyId", user.getCompany_id());
		requestMap.put("userId", user.getUser_id());
		requestMap.put("token", user.getToken());

		if (!isRefresh) {
			pageNumber += INCREMENT;
			requestMap.put("pageNumber", pageNumber);
		} else {
			pageNumber = 10;
			requestMap.put("pageNumber", pageNumber);
		}
		HttpUtil.get(mContext, ActionURL.NETDOTLIST, requestMap, new NetdotListHandler());
	}


	private class NetdotListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			ResponseNetdotList result = JsonUtil.fromJson(content, ResponseNetdotList.class);
			switch (result.getRet()) {
				case 0:
					List<Netdot> list = result.getResult();
					// An empty result replaces the list too, so a search without a match leaves no
					// old rows on screen; only a null result keeps them.
					if (list != null) {//获取数据成功
						mList = list;
					}
					// Fewer rows than asked for means nothing more is left, so load-more is
					// switched off; e.g. asking for 30 and getting 25. The toast shows only on a
					// load-more, and a null list leaves load-more on.
					if (list != null && list.size() < pageNumber) {
						listview.setPullOnLoading(false);
						if (!isRefresh) {
							showSuccessToast("已全部加载完成");
						}
					} else {
						listview.setPullOnLoading(true);
					}
					// initView already made the adapter, so normally the else branch runs, which
					// also stops the spinner.
					if (mAdapter == null) {
						mAdapter = new NetdotListAdapter(mContext, mList);
						listview.setAdapter(mAdapter);
					}else {
						mAdapter.setList(mList);
						mAdapter.notifyDataSetChanged();

						swipeRefreshLayout.setRefreshing(false);
						listview.setGone();
					}
					if (mAdapter.getCount() == 0) {//如果一条数据都没哟，显示无数据
						loadNullLayout.setVisibility(View.VISIBLE);
						loadFailLayout.setVisibility(View.GONE);
					}

					break;
				default:
					showInfoToast(result.getMessage());
					loadFailLayout.setVisibility(View.VISIBLE);
					loadNullLayout.setVisibility(View.GONE);
					break;

			}
			// The spinner is stopped whatever the ret value.
			swipeRefreshLayout.setRefreshing(false);

		}

		@Override
		public void onFailure(Throwable error) {
			swipeRefreshLayout.setRefreshing(false);
			//显示请求失败
			loadFailLayout.setVisibility(View.VISIBLE);
			loadNullLayout.setVisibility(View.GONE);
		}
	}

	@OnClick(R.id.addline_txt)
	public void addLineTxtOnClick(View v){
		startActivityForResult(new Intent(mContext,AddNetdotActivity.class),666);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful add, the list reloads from a count of 10.
		if (requestCode == 666 &&resultCode == RESULT_OK){
			onRefresh();
		}
	}
}
