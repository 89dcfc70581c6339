/*
 * Shows editable contact rows, with name and phone fields, over a List<Contact>, writes each edit
 * back into that list, and reports clicks on a fixed-width right-hand area together with the row
 * position. A row gets its ViewHolder and two text watchers only when it is first inflated. The
 * watchers find the Contact to update by reading the position stored in each EditText's tag, and
 * getView refreshes that tag each time a row is reused. MyTextWatcher passes its holder to the
 * per-field callbacks so they can reach those tags.
 */
package com.norvario.wbj.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvario.wbj.R;
import com.norvario.wbj.bean.Contact;

import java.util.List;

public class SwipeAdapter extends BaseAdapter {

	private Context mContext = null;
	private int mRightWidth = 0;
	private IOnItemRightClickListener mListener = null;
	private List<Contact> list;

	public SwipeAdapter(Context ctx, int rightWidth,
			IOnItemRightClickListener l, List<Contact> contacts) {
		mContext = ctx;
		mRightWidth = rightWidth;
		mListener = l;
		list = contacts;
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
		final ViewHolder item;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_contact, parent, false);
			item = new ViewHolder();
			item.item_left = convertView.findViewById(R.id.item_left);
			item.item_right = convertView.findViewById(R.id.item_right);
			item.item_edt_linkman = (EditText) convertView
					.findViewById(R.id.edt_linkman);
			item.item_edt_phone = (EditText) convertView
					.findViewById(R.id.edt_phone);
			item.item_right_txt = (TextView) convertView
					.findViewById(R.id.item_right_txt);

			// The tag, not the captured position, identifies the row's contact at edit time,
			// because the same view is later reused for other positions.
			item.item_edt_linkman.setTag(Integer.valueOf(position));
			// Added only here, so a reused row never collects more than one watcher per field.
			item.item_edt_linkman.addTextChangedListener(new MyTextWatcher(item) {

				@Override
				public void afterTextChanged(Editable s, ViewHolder holder) {
					// The tag is read at each edit, so the change lands on the contact the row
					// shows now. It is not the contact that was shown when the watcher was
					// created.
					Integer index = (Integer) holder.item_edt_linkman.getTag();
					list.get(index).setName(s.toString());
				}

			});

			item.item_edt_phone.setTag(position);
			item.item_edt_phone.addTextChangedListener(new MyTextWatcher(item) {

				@Override
				public void afterTextChanged(Editable s, ViewHolder holder) {
					Integer index = (Integer) holder.item_edt_phone.getTag();
					list.get(index).setPhone(s.toString());
				}
			});

			convertView.setTag(item);
		} else {
			item = (ViewHolder) convertView.getTag();
			// These tags must be updated before the setText calls below. setText fires the
			// watchers, which would otherwise write the new row's text into the contact shown
			// before.
			item.item_edt_linkman.setTag(Integer.valueOf(position));
			item.item_edt_phone.setTag(Integer.valueOf(position));
		}
		Contact contact = list.get(thisPosition);
		// These calls trigger afterTextChanged, which writes the same values straight back into
		// this contact.
		item.item_edt_linkman.setText(contact.getName());
		item.item_edt_phone.setText(contact.getPhone());
		item.item_right_txt.setText("删除");

		// The left part fills the row, while the right part is exactly mRightWidth pixels wide,
		// the width the constructor received.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		item.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		item.item_right.setLayoutParams(lp2);

		// Each bind replaces the previous listener, so a click reports the position from the
		// latest bind and not from an earlier row that used this view.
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
		EditText item_edt_linkman;
		EditText item_edt_phone;
		TextView item_right_txt;
	}

	/**
	 * Routes the single-argument afterTextChanged to an abstract overload that also receives the
	 * holder captured at construction. The other two TextWatcher callbacks do nothing.
	 */
	private abstract class MyTextWatcher implements TextWatcher {
		private ViewHolder mHolder;

		public MyTextWatcher(ViewHolder holder) {
			mHolder = holder;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			afterTextChanged(s, mHolder);
		}

		public abstract void afterTextChanged(Editable s, ViewHolder holder);
	}

	public interface IOnItemRightClickListener {
		public void onRightClick(View v, int position);
	}

	public List<Contact> getList() {
		return list;
	}

	/**
	 * Only swaps the reference. notifyDataSetChanged is not called, so rows change only when the
	 * list view next refreshes.
	 */
	public void setList(List<Contact> list) {
		this.list = list;
	}

}
