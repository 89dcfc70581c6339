/*
 * Shows PositionMessage rows, each with a formatted time and its content, plus a fixed-width
 * right-hand area whose clicks are reported with the row position to an optional listener. getView
 * inflates item_push_message only for a new row and caches its views in a ViewHolder stored as the
 * tag. Layout params and the click listener are applied again on every bind. The adapter uses the
 * list it was given, or the one passed to setList, directly.
 */
package com.norvario.wbj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvario.wbj.R;
import com.norvario.wbj.bean.PositionMessage;
import com.norvario.wbj.utils.DateUtils;

import java.util.List;

public class SwipePositionMessageAdapter extends BaseAdapter {

	private Context mContext = null;
	private int mRightWidth = 0;
	private IOnItemRightClickListener mListener = null;
	private List<PositionMessage> list;

	public SwipePositionMessageAdapter(Context ctx, int rightWidth,
			IOnItemRightClickListener l, List<PositionMessage> positionMessages) {
		mContext = ctx;
		mRightWidth = rightWidth;
		mListener = l;
		list = positionMessages;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int thisPosition = position;
		ViewHolder item;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_push_message, parent, false);
			item = new ViewHolder();
			item.item_left = convertView.findViewById(R.id.item_left);
			item.item_right = convertView.findViewById(R.id.item_right);
			item.timeTv = (TextView) convertView.findViewById(R.id.tv_time);
			item.msgTv = (TextView) convertView.findViewById(R.id.tv_message);
			item.item_right_txt = (TextView) convertView
					.findViewById(R.id.item_right_txt);
			
			convertView.setTag(item);
		} else {
			item = (ViewHolder) convertView.getTag();
		}
		// thisPosition equals position; the final copy is what the click listener below captures.
		PositionMessage positionMessage = list.get(thisPosition);
		// For a null message, the time and content keep whatever the reused row last showed. The
		// label, sizes and listener are still set.
		if (positionMessage != null) {
			// The raw create_time passes through DateUtils.convert before display.
			String s = DateUtils.convert(positionMessage.getCreate_time());
			item.timeTv.setText(s);
			item.msgTv.setText(positionMessage.getContent());
		}
		item.item_right_txt.setText("删除");

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		item.item_left.setLayoutParams(lp1);
		// mRightWidth is used as a pixel width, so the caller's value fixes how wide the
		// right-hand area is.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				mRightWidth,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		item.item_right.setLayoutParams(lp2);

		// A new listener on every bind replaces the old one, keeping the reported position in step
		// with the row's current item.
		item.item_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightClick(v, thisPosition);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		View item_left;
		View item_right;
		TextView timeTv;
		TextView msgTv;
		TextView item_right_txt;
	}

	public interface IOnItemRightClickListener {
		public void onRightClick(View v, int position);
	}

	public List<PositionMessage> getList() {
		return list;
	}

	/**
	 * Swaps the list reference without notifyDataSetChanged, so the view updates only on its next
	 * refresh.
	 */
	public void setList(List<PositionMessage> list) {
		this.list = list;
	}


}
