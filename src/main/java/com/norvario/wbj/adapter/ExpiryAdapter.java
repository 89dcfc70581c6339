/*
 * Shows redemption records as rows of item_yx_select. Each row holds either a DJCXExpiryInfo or a
 * DrawOrderInfo, and shows its title, user name, order number, mobile number and a status icon.
 * setDatas copies the caller's records into the adapter's own list and redraws. Tapping a row's
 * status icon hands that row's record and position to the listener set through
 * setOnStatusClickListener.
 */
package com.norvario.wbj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.R;
import com.norvario.wbj.bean.DJCXExpiryInfo;
import com.norvario.wbj.bean.DrawOrderInfo;

import java.util.ArrayList;
import java.util.List;

public class ExpiryAdapter<T> extends BaseAdapter {
	/**
	 * Owned by the adapter. setDatas copies into it, so later edits to the caller's list do not
	 * show until setDatas is called again. getDatas hands out this same list, so edits made
	 * through it need notifyDataSetChanged.
	 */
	private List<T> datas = new ArrayList<T>();
	private Context context;
	private OnStatusClickListener listener;

	public ExpiryAdapter(Context context) {
		this.context = context;
	}

	public void setDatas(List<T> datas) {
		// A null list is ignored; an empty one clears the rows.
		if (datas == null)
			return;
		this.datas.clear();
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	public List<T> getDatas() {
		return datas;
	}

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
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows reuse the holder stored in the tag, so injection happens only once per
		// inflated view.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_yx_select,
					null);
			ViewUtils.inject(holder, view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final T info = datas.get(position);
		if (info != null) {
			// Any non-null item that is not a DJCXExpiryInfo is cast to DrawOrderInfo, so an item
			// of a third type throws ClassCastException here.
			if (info instanceof DJCXExpiryInfo) {
				DJCXExpiryInfo expiryInfo = (DJCXExpiryInfo) info;
				holder.titleTv.setText(reNull(expiryInfo.getTitle()));
				holder.nameTv.setText("用户名：" + reNull(expiryInfo.getNick_name()));
				holder.numberTv
						.setText("兑换号：" + reNull(expiryInfo.getOrder_no()));
				holder.phoneTv.setText("手机号：" + reNull(expiryInfo.getMobile()));

				// The click listener is replaced on every bind, so a recycled view reports its
				// current item and position rather than those of an earlier row.
				holder.statusIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.onCallBack(info, position);
					}
				});
				// Only exchange_status 1 gives icon_yx_qrlq. Every other value, such as 0 or 2,
				// gives icon_yx_lqcg.
				holder.statusIv
						.setBackgroundDrawable(((DJCXExpiryInfo) info)
								.getExchange_status() == 1 ? context
								.getResources().getDrawable(
										R.drawable.icon_yx_qrlq) : context
								.getResources().getDrawable(
										R.drawable.icon_yx_lqcg));
			} else {
				final DrawOrderInfo drawOrderInfo = (DrawOrderInfo)info;
				// The prize name is set without reNull, so an empty name leaves the title blank.
				holder.titleTv.setText(drawOrderInfo.getPrize_name());
				holder.nameTv.setText("用户名：" + reNull(drawOrderInfo.getNick_name()));
				holder.numberTv.setText("兑换号：" + reNull(drawOrderInfo.getOrder_no()));
				holder.phoneTv.setText("手机号:"+reNull(drawOrderInfo.getMobile()));
				holder.statusIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listener.onCallBack(drawOrderInfo, position);
					}
				});
				holder.statusIv
						.setBackgroundDrawable(drawOrderInfo
								.getExchange_status() == 1 ? context
								.getResources().getDrawable(
										R.drawable.icon_yx_qrlq) : context
								.getResources().getDrawable(
										R.drawable.icon_yx_lqcg));
			}

		}
		return view;
	}

	/**
	 * Turns null or empty text into a single space, so a missing mobile shows as the label plus "
	 * ".
	 */
	private String reNull(String string) {
		if (TextUtils.isEmpty(string))
			return " ";
		return string;
	}

	public interface OnStatusClickListener {
		/**
		 * info arrives as Object, so callers cast it to DJCXExpiryInfo or DrawOrderInfo as the
		 * list holds.
		 */
		void onCallBack(Object info, int position);
	}

	public void setOnStatusClickListener(OnStatusClickListener listener) {
		this.listener = listener;
	}

	static class ViewHolder {
		@ViewInject(R.id.item_select_title_tv)
		TextView titleTv;
		@ViewInject(R.id.item_select_name_tv)
		TextView nameTv;
		@ViewInject(R.id.item_select_number_tv)
		TextView numberTv;
		@ViewInject(R.id.item_select_phone_tv)
		TextView phoneTv;
		@ViewInject(R.id.item_select_status_iv)
		ImageView statusIv;
	}
}
