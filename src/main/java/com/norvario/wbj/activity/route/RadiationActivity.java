/*
 * Builds a set of selected regions and shows it as a collapsible province, city and district tree.
 * The regions come either from the server for a given institutionId, parsed by AddCityHandler, or
 * from the list held in MyApplication, which is reread after AddRadiationActivity returns. Each
 * source is split the same way: provinces become the visible rows in areasList, while cities and
 * districts wait in citySet and districtSet until changeSort inserts them under a tapped parent.
 * Rows carry their index as id, so every insert or removal is followed by renumbering. Submit
 * joins the region ids of list and returns them, posting them to the server first when an
 * institution is set.
 */
package com.norvario.wbj.activity.route;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.adapter.AddRadiationAdapter;
import com.norvario.wbj.adapter.RadiationAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Area;
import com.norvario.wbj.bean.User;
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
 * 辐射城市
 */
public class RadiationActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(R.id.tv_hide)
	private TextView tv_hide;
	@ViewInject(R.id.tv_hide1)
	private TextView tv_hide1;
	/**
	 * Full flat selection mixing all three levels, possibly with repeated entries; it feeds the
	 * tree and the ids returned on submit.
	 */
	private List<Area> list = new ArrayList<Area>();
	/**
	 * Level-2 areas, at most one per region id, that changeSort inserts under the province whose
	 * region id matches their parent id.
	 */
	private Set<Area> citySet = new HashSet<Area>();
	/**
	 * Level-3 areas kept the same way, inserted under their city.
	 */
	private Set<Area> districtSet = new HashSet<Area>();
	ListView listview;
	private RadiationAdapter adapter;
    /**
     * Region ids of the rows that are currently expanded (a province and its city can share a
     * name, so names would not do).
     */
    private Set<String> selSet = new HashSet<String>();
    /**
     * Rows now shown, in display order; each row's id equals its index, which changeSort uses to
     * find where its children start.
     */
    private List<Area> areasList = new ArrayList<Area>();
	/**
	 * Comma-joined ids from the last submit; AddHandler returns this value once the server accepts
	 * it.
	 */
	private String ids = "";
	/**
	 * When non-empty, regions are loaded from the server and submit posts to it.
	 */
	private String institutionId = "";
	private User user;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radiation);
		ViewUtils.inject(this);
		setImmersiveBar();
		initView();
		initData();
	}

	private void initView(){
		findViewById(R.id.add_txt).setOnClickListener(this);
		findViewById(R.id.submit_btn).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.area_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				changeSort(position);
			}
		});
		
		list = MyApplication.getInstance().getRadiations();
		institutionId = getIntent().getStringExtra("institutionId");
		// The prompt shows only when there is neither a stored selection nor an institution to
		// load from.
		if (list == null && institutionId == null) {
			displayNoticeTv();
		}else {
			hideNoticeTv();
		}
	}

	private void initData() {
		user = MyApplication.getInstance().getUser_2();
		//传入了institutionId时从服务器加载辐射城市
		if (!TextUtils.isEmpty(institutionId)) {
			loadDataCity();
		}else if (list != null){
			// Each region id is taken once per level, so repeated entries add nothing; e.g. [P1,
			// C1, D1, P1, C2] gives rows [P1], citySet {C1, C2} and districtSet {D1}.
			areasList.clear();
			Set<String> provinceSet = new HashSet<String>();
			Set<String> citySet2 = new HashSet<String>();
			Set<String> districtSet2 = new HashSet<String>();
			for (Area area : list) {
				if (area.getLevel() == 1) {
					if (provinceSet != null && !provinceSet.contains(area.getRegion_id())) {
						areasList.add(area);
					}
					provinceSet.add(area.getRegion_id());
				}else if (area.getLevel() == 2) {
					if (citySet2 != null && !citySet2.contains(area.getRegion_id())) {
						citySet.add(area);
					}
					citySet2.add(area.getRegion_id());
				}else if (area.getLevel() == 3) {
					if (districtSet2 != null && !districtSet2.contains(area.getRegion_id())) {
						districtSet.add(area);
					}
					districtSet2.add(area.getRegion_id());
				}
			}
			// Rows are numbered 0..n-1 before the adapter is built, since changeSort relies on id
			// matching position.
			for (int i = 0; i < areasList.size(); i++) {
				areasList.get(i).setId(i);
			}
			loadData();
		}
	}
	
	private void loadDataCity() {
		HashMap<String, Object> requestMap = new HashMap<>();
		requestMap.put("institutionId",institutionId);
		requestMap.put("userId", user.getUser_id());
		requestMap.put("token", user.getToken());
		// The reply is parsed by AddCityHandler, which rebuilds list, the rows and both child
		// sets.
		HttpUtil.post(mContext, ActionURL.GETRACITY, requestMap,new AddCityHandler());
	}
	
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// 1652 is the request code used in addTxtOnClick; only a confirmed return rebuilds the
		// tree.
		if (arg0 == 1652&&arg1==RESULT_OK) {
			if (MyApplication.getInstance().getRadiations() != null) {
				list = MyApplication.getInstance().getRadiations();
				areasList.clear();
				citySet.clear();
				districtSet.clear();
				Set<String> provinceSet = new HashSet<String>();
				Set<String> citySet2 = new HashSet<String>();
				Set<String> districtSet2 = new HashSet<String>();
				for (Area area : list) {
					if (area.getLevel() == 1) {
						if (provinceSet != null && !provinceSet.contains(area.getRegion_id())) {
							areasList.add(area);
						}
						provinceSet.add(area.getRegion_id());
					}else if (area.getLevel() == 2) {
						// citySet and districtSet are cleared above, so only the current
						// selection is available as children.
						if (citySet2 != null && !citySet2.contains(area.getRegion_id())) {
							citySet.add(area);
						}
						citySet2.add(area.getRegion_id());
					}else if (area.getLevel() == 3) {
						if (districtSet2 != null && !districtSet2.contains(area.getRegion_id())) {
							districtSet.add(area);
						}
						districtSet2.add(area.getRegion_id());
					}
				}
				for (int i = 0; i < areasList.size(); i++) {
					areasList.get(i).setId(i);
				}
				// An empty stored list shows the prompt but still installs an adapter over the
				// empty rows.
				if (list != null && list.size() > 0) {
					hideNoticeTv();
				}else {
					displayNoticeTv();
				}
				loadData();
			}else {
				displayNoticeTv();
			}
			// The add screen's static state map is emptied once its result has been taken in, as
			// onResume also does.
			if (AddRadiationAdapter.getStateMap() != null) {
				AddRadiationAdapter.getStateMap().clear();
			}
		}
	}
	
	/**
	 * 选择展开项
	 */
	private void changeSort(int position) {
		// Index just after the tapped row, valid because ids are renumbered after every change.
		int i = areasList.get(position).getId()+1;
		String regionId = areasList.get(position).getRegion_id();
		int level = areasList.get(position).getLevel();
		// 折叠
		if (selSet.contains(regionId)) {
			// Removes each following row deeper than the tapped one, stopping at the first row of
			// equal or higher level, and drops open ones from selSet so they reopen closed; e.g.
			// rows [P1, C1, D1, C2, P2] with P1 and C1 open: tapping P1 removes C1, D1 and C2 and
			// stops at P2.
			if (level < 3) {
				// 弹出当前选项下面的级别判断，比如，当前点击的是省，则弹出市和区，如果当前市展开，则先弹出区，再弹出市
				for (int y = i; y < areasList.size(); y++) {
					if (areasList.get(y).getLevel() <= level) {
						break;
					}
					if (selSet.contains(areasList.get(y).getRegion_id())) {
						selSet.remove(areasList.get(y).getRegion_id());
					}
					areasList.remove(y);
					// Stepping back keeps y on the row that moved into the removed slot.
					y--;
				}
				for (int m = 0; m < areasList.size(); m++) {
					areasList.get(m).setId(m);
				}
				selSet.remove(regionId);
				if (adapter!=null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else {
			// 展开
			if (level != 3) {
				// Only provinces and cities expand; children are inserted right after the tapped
				// row, in the iteration order of the HashSet they come from.
				selSet.add(regionId);
				List<Area> areas = new ArrayList<Area>();
				if (level == 1) {
					for (Area area : citySet) {
						if (regionId.equals(area.getFu_region_id())) {
							areas.add(area);
						}
					}
					areasList.addAll(i, areas);
				}else if (level == 2) {
					for (Area area : districtSet) {
						if (regionId.equals(area.getFu_region_id())) {
							areas.add(area);
						}
					}
					areasList.addAll(i, areas);
				}
			}
			// Renumbering and notifying also run for a district tap, which changes no rows.
			for (int j = 0; j < areasList.size(); j++) {
				areasList.get(j).setId(j);
			}
			if (adapter!=null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void loadData(){
		// A new adapter is built over areasList on every call; changeSort only notifies whichever
		// adapter is current.
		adapter = new RadiationAdapter(mContext, areasList);
		if (listview != null) {
			listview.setAdapter(adapter);
		}
	}
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
             case R.id.add_txt:
                 addTxtOnClick();
                 break;
             case R.id.submit_btn:
            	 submitOnClick();
             default:
                 break;
     }
	}

	public void addTxtOnClick(){
		startActivityForResult(new Intent(mContext, AddRadiationActivity.class), 1652);
	}

	public void submitOnClick(){
		if (list != null) {
			// Joins region ids with commas and drops the last one, e.g. "a,b,". ids is a field
			// and is reset before joining, so a second tap starts afresh.
			ids = "";
			for (int i = 0; i < list.size(); i++) {
				ids = ids+list.get(i).getRegion_id()+",";
			}
			if(ids.indexOf(",")!=-1){
				ids = ids.substring(0,ids.length()-1);
			}
			// An empty list gives an empty string, so the tap does nothing and shows no message.
			if (!TextUtils.isEmpty(ids)) {
				Intent data = new Intent();
				data.putExtra("ids", ids);
				// With an institution, the ids are also posted to the server, and the screen sets
				// its result and finishes once the reply reports success.
				if (!TextUtils.isEmpty(institutionId)) {
					HashMap<String, Object> requestMap = new HashMap<String, Object>();
					requestMap.put("regionId",ids);
					requestMap.put("institutionId",institutionId);
					requestMap.put("userId", user.getUser_id());
					requestMap.put("token", user.getToken());
					HttpUtil.post(mContext, ActionURL.ADDRADIATION, requestMap,new AddHandler());
				} else {
					setResult(RESULT_OK, data);
					finish();
				}
			}
		} else {
			showInfoToast("请按照提示添加辐射城市");
		}
	
	}
	
	/**
	 * 显示提示语
	 */
	private void displayNoticeTv() {
		tv_hide.setVisibility(View.VISIBLE);
		tv_hide1.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏提示语
	 */
	private void hideNoticeTv() {
		tv_hide.setVisibility(View.GONE);
		tv_hide1.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (AddRadiationAdapter.getStateMap() != null) {
			AddRadiationAdapter.getStateMap().clear();
		}
	}
	private class AddHandler extends  HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			// ret 0 means the post succeeded; ids still holds the string built in submitOnClick.
			JSONObject obj = new JSONObject(content);
			int ret = obj.optInt("ret");
			switch (ret) {
				case 0:
					Intent data = new Intent();
					data.putExtra("ids", ids);
					setResult(RESULT_OK, data);
					finish();	
					break;

				default:
					showInfoToast(obj.optString("message"));
					break;
			}
		
		}
		
	}


    private class AddCityHandler extends HttpResponseHandler{
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject obj = new JSONObject(content);
			int ret = obj.optInt("ret");
			String message = obj.optString("message");
			switch (ret) {
				case 0:
					// result is an array of provinces, each with a city array whose items each
					// hold an area array of districts.
					JSONArray jsonArrayProvince = obj.optJSONArray("result");
					areasList.clear();
					Set<String> provinceSet = new HashSet<String>();
					Set<String> citySet2 = new HashSet<String>();
					Set<String> districtSet2 = new HashSet<String>();
					if (jsonArrayProvince.length() > 0) {
						list = new ArrayList<Area>();
						for (int a = 0; a < jsonArrayProvince.length(); a++) {
							Area province = new Area();
							JSONObject jsonObjectProvince = jsonArrayProvince.getJSONObject(a);
							province.setRegion_id(jsonObjectProvince.optString("region_id"));
							province.setLevel(1);
							province.setName(jsonObjectProvince.optString("name"));
							
							if (provinceSet != null && !provinceSet.contains(jsonObjectProvince.optString("region_id"))) {
								areasList.add(province);
							}
							provinceSet.add(jsonObjectProvince.optString("region_id"));
							
							JSONArray jsonArrayCity = jsonObjectProvince.optJSONArray("city");
							for (int b = 0; b < jsonArrayCity.length(); b++) {
								JSONObject jsonObjectCity = jsonArrayCity.getJSONObject(b);
								Area city = new Area();
								city.setRegion_id(jsonObjectCity.optString("region_id"));
								city.setLevel(2);
								city.setName(jsonObjectCity.optString("name"));
								// Each city and district records its parent's region id, which
								// changeSort matches against the tapped row.
								city.setFu_region_id(province.getRegion_id());
								if (citySet2 != null && !citySet2.contains(jsonObjectCity.optString("region_id"))) {
									citySet.add(city);
								}
								citySet2.add(jsonObjectCity.optString("region_id"));
								JSONArray jsonArrayArea = jsonObjectCity.optJSONArray("area");
								for (int c = 0; c < jsonArrayArea.length(); c++) {
									JSONObject jsonObjectArea = jsonArrayArea.getJSONObject(c);
									Area area = new Area();
									area.setRegion_id(jsonObjectArea.optString("region_id"));
									area.setLevel(3);
									area.setName(jsonObjectArea.optString("name"));
									area.setFu_region_id(city.getRegion_id());
									// list gets a province, city, district triple for each new
									// district, so provinces and cities repeat in it; e.g.
									// province P with city C holding D1 and D2 gives [P, C, D1, P,
									// C, D2]. A city without districts adds nothing to list.
									if (districtSet2 != null && !districtSet2.contains(jsonObjectArea.optString("region_id"))) {
										list.add(province);
										list.add(city);
										list.add(area);
										districtSet.add(area);
									}
									districtSet2.add(jsonObjectArea.optString("region_id"));
								}
							}
						}
						for (int i = 0; i < areasList.size(); i++) {
							areasList.get(i).setId(i);
						}
						if (areasList.size() == 0) {
							displayNoticeTv();
						}else {
							hideNoticeTv();
							// The parsed list is stored in MyApplication as the current selection;
							// the field list, which submit joins, is that same list.
							MyApplication.getInstance().setRadiations(list);
							// The adapter is made here only if none exists yet; otherwise it is
							// told that areasList changed.
							if (adapter == null) {
								adapter = new RadiationAdapter(mContext, areasList);
								listview.setAdapter(adapter);
							}else {
								adapter.notifyDataSetChanged();
							}
						}
					}else {
						displayNoticeTv();
					}
					break;
				default:
					showInfoToast(message);
					break;
			}
		}	
    }
}
