/*
 * Shows a list of Area names, one TextView per row from item_area. It uses the same
 * recycle-and-tag ViewHolder pattern as the other adapters, but finds its single view with
 * findViewById instead of annotations.
 */
package com.norvario.wbj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvario.wbj.R;
import com.norvario.wbj.bean.Area;

import java.util.List;

/**
 * 地区列表适配器：每行显示一个地区名称，点击后由界面加载下一级
 */
public class AreaListAdapter extends BaseAdapter {

	private Context context;
	private List<Area> list;

	public AreaListAdapter(Context context, List<Area> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_area, parent, false);
			// Looked up only when a row is inflated; recycled rows reuse this reference from the
			// tag.
			holder.name = (TextView) convertView.findViewById(R.id.item_area_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Area area = list.get(position);
		// A null entry shows an empty string, so a recycled row never keeps the previous area's
		// name.
		holder.name.setText(area != null ? area.getName() : "");
		return convertView;
	}

	private class ViewHolder {
		TextView name;
	}
}
