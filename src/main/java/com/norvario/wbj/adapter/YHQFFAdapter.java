/*
 * Shows CouponInfo rows with the name, face value, usage counts and a status icon, and forwards
 * clicks on that icon to an onShareListener. setDatas copies the given items into the adapter's
 * own list and refreshes the view, so later changes to the caller's list do not show until
 * setDatas is called again. The xUtils ViewUtils.inject call fills the ViewHolder from its
 * @ViewInject ids when a row is first inflated. Status 1 selects the active styling, and only rows
 * with that status pass clicks on.
 */
package com.norvario.wbj.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.R;
import com.norvario.wbj.bean.CouponInfo;

import java.util.ArrayList;
import java.util.List;

public class YHQFFAdapter extends BaseAdapter {

	/**
	 * Owned by the adapter and never replaced, only cleared and refilled, so getCount and getView
	 * always read this one list.
	 */
	private List<CouponInfo> datas = new ArrayList<CouponInfo>();
	private Context context;
	private Resources resources;
	private onShareListener listener;

	public YHQFFAdapter(Context ctx) {
		context = ctx;
		this.resources = ctx.getResources();
	}
	
	public void setDatas(List<CouponInfo> list){
		// A null list is ignored; an empty one clears the rows.
		if (list == null) {
			return;
		}else{
			datas.clear();
			datas.addAll(list);
			// Needed because the contents of datas changed in place.
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		@ViewInject(R.id.yhqff_item_money_tv)
		TextView moneyTv;

		@ViewInject(R.id.yhqff_item_name_tv)
		TextView nameTv;

		@ViewInject(R.id.yhqff_item_onSale_iv)
		ImageView onSaleIv;

		@ViewInject(R.id.yhqff_item_counts_tv)
		TextView countsTv;

		@ViewInject(R.id.yhqff_item_count_tv)
		TextView countTv;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_yhqff, null);
			// Binds every @ViewInject field of the holder to the matching view in the row,
			// replacing manual findViewById calls.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CouponInfo info = this.datas.get(position);
		if (info != null) {
			holder.nameTv.setText(info.getName());
			holder.moneyTv.setText("￥" + String.valueOf(info.getFace_value()));
			// For example, userCount 3 and count 5 give "3人/5次".
			holder.countsTv.setText(String.valueOf(info.getUserCount()) + "人/"
					+ String.valueOf(info.getCount()) + "次");
			holder.countTv.setText(String.valueOf(info.getUseCoupon()) + "张");
			// The final info and position captured here belong to this bind. Status is checked
			// when the click happens, and clicks on rows with any status other than 1 are dropped.
			holder.onSaleIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (info.getStatus()==1) {
						listener.onCallBack(position);	
					}
				}
			});

			// Status 1 gives the system color and the icon_yx_fsyhq background. Any other value
			// gives gray and icon_yx_ysx. Both branches set both values, so a reused row does not
			// keep the old styling.
			if (info.getStatus() == 1) {
				holder.moneyTv.setTextColor(resources.getColor(R.color.system));
				holder.onSaleIv.setBackgroundDrawable(resources
						.getDrawable(R.drawable.icon_yx_fsyhq));
			} else {
				holder.moneyTv.setTextColor(resources.getColor(R.color.gray));
				holder.onSaleIv.setBackgroundDrawable(resources
						.getDrawable(R.drawable.icon_yx_ysx));
			}
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return datas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * The listener stays null until this is called, and it is read only when an icon is clicked.
	 */
	public void setonShareListener(onShareListener listener) {
		this.listener = listener;
	}

	public interface onShareListener {
		void onCallBack(int i);
	}
}
