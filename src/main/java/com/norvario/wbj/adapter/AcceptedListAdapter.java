/*
 * Binds a list of LineOrder records to rows built from the item_accepted layout, one row per
 * element. getView reuses a recycled row when the list view offers one and takes its ViewHolder
 * from the view tag. Otherwise it inflates a new row and lets xUtils fill the holder's annotated
 * TextViews. Each bound row shows the order's fields behind fixed labels, and tapping the phone
 * field dials the sender.
 */
package com.norvario.wbj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.R;
import com.norvario.wbj.bean.LineOrder;
import com.norvario.wbj.utils.DateUtils;
import com.norvario.wbj.utils.PhoneUtil;

import java.util.List;

/**
 * 已受理订单列表适配器（某条线路上已受理的货源）
 */
public class AcceptedListAdapter extends BaseAdapter {

	private Context context;
	private List<LineOrder> list;

	/**
	 * The list is stored by reference, so a caller that changes it afterwards must call
	 * notifyDataSetChanged for the rows to follow.
	 */
	public AcceptedListAdapter(Context context, List<LineOrder> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public LineOrder getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing parent with attachToRoot false applies the row root's layout params without
			// adding the row to parent here.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_accepted, parent, false);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LineOrder order = list.get(position);
		// A null entry skips all binding, so a recycled row keeps the text and click listener of
		// the order it showed before.
		if (order != null) {
			holder.orderSnTxt.setText("订单号：" + order.getOrder_no());
			holder.timeTxt.setText(DateUtils.convert(order.getCreate_time()));
			holder.sender.setText("发货人：" + order.getSender());
			holder.senderPhone.setText("电话：" + order.getSender_phone());
			holder.goodsTxt.setText("货物：" + order.getGoods());
			holder.volumeTxt.setText("体积：" + order.getVolume());
			holder.weightTxt.setText("重量：" + order.getWeight());
			holder.quantityTxt.setText("件数：" + order.getQuantity());
			holder.addressTxt.setText("接货地址：" + order.getAddress());
			// 点击电话拨打发货人
			holder.senderPhone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// order is final, so each listener dials the phone of the order bound in this
					// call; rebinding a recycled row replaces the listener.
					PhoneUtil.callToContact(context, order.getSender_phone());
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		@ViewInject(R.id.tv_order_sn)
		TextView orderSnTxt;
		@ViewInject(R.id.tv_order_time)
		TextView timeTxt;
		@ViewInject(R.id.tv_sender)
		TextView sender;
		@ViewInject(R.id.tv_sender_phone)
		TextView senderPhone;
		@ViewInject(R.id.goods_txt)
		TextView goodsTxt;
		@ViewInject(R.id.volume_txt)
		TextView volumeTxt;
		@ViewInject(R.id.weight_txt)
		TextView weightTxt;
		@ViewInject(R.id.quantity_txt)
		TextView quantityTxt;
		@ViewInject(R.id.address_txt)
		TextView addressTxt;
	}
}
