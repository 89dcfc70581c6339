/*
 * Shows a flat list of areas as an indented, checkable tree, where level 2 and level 3 rows are
 * nested under a parent found through its fu_region_id. Checked areas are kept as keys of one
 * static map, keyed by region id and shared by every instance, so the selection outlives the
 * adapter and other code can read it through getStateMap. A click on a row's CheckBox goes to
 * select, which updates the map for the area and its relatives and then redraws the whole list.
 */
package com.norvario.wbj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvario.wbj.R;
import com.norvario.wbj.bean.Area;
import com.norvario.wbj.utils.DensityUtil;

import java.util.HashMap;
import java.util.List;

public class AddRadiationAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater mInflater;
	private List<Area> list;
	// 用于记录每个CheckBox的状态，默认都是false
	private static HashMap<String, Boolean> stateMap = new HashMap<String, Boolean>();

	/**
	 * Returns the live static map, not a copy, so callers see and change the same selection the
	 * rows draw from.
	 */
	public static HashMap<String, Boolean> getStateMap() {
		return stateMap;
	}

	public static void setStateMap(HashMap<String, Boolean> stateMap) {
		AddRadiationAdapter.stateMap = stateMap;
	}

	public AddRadiationAdapter(Context context, List<Area> list) {
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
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
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		// A new row is inflated on every call and convertView is ignored, so the CheckBox never
		// carries a listener from an earlier row.
		convertView = mInflater.inflate(R.layout.item_add_radiation, null);
		TextView nameTv = (TextView)convertView.findViewById(R.id.item_area_name);
		LinearLayout flagLl=(LinearLayout)convertView.findViewById(R.id.flag);
		CheckBox areaCb=(CheckBox)convertView.findViewById(R.id.xuan_cb);
		final Area area = list.get(position);
		if(area != null){
			nameTv.setText(area.getName());
			// Indent and colour follow the level: level 2 gets 20dp, level 3 gets 40dp, both gray,
			// and any other level is flush left in the normal text colour.
			if(area.getLevel() ==2){
				flagLl.setPadding(DensityUtil.dip2px(context, 20), 0, 0, 0);
				nameTv.setTextColor(context.getResources().getColor(R.color.gray_font));
			}else if(area.getLevel() ==3){
				flagLl.setPadding(DensityUtil.dip2px(context, 40), 0, 0, 0);
				nameTv.setTextColor(context.getResources().getColor(R.color.gray_font));
			}else{
				flagLl.setPadding(0, 0, 0, 0);
				nameTv.setTextColor(context.getResources().getColor(R.color.system_text));
			}
			// Set before the listener is attached, so drawing a checked row does not call
			// select() and redraw the list again. Only the presence of the key counts, so a
			// stored false would still show as checked.
			areaCb.setChecked(stateMap.get(area.getRegion_id()) != null ? true : false);
			areaCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					select(area, isChecked);
				}
			});
			

		}
		return convertView;
	}

	/**
	 * Updates the selection map for one area and its relatives in the list. It needs non-null
	 * region ids on every list entry, and a non-null parent id on level 2 and 3 areas, since
	 * equals is called on them.
	 */
	public void select(Area area,boolean isCheck){
		boolean flag=isCheck;
		String reginId="";
		// Checking works upward: the area and its ancestors are added, so a checked child always
		// has its parent checked.
		if(flag){
			for(int i=0;i<list.size();i++){
				if(list.get(i).getRegion_id().equals(area.getRegion_id())){
					stateMap.put(list.get(i).getRegion_id(), isCheck);
				}
			}
			if(area.getLevel()==2){
				for(int i=0;i<list.size();i++){
					if(area.getFu_region_id().equals(list.get(i).getRegion_id())){
						stateMap.put(list.get(i).getRegion_id(), isCheck);
					}
				}
			}
			// For level 3 area C under B under A, the first loop adds B and saves A's id from B,
			// and the second loop adds A.
			if(area.getLevel()==3){
				for(int i=0;i<list.size();i++){
					if(area.getFu_region_id().equals(list.get(i).getRegion_id())){
						stateMap.put(list.get(i).getRegion_id(), isCheck);
						reginId=list.get(i).getFu_region_id();
					}
				}
				for(int i=0;i<list.size();i++){
					if(reginId.equals(list.get(i).getRegion_id())){
						stateMap.put(list.get(i).getRegion_id(), isCheck);
					}
				}
			}
		}else{
			// Unchecking works downward: the area is removed, level 1 also drops its children and
			// grandchildren, level 2 its children, and level 3 only itself.
			for(int i=0;i<list.size();i++){
				if(list.get(i).getRegion_id().equals(area.getRegion_id())){
					stateMap.remove(list.get(i).getRegion_id());
				}
			}
			if(area.getLevel()==1){
				for(int i=0;i<list.size();i++){
					if(area.getRegion_id().equals(list.get(i).getFu_region_id())){
						stateMap.remove(list.get(i).getRegion_id());
						reginId=list.get(i).getRegion_id();
						for(int j=0;j<list.size();j++){
							if(reginId.equals(list.get(j).getFu_region_id())){
								stateMap.remove(list.get(j).getRegion_id());
							}
						}
					}
				}
			}
			if(area.getLevel()==2){
				for(int i=0;i<list.size();i++){
					if(area.getRegion_id().equals(list.get(i).getFu_region_id())){
						stateMap.remove(list.get(i).getRegion_id());
					}
				}
			}
			
		}
		// Redraws every row, because relatives elsewhere in the list may have changed state.
		notifyDataSetChanged();
	}
}
