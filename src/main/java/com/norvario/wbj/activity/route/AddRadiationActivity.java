/*
 * Shows regions as one flat list that expands like a tree: tapping a province or city fetches its
 * children from the area-list endpoint and inserts them directly below the tapped row, and tapping
 * an expanded row again removes its descendants. Each row's id is kept equal to its position, so
 * the tapped row's id plus one is the index where the response handler inserts the children. The
 * tap handler sets areaId and level before each request, and the handler stamps both onto every
 * row it parses. select() ticks or unticks a row together with its relatives. The add button
 * collects rows whose region id is a key in the adapter's state map, appends them to the
 * application-wide radiation list and returns RESULT_OK.
 */
package com.norvario.wbj.activity.route;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.adapter.AddRadiationAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Area;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: AddRadiationActivity
 * @Description: 添加放射路径
 */

public class AddRadiationActivity extends BaseActivity {
	private User user ;
	private List<Area> areaList = new ArrayList<Area>();// 地区列表
	private ListView listview;
	private AddRadiationAdapter adapter;
	private List<Area> list = new ArrayList<Area>(); //选中list;
	/**
	 * Region ids of province and city rows that are currently expanded.
	 */
	private Set<String> selSet  = new HashSet<String>();	
    private List<Area> radiations = new ArrayList<Area>(); 
	private String areaId = ""; //地区ID
	private int level = 1; //地区等级
	String mResult = ""; //地区名称
	/**
	 * Index where the next fetched children are inserted; it stays 0 until the first tap, so the
	 * first load goes at the head of the list.
	 */
	private int id = 0;
	
	private String reginId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_radiation);
		ViewUtils.inject(this);
		setImmersiveBar();
		initView();
		initData();
	}
	
	private void initView(){
		user = MyApplication.getInstance().getUser_2();	    
		listview = (ListView) findViewById(R.id.area_listview);
		adapter = new AddRadiationAdapter(mContext, areaList);
		listview.setAdapter(adapter);
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {							
				// Row ids are renumbered to match positions after every insert or remove, so id +
				// 1 is the index just below the tapped row.
				AddRadiationActivity.this.id = areaList.get(position).getId()+1;
				// Expanded rows are kept by region id, since a province and its city can share a
				// name (北京市).
				String name = areaList.get(position).getRegion_id();
				// Names build up over every tap and are never reset in this class.
				mResult += areaList.get(position).getName();	
				areaId  = areaList.get(position).getRegion_id();
				level = areaList.get(position).getLevel();				
				if(selSet.contains(name)){
					// Level-3 rows are never added to selSet, so tapping one always takes the
					// fetch branch with level 3 and never collapses.
					if(level<3){		
						// 移除该地区下已展开的子地区
						for(int i=AddRadiationActivity.this.id;i<areaList.size();){
							if(areaList.get(i).getLevel()<=level){
								break;
							}else{
								//判断1 name 是否在set;
								if(selSet.contains(areaList.get(i).getRegion_id())){
									selSet.remove(areaList.get(i).getRegion_id());
								}
								areaList.remove(i);								
								i--;
							}
							i++;
						}
						// Positions shifted after the removals, so ids are renumbered to keep id +
						// 1 usable as an insert index.
						for(int i=0;i<areaList.size();i++){
							areaList.get(i).setId(i);
						}
						selSet.remove(name);
						adapter.notifyDataSetChanged();
					}
				}else{
					if(level!=3){
						selSet.add(name);
					}					
					// The request asks for children one level below the tapped row; the handler
					// then sets this level on each parsed row.
					if(level==1){					
						level = 2;
					}else if(level==2){
						level = 3;
					}
					initData();
				}												
			}
	    });                          							
	}
	
	/**
	 * On the first call areaId is empty, so regionId is left out and level 1 asks for the
	 * top-level regions.
	 */
	private void initData(){	
		HashMap<String, Object> requestMap = new HashMap<String,Object>();
		if(!TextUtils.isEmpty(areaId)){
			requestMap.put("regionId",areaId);
		}
    	requestMap.put("level",level);
		requestMap.put("userId",user.getUser_id());
		requestMap.put("token",user.getToken());
		HttpUtil.get(mContext, ActionURL.AREALIST,requestMap, new OrderListHandler(),"加载中");		 
	}	 
	
	/**
	 * When checking, marks every row with the same region id, plus its parent for level 2, or its
	 * parent and grandparent for level 3, found through fu_region_id. When unchecking, clears the
	 * row and its direct children, and for level 1 also the children of those children.
	 */
	public void select(Area area, boolean isCheck){		
		if(isCheck){		
			for(int i=0;i<areaList.size();i++){
				if(areaList.get(i).getRegion_id().equals(area.getRegion_id())){
					areaList.get(i).setIs_select(true);
				}
			}
			if(area.getLevel()==2){
				for(int i=0;i<areaList.size();i++){
					if(area.getFu_region_id().equals(areaList.get(i).getRegion_id())){
						areaList.get(i).setIs_select(true);
					}
				}
			}
			if(area.getLevel()==3){
				for(int i=0;i<areaList.size();i++){
					if(area.getFu_region_id().equals(areaList.get(i).getRegion_id())){
						areaList.get(i).setIs_select(true);
						// The parent's own parent id, matched in the next loop to mark the level-1
						// ancestor.
						reginId = areaList.get(i).getFu_region_id();
					}				
				}	
				for(int i=0;i<areaList.size();i++){
					if(reginId.equals(areaList.get(i).getRegion_id())){
						areaList.get(i).setIs_select(true);
					}				
				}
			}							
		}else{		
			for(int i=0;i<areaList.size();i++){
				if(areaList.get(i).getRegion_id().equals(area.getRegion_id())){
					areaList.get(i).setIs_select(false);
				}
			}	
			if(area.getLevel()==1){
				for (int i=0;i<areaList.size();i++) {
					if(area.getRegion_id().equals(areaList.get(i).getFu_region_id())){
						areaList.get(i).setIs_select(false);	
						reginId = areaList.get(i).getRegion_id();
						for(int j=0;j<areaList.size();j++){
							if(TextUtils.equals(reginId, areaList.get(j).getFu_region_id())){
								areaList.get(j).setIs_select(false);
							}
						}
					}
				}
				
			}
			if(area.getLevel()==2){
				for (int i=0;i<areaList.size();i++){
					if(area.getRegion_id().equals(areaList.get(i).getFu_region_id())){
						areaList.get(i).setIs_select(false);
					}
				}
			}			
		}	
		adapter.notifyDataSetChanged();
	}
	
	private class OrderListHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {			
			// Each parsed row takes the level and parent id from the tap that sent this request.
			// An empty result changes nothing, so the tapped row simply gains no children.
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			String message = object.optString("message");		
			if(ret == 0){
				JSONArray result = object.optJSONArray("result");
				if(result.length() > 0){
					List<Area> list = new ArrayList<Area>();					
					for(int i=0;i<result.length();i++){
						Area area = JsonUtil.fromJson(result.get(i).toString(), Area.class);
						area.setLevel(level);
						area.setFu_region_id(areaId);
						list.add(area);
					}					
					if(list!=null&&list.size()>0){		
				    	areaList.addAll(id,list);
				    }		
					 //处理id
				    for(int i=0;i<areaList.size();i++){				    	
				    	areaList.get(i).setId(i);
				    }								    							    	
					adapter.notifyDataSetChanged();
				}					
			}else{
				showInfoToast(message);
			}
		}
		@Override
		public void onFailure(Throwable error) {
			// A network failure closes the picker.
			showErrorToast("请检查网络是否正常");
			finish();
		}
	}

	@OnClick({R.id.add_txt})
	public void addTxtOnClick(View v){	
		// list is a field, so it is cleared only on the empty path below. It is filled in list
		// order with every row whose region id is a key in the adapter's state map.
		for(int i=0;i<areaList.size();i++){
			if(adapter.getStateMap().containsKey(areaList.get(i).getRegion_id())){
				list.add(areaList.get(i));
			}
		}	
		if(list.size()!=0){
			Intent data = new Intent();			
			radiations = MyApplication.getInstance().getRadiations();
			// Appends the new rows to the application's list if one exists; otherwise this
			// selection becomes the list.
			if(radiations!=null){
				for(Area area : list){
					radiations.add(area);
				}
				MyApplication.getInstance().setRadiations(radiations);
			}else{
				MyApplication.getInstance().setRadiations(list);
			}							
			// The result intent carries no extras; callers read the selection from the application
			// object.
			setResult(RESULT_OK,data);
			finish();
		}else{
			showInfoToast("未选择地区，请重新选择");
			list.clear();  //清空重新选择
		}				
	}
}
