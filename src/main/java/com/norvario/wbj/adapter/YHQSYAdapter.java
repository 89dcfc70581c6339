/*
 * Shows CouponCodeInfo rows with the name, face value, nickname, mobile and code, styled by
 * status, and forwards clicks on the status icon to an onImageViewClickListener. setDatas copies
 * the given items into the adapter's own list and refreshes the view, and getView reads that list.
 * The xUtils ViewUtils.inject call fills the ViewHolder from its @ViewInject ids only when a row
 * is first inflated. Status 0 gives black text, the system-colored amount and the icon_yx_sy
 * background; any other status grays everything out and uses icon_yx_ysy.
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
import com.norvario.wbj.bean.CouponCodeInfo;

import java.util.ArrayList;
import java.util.List;

public class YHQSYAdapter extends BaseAdapter {

	/**
	 * Kept for the adapter's lifetime and refilled in place by setDatas, so outside lists are
	 * never held directly.
	 */
	private List<CouponCodeInfo> datas = new ArrayList<CouponCodeInfo>();
	private Context context;
	private Resources resources;
	private onImageViewClickListener listener;

	public YHQSYAdapter(Context ctx) {
		this.context = ctx;
		this.resources = ctx.getResources();
	}

	public void setDatas(List<CouponCodeInfo> list) {
		// A null list is ignored; an empty one clears the rows.
		if (list == null) {
			return;
		} else {
			datas.clear();
			datas.addAll(list);
			// Redraws the rows because the contents of datas were replaced in place.
			notifyDataSetChanged();
		}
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_yhqsy, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponCodeInfo info = datas.get(position);
		// A null entry skips all binding, so a reused row keeps the values and colors of the item
		// it last showed.
		if (info != null) {
			holder.nameTv.setText(info.getName());
			holder.moneyTv.setText("￥" + String.valueOf(info.getFace_value()));
			holder.nickNameTv.setText(info.getNick_name());
			holder.phoneTv.setText(info.getMobile());
			holder.numberTv.setText(info.getCode());
			// Unlike the status styling, the click is forwarded for every status, and the position
			// comes from this bind.
			holder.unUserIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					listener.onCallBack(position);
				}
			});
			// Status 0 selects icon_yx_sy, and any other value, for example 1, selects
			// icon_yx_ysy.
			holder.unUserIv
					.setBackgroundDrawable(info.getStatus() == 0 ? resources
							.getDrawable(R.drawable.icon_yx_sy) : resources
							.getDrawable(R.drawable.icon_yx_ysy));
			// Every text view, qhTv included, gets a color in both branches, so a reused row
			// always matches its current status.
			if (info.getStatus() == 0) {
				holder.nameTv.setTextColor(resources.getColor(R.color.black));
				holder.qhTv.setTextColor(resources.getColor(R.color.black));
				holder.numberTv
						.setTextColor(resources.getColor(R.color.black));
				holder.moneyTv.setTextColor(resources.getColor(R.color.system));
				holder.nickNameTv.setTextColor(resources
						.getColor(R.color.black));
				holder.phoneTv.setTextColor(resources.getColor(R.color.black));
			} else {
				holder.nameTv.setTextColor(resources.getColor(R.color.gray));
				holder.qhTv.setTextColor(resources.getColor(R.color.gray));
				holder.numberTv.setTextColor(resources.getColor(R.color.gray));
				holder.moneyTv.setTextColor(resources.getColor(R.color.gray));
				holder.nickNameTv.setTextColor(resources.getColor(R.color.gray));
				holder.phoneTv.setTextColor(resources.getColor(R.color.gray));
			}

		}
		return convertView;
	}

	/**
	 * Until this is set, the listener field holds no value, yet the icon click handler in getView
	 * calls it without checking.
	 */
	public void setOnImageViewClickListener(onImageViewClickListener listener) {
		this.listener = listener;
	}

	public interface onImageViewClickListener {
		void onCallBack(int i);
	}

	static class ViewHolder {
		@ViewInject(R.id.yhqsy_name_tv)
		TextView nameTv;
		@ViewInject(R.id.yhqsy_quanhao_tv)
		TextView qhTv;
		@ViewInject(R.id.yhqsy_number_tv)
		TextView numberTv;
		@ViewInject(R.id.yhqsy_money_tv)
		TextView moneyTv;
		@ViewInject(R.id.yhqsy_unuser_iv)
		ImageView unUserIv;
		@ViewInject(R.id.yhqsy_nickName_tv)
		TextView nickNameTv;
		@ViewInject(R.id.yhqsy_phone_tv)
		TextView phoneTv;
	}
}
