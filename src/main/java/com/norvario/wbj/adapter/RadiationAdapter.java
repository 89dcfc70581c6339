/*
 * Shows a list of Area objects as rows, indenting each row's flag container and coloring its name
 * by the area's level. getView inflates item_radiation only for a new row and keeps the name and
 * flag views in a ViewHolder stored as the view's tag, so reused rows skip the lookups. The
 * adapter reads the list it was given directly, without copying it, for counts, items and binding.
 */
package com.norvario.wbj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvario.wbj.R;
import com.norvario.wbj.bean.Area;
import com.norvario.wbj.utils.DensityUtil;

import java.util.List;

public class RadiationAdapter extends BaseAdapter {

	private Context context;
	private List<Area> list;
	private LayoutInflater mInflater;

	public RadiationAdapter(Context ctx, List<Area> mList) {
		this.context = ctx;
		this.list = mList;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int postoin) {
		return list.get(postoin);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int postoin, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null parent, the XML root's layout params are not resolved against a parent;
			// this is the case the InflateParams suppression covers.
			convertView = mInflater.inflate(R.layout.item_radiation, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_area_name);
			holder.flag = (LinearLayout) convertView.findViewById(R.id.flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Area area = list.get(postoin);
		// A null entry skips all binding, so the row keeps the text, padding and color it last
		// showed.
		if (area != null) {
			holder.name.setText(area.getName());
			// Level 2 gets a 60 indent and level 3 an 80 indent, both in gray_font. Any other
			// level, 0 or 1 included, gets 40 in system_text. Every branch sets both the padding
			// and the color, so a reused row never keeps the previous row's styling.
			if (area.getLevel() == 2) {
				holder.flag.setPadding(DensityUtil.dip2px(context, 60), 0, 0,
						0);
				holder.name.setTextColor(context.getResources().getColor(R.color.gray_font));
			} else if (area.getLevel() == 3) {
				holder.flag.setPadding(DensityUtil.dip2px(context, 80), 0, 0,
						0);
				holder.name.setTextColor(context.getResources().getColor(R.color.gray_font));
			} else {
				holder.flag.setPadding(DensityUtil.dip2px(context, 40), 0, 0,
						0);
				holder.name.setTextColor(context.getResources().getColor(R.color.system_text));
			}
		}

		return convertView;
	}

	private class ViewHolder {
		TextView name;
		LinearLayout flag;
	}
}
