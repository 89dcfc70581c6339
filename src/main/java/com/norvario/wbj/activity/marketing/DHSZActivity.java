/*
 * Lists the company's exchange goods and opens their detail or add screens. No fetch happens in
 * init; getGoodsList runs on every onResume and on each swipe refresh. It posts the user's
 * company, ids and token, then replaces datas in place with the result sorted so status 1 items
 * come first. MyAdapter renders datas directly. Item taps shift the list position by one to find
 * the item and open GoodsDetailsActivity with its id, and the title action opens AddGoodsActivity.
 */
package com.norvario.wbj.activity.marketing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.ExpiryInfo;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.view.YYListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 兑换商品
 */
public class DHSZActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	/**
	 * The title bar's action text is reused here as the "添加" button.
	 */
	@ViewInject(R.id.title_sure_tv)
	TextView addTv;
	@ViewInject(R.id.yx_listView)
	YYListView listView;
	@ViewInject(R.id.yx_SRFL)
	SwipeRefreshLayout swipeRefreshLayout;
	@ViewInject(R.id.activity_title)
	TextView titleTv;
	private MyAdapter myAdapter;
	/**
	 * Shared with MyAdapter, which reads it on every call; getGoodsList refills this same instance
	 * rather than replacing it, so the adapter's view of the data stays current.
	 */
	private List<ExpiryInfo> datas = new ArrayList<ExpiryInfo>();
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dhsz);
		ViewUtils.inject(this);
		setImmersiveBar();
		init();
	}

	private void init() {
		user = MyApplication.getInstance().getUser_2();
		titleTv.setText(R.string.expiry_setting);
		addTv.setText("添加");
		addTv.setVisibility(View.VISIBLE);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		swipeRefreshLayout.setOnRefreshListener(this);

		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		// The list view's own pull loading and refreshing are off; SwipeRefreshLayout drives
		// reloads instead.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setOnItemClickListener(this);
		listView.setDividerHeight(0);
	}

	/**
	 * Empty body; addGoodsAct is also bound to this view id and holds the navigation.
	 */
	@OnClick(R.id.title_sure_tv)
	private void addGoods(View v) {
	}

	/**
	 * 获取商品列表
	 */
	private void getGoodsList() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("companyId", user.getCompany_id());
		params.put("userId", user.getUser_id());
		params.put("token", user.getToken());
		params.put("pageNumber", "1000");
		HttpUtil.post(this, ActionURL.GET_EXCHANGE_GOODS_LIST, params, new HttpResponseHandler() {
			@Override
			public void onSuccess(String responseString) throws Exception {
				// The spinner is stopped before parsing, so it stops even when ret is non-zero or
				// parsing throws.
				swipeRefreshLayout.setRefreshing(false);
				YYResponseData rd = YYResponseData.parseJsonString(responseString);
				// On a non-zero ret the previous items stay on screen.
				if (rd.getRet() == 0) {
					datas.clear();
					datas.addAll(sortEList(rd.parseData("result", new TypeToken<List<ExpiryInfo>>() {
					})));
					myAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * status为1的商品排在前面，其余的排在后面
	 */
	private List<ExpiryInfo> sortEList(List<ExpiryInfo> list) {
		List<ExpiryInfo> unList = new ArrayList<>();
		List<ExpiryInfo> hasList = new ArrayList<>();
		for (ExpiryInfo exchangeGoods : list) {
			if (exchangeGoods.getStatus() == 1) {
				unList.add(exchangeGoods);
			} else {
				hasList.add(exchangeGoods);
			}
		}
		unList.addAll(hasList);
		return unList;
	}

	@Override
	public void onRefresh() {
		getGoodsList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume covers the first load and shows changes made on the add or
		// detail screens.
		getGoodsList();
	}

	@OnClick(R.id.title_sure_tv)
	private void addGoodsAct(View view) {
		startActivity(new Intent(this, AddGoodsActivity.class));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position is one ahead of the data index, so a tap at position 1 opens
		// datas.get(0).
		ExpiryInfo exchangeGoods = datas.get(position - 1);
		if (exchangeGoods != null) {
			startActivity(new Intent(this, GoodsDetailsActivity.class).putExtra("GOODS_ID",
					exchangeGoods.getExchange_goods_id()));
		}
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the row position, not a goods id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag; only new rows are inflated and
			// injected.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(DHSZActivity.this).inflate(R.layout.item_yx_dhsz, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ExpiryInfo exchangeGoods = datas.get(position);
			if (exchangeGoods != null) {
				// The image path from the server is relative and is prefixed with the base URL.
				String pathString = ActionURL.URL + exchangeGoods.getPath();
				// fit() resizes to the ImageView bounds, so the image loads after layout and
				// centerCrop fills it without distortion.
				Picasso.with(DHSZActivity.this).load(pathString).fit().centerCrop().into(holder.goodsIv);
				holder.goodsNameTv.setText(exchangeGoods.getTitle());
				holder.goodsIntegralTv.setText(String.valueOf(exchangeGoods.getNeed_points()));
				// The marker is hidden for status 1 and shown for every other status, matching the
				// grouping done by sortEList.
				holder.goodsOnsaleStatusIv.setVisibility(exchangeGoods.getStatus() == 1 ? View.GONE : View.VISIBLE);
			}
			return convertView;
		}

		/**
		 * Fields are filled by ViewUtils.inject(holder, convertView) from the inflated row.
		 */
		class ViewHolder {
			@ViewInject(R.id.item_dhsz_goods_iv)
			ImageView goodsIv;
			@ViewInject(R.id.item_dhsz_goods_name_tv)
			TextView goodsNameTv;
			@ViewInject(R.id.item_dhsz_goods_integral_tv)
			TextView goodsIntegralTv;
			@ViewInject(R.id.item_dhsz_goods_onsalestatus_iv)
			ImageView goodsOnsaleStatusIv;
		}
	}

}
