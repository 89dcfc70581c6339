/*
 * Shows album images as a wide, single-column list of picture cells, each with a toggle that a
 * static flag on CarouselActivity can hide. With toggles shown, tapping the image or the toggle
 * adds that album to this adapter's selection list or removes it, and every change is reported
 * through OnCheckCallBack. Images load through xUtils BitmapUtils with the disk cache on and the
 * memory cache off.
 */
package com.norvario.wbj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.R;
import com.norvario.wbj.activity.myescort.CarouselActivity;
import com.norvario.wbj.bean.Album;
import com.norvario.wbj.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class CarouselAdapter extends BaseAdapter {


	private class ViewHolder {
		@ViewInject(value = R.id.item_album)
		private FrameLayout albumFl;
		@ViewInject(value = R.id.img_album)
		private ImageView albumImg;
		@ViewInject(value = R.id.toggle_img)
		private ToggleButton toggleBtn;
	}

	/**
	 * The list the rows are drawn from. setList swaps it only for a non-empty list.
	 */
	private List<Album> list;
	private Context mContext;
	private BitmapUtils bitmapUtils;
	private OnCheckCallBack onCheckCallBack;
	private int width;
	/**
	 * Albums picked so far, in click order, held per adapter instance and kept across setList
	 * calls.
	 */
	private List<Album> selectList = new ArrayList<>();

	public CarouselAdapter(Context context, List<Album> list) {
		this.mContext = context;
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configMemoryCacheEnabled(false);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// Row width in pixels is 87% of the display width: a 1080 px screen gives (int)(1080 *
		// 0.87) = 939. The height wraps the image.
		width = (int) (wm.getDefaultDisplay().getWidth()*0.87);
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
	
	public List<Album> getList() {
		return list;
	}

	public void setList(List<Album> list) {
		if (list != null && list.size() > 0) {
			this.list = list;
			notifyDataSetChanged();
		}
	}
	
	public void setOnCheckCallBack(OnCheckCallBack onCheckCallBack) {
		this.onCheckCallBack = onCheckCallBack;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_carousel, null);
			ViewUtils.inject(holder, convertView);
			// The size is set only when a row is inflated, and reused views keep it.
			AbsListView.LayoutParams fl_lp = new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			holder.albumFl.setLayoutParams(fl_lp);
			FrameLayout.LayoutParams img_lp=new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
			holder.albumImg.setLayoutParams(img_lp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Album album=list.get(position);
		if(album!=null){
			bitmapUtils.display(holder.albumImg,CommonUtil.handleImgLink(album.getImage_src()));
		}
		// Flag value 1 hides the toggle for a browse-only view, and the selection listeners are
		// not reattached.
		if (CarouselActivity.FLAG==1) {
			holder.toggleBtn.setVisibility(View.GONE);
		} else {
			holder.toggleBtn.setVisibility(View.VISIBLE);
			// Dropping the old listener before setChecked keeps the rebind from editing selectList
			// on behalf of the album this recycled view showed earlier.
			holder.toggleBtn.setOnCheckedChangeListener(null);
			holder.toggleBtn.setChecked(selectList.contains(album));
			final ViewHolder holder1=holder;
			// An image tap calls toggle(), so it goes through the same change listener as tapping
			// the button.
			holder.albumImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holder1.toggleBtn.toggle();
				}
			});
			holder.toggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// The toggle is drawn from selectList, so a check adds an album that is not
						// in it yet.
						selectList.add(album);
					}else{
						selectList.remove(album);
					}
					if(onCheckCallBack!=null){
						// The callback receives selectList itself, so the host sees later changes
						// to it as well.
						onCheckCallBack.onCallBack(selectList);
					}
				}
			});
		}
		return convertView;
	}

	public interface OnCheckCallBack{
		public void onCallBack(List<Album> list);
	}
}
