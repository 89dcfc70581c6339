/*
 * Lists location track points, and each row shows the converted create time and the address. The
 * list is held by reference and can be swapped through setList, which does not redraw. getCount
 * treats a null list as zero rows.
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
import com.norvario.wbj.bean.Track;
import com.norvario.wbj.utils.DateUtils;

import java.util.List;

/**
 * 位置历史列表：每个定位点的时间和地址
 */
public class TrackAdapter extends BaseAdapter {

	private Context context;
	private List<Track> list;

	public TrackAdapter(Context context, List<Track> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 只替换数据，调用方再 notifyDataSetChanged
	 */
	public void setList(List<Track> list) {
		// Because this does not notify, the AdapterView keeps its old row count until the caller
		// calls notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public int getCount() {
		// Null-safe, so a list that arrives as null, from the constructor or setList followed by a
		// notify, shows an empty view instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null root drops the layout params declared on the row's root
			// element.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_track, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Track track = list.get(position);
		// A null entry skips binding, so a recycled row keeps the time and address of its previous
		// point.
		if (track != null) {
			holder.timeTv.setText(DateUtils.convert(track.getCreate_time()));
			holder.addressTv.setText(track.getAddress());
		}
		return convertView;
	}

	private class ViewHolder {
		@ViewInject(R.id.tv_time)
		TextView timeTv;
		@ViewInject(R.id.tv_address)
		TextView addressTv;
	}
}
