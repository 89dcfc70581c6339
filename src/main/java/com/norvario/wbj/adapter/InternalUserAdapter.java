/*
 * Shows internal users by name and mobile number. Unlike the adapters that hold the caller's list,
 * it owns its own ArrayList. setDatas copies the caller's elements into it and triggers a redraw,
 * so later changes to the caller's list reach the screen only when setDatas is called again.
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
import com.norvario.wbj.bean.InternalUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 内部用户列表（员工、主管、老板各用一个）：显示姓名和手机号
 */
public class InternalUserAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, so getCount is 0 until setDatas runs.
	 */
	private List<InternalUserInfo> datas = new ArrayList<>();

	public InternalUserAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 用新数据替换列表并刷新；null 清空列表
	 */
	public void setDatas(List<InternalUserInfo> datas) {
		// Clearing before adding means that each call replaces the rows rather than appending
		// them; with 3 rows and a new list of 2, getCount becomes 2.
		this.datas.clear();
		if (datas != null)
			this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	/**
	 * 位置超出范围（如列表头对应的 -1）时返回 null
	 */
	@Override
	public Object getItem(int position) {
		// With 3 users, positions -1 and 3 return null instead of throwing
		// IndexOutOfBoundsException.
		if (position < 0 || position >= datas.size())
			return null;
		return datas.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_internal_user_employee, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InternalUserInfo info = datas.get(position);
		if (info != null) {
			holder.nameTv.setText(info.getName());
			holder.phoneTv.setText(info.getMobile());
		}
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.item_employee_name_tv)
		TextView nameTv;
		@ViewInject(R.id.item_employee_phone_tv)
		TextView phoneTv;
	}
}
