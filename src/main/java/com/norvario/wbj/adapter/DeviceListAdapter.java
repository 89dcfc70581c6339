/*
 * Lists printer addresses, and each row from printer_item shows the entry's shownName and
 * macAddress. Rows are recycled through a tagged ViewHolder filled by xUtils, and getCount treats
 * a null list as zero rows.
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
import com.syrovia.printer.IDzPrinter;

import java.util.List;

/**
 * 已配对的标签打印机列表：显示蓝牙名称和MAC地址
 */
public class DeviceListAdapter extends BaseAdapter {

	private List<IDzPrinter.PrinterAddress> list;
	private Context context;

	/**
	 * The arguments come in the order list then context, the reverse of the other adapters here.
	 */
	public DeviceListAdapter(List<IDzPrinter.PrinterAddress> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// With a null list the view asks for no rows, so getItem and getView, which do not check
		// for null, are not reached.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.printer_item, parent, false);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IDzPrinter.PrinterAddress address = list.get(position);
		// A null entry skips binding, so a recycled row keeps the name and address it showed
		// before.
		if (address != null) {
			holder.nameTv.setText(address.shownName);
			holder.addressTv.setText(address.macAddress);
		}
		return convertView;
	}

	private class ViewHolder {
		@ViewInject(R.id.tv_name)
		TextView nameTv;
		@ViewInject(R.id.tv_address)
		TextView addressTv;
	}
}
