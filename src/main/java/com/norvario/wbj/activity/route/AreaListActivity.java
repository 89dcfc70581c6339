/*
 * Drill-down region picker. Each tap records the row's name and id, adds a breadcrumb label,
 * raises the level, clears the list and loads the children of the tapped region. A server ret of
 * 9999 is treated as "no deeper level" and returns the names joined together along with the
 * comma-separated ids. The save button returns the same data, but only once at least two regions
 * have been picked.
 */
package com.norvario.wbj.activity.route;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.adapter.AreaListAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Area;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.response.ResponseAreaList;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: AreaListActivity
 * @Description:地区列表
 */

public class AreaListActivity extends BaseActivity {
	private User user ;
	private List<Area> areaList = new ArrayList<Area>();// 地区列表
	private ListView listview;
	private LinearLayout selectLin;
	private AreaListAdapter adapter;
	
	private String areaId = ""; //地区ID
	private int level = 1; //地区等级
	String mResult = ""; //地区名称
	/**
	 * Comma-terminated region ids in tap order, e.g. "11,1101,".
	 */
	String ids = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_area_list);
		ViewUtils.inject(this);
		setImmersiveBar();
		initView();
		initData();
	}
	
	private void initView(){
		user = MyApplication.getInstance().getUser_2();	
		selectLin = (LinearLayout) findViewById(R.id.select_lin);	
		listview = (ListView) findViewById(R.id.area_listview);
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {							
				mResult +=areaList.get(position).getName();
				ids += areaList.get(position).getRegion_id()+",";
				areaId = areaList.get(position).getRegion_id(); //当前选择的地区的ID
				addView(areaList.get(position).getName());		
				// areaList is initialised at declaration, so this block always runs: the level
				// rises by one on every tap.
				if(areaList!=null){
					level++;
					areaList.clear();
				}						
				initData();												
			}
	    });                          							
	}
	
	private void addView(String name){
		TextView t = new TextView(mContext);
		t.setText(name);
		t.setPadding(10, 0, 10, 0);
		// addView runs before level is raised, so the arrow is drawn on labels for picks made at
		// levels 1 and 2 but not on later ones.
		if(level<3){
			Drawable drawable = getResources().getDrawable(R.drawable.right);
	        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	        t.setCompoundDrawables(null, null, drawable, null);
		}
		
		selectLin.addView(t);
	}
	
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
	
	private class OrderListHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			 ResponseAreaList response=JsonUtil.fromJson(content, ResponseAreaList.class);
			 if(response.getRet() == 0){
				 List<Area> list = response.getResult();					
				if(list!=null&&list.size()>0){		
			    	areaList.addAll(list);
			    }			    					    	
			    // The adapter is created on the first successful response and only refreshed after
			    // that.
			    if(adapter == null){
			        adapter = new AreaListAdapter(mContext, areaList);
					listview.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}										
			 }else if(response.getRet() == 9999){	
				 if(!TextUtils.isEmpty(mResult)){
					    Intent intent = new Intent();
					    ids = ids.substring(0,ids.length()-1);
					    intent.putExtra("ids", ids);
						intent.putExtra("result", mResult);
						setResult(RESULT_OK,intent);
						finish();
					}else{						
						finish();
					}		
			 }else {
				 showErrorToast("加载失败，请稍候重试");
				 finish();
			 }		
		}
		@Override
		public void onFailure(Throwable error) {
			showErrorToast("请检查网络是否正常");
			finish();
		}
	}
	
	@OnClick({R.id.save_txt})
	public void saveAreaOnClick(View v){	
		String temp="";
		// temp is ids without its trailing comma. It contains a comma only when two or more ids
		// were picked: "11," gives "11" and shows the toast, while "11,1101," gives "11,1101" and
		// is returned.
		if(ids.contains(",")){
			temp = ids.substring(0, ids.length()-1);
		}		
		if(!(TextUtils.isEmpty(mResult)||TextUtils.isEmpty(ids))&&temp.contains(",")){
			Intent intent = new Intent();
			// The field itself is trimmed here, because temp is local to this method.
			ids = ids.substring(0, ids.length()-1);
			intent.putExtra("ids", ids);
			intent.putExtra("result", mResult);
			setResult(RESULT_OK,intent);
			finish();
		}else{
			showInfoToast("至少选择城市");
			
		}
	}
}
