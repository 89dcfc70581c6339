/*
 * Shows members as rows of item_member, each with an avatar loaded through Picasso, name fields,
 * points, a level icon from the level name, last-login and registration days, and an optional
 * checkbox. userType starts as "" and is changed by setUserType. The value "1" switches rows to a
 * customer-name-only layout. Shown rows change only when the adapter redraws. The member list is
 * the caller's, and the checkbox reflects each MemberInfo's isSelect and isCheck flags without
 * writing back to them.
 */
package com.norvario.wbj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.norvario.wbj.R;
import com.norvario.wbj.bean.MemberInfo;
import com.norvario.wbj.utils.DateUtils;
import com.norvario.wbj.view.CircleImageView;

import java.util.List;

public class MemberListAdapter extends BaseAdapter {
	private List<MemberInfo> mList;
	private Context context;
	private String userType="";

	/**
	 * Leaves mList and context null, while getCount and getView use both.
	 */
	public MemberListAdapter() {
	}

	public MemberListAdapter(Context context, List<MemberInfo> mList,
			BitmapUtils bitmapUtils) {
		super();
		this.context = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_member,
					null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MemberInfo info = mList.get(position);
		if (info != null) {
			String img = info.getImage();
			// When there is no image URL, the default avatar is shown.
			if (!TextUtils.isEmpty(img)) {
				if (img != null) {
					Picasso.with(context).load(img).error(R.drawable.icon_member_default)
							.fit().centerInside().into(holder.member_head_iv);
				}
			} else {
				// Cancelling first keeps a load still pending for this recycled view from
				// replacing the default avatar.
				Picasso.with(context).cancelRequest(holder.member_head_iv);
				holder.member_head_iv.setImageResource(R.drawable.icon_member_default);
			}
			// Any userType except "1", including the default "", shows company name, customer
			// name, points and level. With "1", those views are made INVISIBLE, so they keep their
			// space in the row.
			if (!"1".equals(userType)) {
				holder.member_company_name_tv.setText(info.getCompanyName());
				holder.member_name_tv.setVisibility(View.VISIBLE);
				holder.member_name_tv.setText(info.getCustomerName());
				holder.member_integral.setVisibility(View.VISIBLE);
				holder.member_level_iv.setVisibility(View.VISIBLE);
				holder.member_integral.setText("积分："+String.valueOf(info.getPoints()));
			}else{
				holder.member_company_name_tv.setText(info.getCustomerName());
				holder.member_name_tv.setVisibility(View.INVISIBLE);
				holder.member_integral.setVisibility(View.INVISIBLE);
				holder.member_level_iv.setVisibility(View.INVISIBLE);
			}
			// Keeps only the text before the first space of the converted value, so "D T" shows as
			// "D".
			holder.member_lastLogin_time_tv.setText("最近登录："+(DateUtils.convert(info.getLast_login_time())).split(" ")[0]);
			// create_time is split as stored, without DateUtils.convert.
			holder.member_logon_time_tv.setText("注册时间 ："+info.getCreate_time().split(" ")[0]);
			String level = info.getName();
			// A null or unknown level name clears the level icon.
			switch (level == null ? "" : level) {
			case "普通会员":
				holder.member_level_iv.setImageDrawable(context.getResources().getDrawable(
						R.drawable.icon_member_level_g));
				break;
			case "白银会员":
				holder.member_level_iv.setImageDrawable(context.getResources().getDrawable(
						R.drawable.icon_member_level_s));
				break;
			case "黄金会员":
				holder.member_level_iv.setImageDrawable(context.getResources().getDrawable(
						R.drawable.icon_member_level_k));
				break;
			case "钻石会员":
				holder.member_level_iv.setImageDrawable(context.getResources().getDrawable(
						R.drawable.icon_member_level_d));
				break;
			default:
				holder.member_level_iv.setImageDrawable(null);
				break;
			}
			// The checkbox shows only for members marked isSelect. Its checked state is set on
			// every bind so a recycled view never keeps another member's check.
			if(info.isSelect()){
				holder.member_checkbox.setVisibility(View.VISIBLE);
			}else{
				holder.member_checkbox.setVisibility(View.GONE);
			}
			holder.member_checkbox.setChecked(info.isCheck());
		}
		return convertView;
	}

	class ViewHolder {
	//头像
		@ViewInject(R.id.member_head_iv)
		CircleImageView member_head_iv;
		//公司名或客户名
		@ViewInject(R.id.member_company_name)
		TextView member_company_name_tv;
		//客户名
		@ViewInject(R.id.member_name_tv)
		TextView member_name_tv;
		//会员等级
		@ViewInject(R.id.memeber_level_iv)
		ImageView member_level_iv;
		//会员积分
		@ViewInject(R.id.member_integral)
		TextView member_integral;
		//最后登录日期
		@ViewInject(R.id.member_lastLogin_time_tv)
		TextView member_lastLogin_time_tv;
		//会员注册日期
		@ViewInject(R.id.member_logon_time_tv)
		TextView member_logon_time_tv;
		//选择框
		@ViewInject(R.id.member_checkbox)
		CheckBox member_checkbox;
		@ViewInject(R.id.member_integral)
		TextView member_member_integral;
	
	}

	/**
	 * Returns the mode string that getView compares against "1".
	 */
	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	
}
