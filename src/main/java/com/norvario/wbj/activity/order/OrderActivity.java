/*
 * Lists the company's orders for one status at a time, with three tabs and pull-to-refresh. The
 * tab index is sent as the status parameter and is also the OrderAdapter mode. Switching tabs
 * therefore moves the underline, recolours the labels, empties mList, builds a new adapter and
 * reloads. Each request carries its tab in an OrderListHandler, and answers for a tab that is no
 * longer current are dropped. isRefresh tells the next successful answer to replace the list
 * rather than append to it.
 */
package com.norvario.wbj.activity.order;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.adapter.OrderAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Order;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 订单列表：已预约、已受理、已取消三个选项卡，下拉刷新。
 * 选项卡的序号就是请求的订单状态，也是 OrderAdapter 的模式（0 受理、1 评价、2 已取消）。
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.text1)
	TextView text1;
	@ViewInject(R.id.text2)
	TextView text2;
	@ViewInject(R.id.text3)
	TextView text3;
	@ViewInject(R.id.tabLine)
	ImageView tabLine;
	@ViewInject(R.id.id_swipe_refresh)
	SwipeRefreshLayout swipeRefreshLayout;
	@ViewInject(R.id.id_lv)
	ListView listview;
	@ViewInject(R.id.view_load_null)
	LinearLayout loadNullLayout;
	@ViewInject(R.id.view_load_fail)
	LinearLayout loadFailLayout;

	private User user;
	private OrderAdapter mAdapter;
	List<Order> mList = new ArrayList<Order>();
	/**
	 * Set before each request so the next successful answer clears mList first; reset to false
	 * once that answer is applied.
	 */
	private boolean isRefresh = false;
	/** 当前选项卡：0 已预约 1 已受理 2 已取消 */
	private int status = 0;
	private int oneTabWid;// 一个选项卡的宽度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		ViewUtils.inject(this);
		setImmersiveBar();
		initCursorPos();
		initView();
	}

	private void initView() {
		// Read once here; loadData uses it without a null check.
		user = MyApplication.getInstance().getUser_2();
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		text3.setOnClickListener(this);
		// The mode is fixed when the adapter is built, which is why setTab builds a new one.
		mAdapter = new OrderAdapter(mContext, mList, status);
		listview.setAdapter(mAdapter);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		swipeRefreshLayout.setOnRefreshListener(this);
		// Posted so the spinner is shown once the layout has been laid out.
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		});
		// setRefreshing 不会回调监听，第一次加载手动触发
		onRefresh();
	}

	/**
	 * 下划线放在第一个选项卡的中间
	 */
	private void initCursorPos() {
		// Centres the underline bitmap in one third of the screen width: with a 1080 px screen and
		// a 120 px bitmap, oneTabWid is 360 and the offset is (360 - 120) / 2 = 120.
		int bmpw = BitmapFactory.decodeResource(getResources(), R.drawable.tab).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		oneTabWid = dm.widthPixels / 3;
		Matrix matrix = new Matrix();
		matrix.postTranslate((oneTabWid - bmpw) / 2, 0);
		tabLine.setImageMatrix(matrix);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text1:
			setTab(0);
			break;
		case R.id.text2:
			setTab(1);
			break;
		case R.id.text3:
			setTab(2);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换选项卡：移动下划线、设置文字颜色，换成对应模式的适配器并重新加载
	 */
	private void setTab(int index) {
		// Tapping the current tab neither animates nor reloads.
		if (index == status) {
			return;
		}
		// Built before status changes, so it runs from the old tab's x to the new one; e.g. tab 0
		// to 2 with 360 px tabs moves from 0 to 720, and fillAfter keeps the line there
		// afterwards.
		Animation animation = new TranslateAnimation(oneTabWid * status, oneTabWid * index, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		tabLine.startAnimation(animation);
		status = index;

		TextView[] textViews = { text1, text2, text3 };
		for (int i = 0; i < textViews.length; i++) {
			// The selected label gets the system colour, the other two the normal text colour.
			int color = i == index ? R.color.system : R.color.system_text;
			textViews[i].setTextColor(getResources().getColor(color));
		}

		// 换选项卡时先清空，免得上一个选项卡的订单带着新模式的按钮显示
		mList.clear();
		mAdapter = new OrderAdapter(mContext, mList, status);
		listview.setAdapter(mAdapter);
		swipeRefreshLayout.setRefreshing(true);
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
		// The current tab index is sent as the order status.
		requestMap.put("status", status);
		requestMap.put("companyId", user.getCompany_id());
		requestMap.put("userId", user.getUser_id());
		requestMap.put("token", user.getToken());
		// The handler records the tab this request was sent for.
		HttpUtil.get(mContext, ActionURL.ORDERLIST, requestMap, new OrderListHandler(status));
	}

	private class OrderListHandler extends HttpResponseHandler {
		/** 发请求时的选项卡，应答回来时已换了选项卡就丢弃 */
		private int requestStatus;

		OrderListHandler(int requestStatus) {
			this.requestStatus = requestStatus;
		}

		@Override
		public void onSuccess(String content) throws Exception {
			// E.g. a tab 0 request answering after the user switched to tab 1 changes nothing.
			if (requestStatus != status) {
				return;
			}
			YYResponseData responseData = YYResponseData.parseJsonString(content);
			if (responseData.getRet() == 0) {
				List<Order> list = responseData.parseData("result", new TypeToken<List<Order>>() {
				});
				if (isRefresh) {
					mList.clear();
					isRefresh = false;
				}
				// An empty or missing list shows the empty view; on a refresh the old orders were
				// already cleared above.
				if (list != null && list.size() > 0) {
					mList.addAll(list);
				} else {
					loadNullLayout.setVisibility(View.VISIBLE);
				}
				mAdapter.notifyDataSetChanged();
			} else {
				// A non-zero ret shows the server message and the failure view instead of the
				// empty view.
				showInfoToast(responseData.getMessage());
				loadFailLayout.setVisibility(View.VISIBLE);
				loadNullLayout.setVisibility(View.GONE);
			}
			// The spinner stops after both the success and the error branch.
			swipeRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onFailure(Throwable error) {
			// Stale failures are ignored too, so they cannot stop the spinner or show a failure
			// over the current tab's request.
			if (requestStatus != status) {
				return;
			}
			swipeRefreshLayout.setRefreshing(false);
			loadFailLayout.setVisibility(View.VISIBLE);
			loadNullLayout.setVisibility(View.GONE);
		}
	}
}
