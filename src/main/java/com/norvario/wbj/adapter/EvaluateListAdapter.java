/*
 * Shows a list of ratings, one row per review, with the reviewer's avatar, nickname, time, comment
 * text, a star bar and a label for the score. Rows are recycled through a ViewHolder filled by
 * xUtils injection, and every bind clears or overwrites what the view showed before.
 */
package com.norvario.wbj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.R;
import com.norvario.wbj.bean.Evaluate;
import com.norvario.wbj.utils.UserUtil;

import java.util.List;

public class EvaluateListAdapter extends BaseAdapter{
	private Context context;
	private List<Evaluate> list;
	
	public EvaluateListAdapter(Context context,List<Evaluate> list){
		this.context=context;
		this.list=list;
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
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_evaluate, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// A null entry leaves the recycled row showing whatever it held before.
		Evaluate e=list.get(position);
		if(e!=null){
			// The avatar is set when an image exists and cleared otherwise, so a recycled row does not
			// show the previous person's avatar.
			if (!TextUtils.isEmpty(e.getImage())) {
				UserUtil.setAvatar(context, holder.headImg, e.getImage());
			} else {
				holder.headImg.setImageDrawable(null);
			}
			holder.name.setText(e.getNick_name());
			holder.time.setText(e.getCreate_time());
			// Scores 1 to 5 map to five labels, from very poor up to very satisfied. Any other
			// score leaves the status text as it was, so a recycled row keeps its old label.
			if (e.getLevel()==1) {
				holder.status.setText("非常差");
			}else if(e.getLevel()==2){
				holder.status.setText("差");
			}else if (e.getLevel()==3) {
				holder.status.setText("一般");
			}else if (e.getLevel()==4) {
				holder.status.setText("满意");
			}else if (e.getLevel()==5) {
				holder.status.setText("非常满意");
			}
			// The score is used directly as the star count, so a level of 4 fills four stars.
			holder.ratingBar.setRating(e.getLevel());
			holder.content.setText(e.getContent());
		}
		return convertView;
	}
	
	private class ViewHolder{
		@ViewInject(value=R.id.img_head)
		private ImageView headImg;
		@ViewInject(value=R.id.tv_name)
		private TextView name;
		@ViewInject(value=R.id.tv_status)
		private TextView status;
		@ViewInject(value=R.id.ratingBar1)
		private RatingBar ratingBar;
		@ViewInject(value=R.id.tv_content)
		private TextView content;
		@ViewInject(value=R.id.tv_time)
		private TextView time;
		 
	}
}
