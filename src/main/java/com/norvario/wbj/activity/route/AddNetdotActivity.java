/*
 * Form that adds an institution or edits the Netdot passed as the "netdot" extra; it covers
 * address, region ids, contacts and radiation regions. Contacts are kept in mList and shown
 * through a SwipeAdapter whose swipe action removes a row. City, address and radiation choices
 * come back from AreaListActivity, MapLocationActivity and RadiationActivity in onActivityResult,
 * under request codes 100, 1450 and 925. submit checks the form, joins names and phones into
 * comma-separated strings, and posts to the update or add URL. A ret of 0 clears the radiations
 * stored in MyApplication and finishes with RESULT_OK.
 */
package com.norvario.wbj.activity.route;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.adapter.SwipeAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Contact;
import com.norvario.wbj.bean.Netdot;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.widget.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AddNetdotActivity extends BaseActivity{

	@ViewInject(R.id.title_tv)
	TextView titleTv;
	@ViewInject(R.id.tv_city)
	TextView tvCity;
	@ViewInject(R.id.edt_address)
	EditText edtAddress;
	@ViewInject(R.id.edt_linkman)
	EditText edtLinkman;
	@ViewInject(R.id.edt_phone)
	EditText edtPhone;
	@ViewInject(R.id.contains)
	LinearLayout contains;
	
	private User user;
	private Netdot netdot =null;
	/**
	 * Comma-separated ids returned by RadiationActivity; they are sent only when adding.
	 */
	private String fusheIds="";
	/**
	 * Region ids as "province,city" or "province,city,area" from AreaListActivity; they stay empty
	 * while editing unless the city is picked again.
	 */
	private String cityIds="";
	
	private SwipeListView mListView;
	private SwipeAdapter mAdapter;
	/**
	 * Methods reassign this from mAdapter.getList() before reading or changing it, so they work on
	 * the list the adapter shows.
	 */
	List<Contact> mList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		netdot =(Netdot)getIntent().getSerializableExtra("netdot");
		setContentView(R.layout.activity_add_netdot);
		ViewUtils.inject(this);
		user= MyApplication.getInstance().getUser_2();
		
		setImmersiveBar();
		
		
		// setData and the blank-row step run before initView, so the adapter built there starts
		// with the rows already in mList.
		if (netdot!=null) {
			
			titleTv.setText("编辑网点");
			

			setData();
			
		}else{
			
			if (mAdapter!=null) {
				mList = mAdapter.getList();
			}
			// A new form starts with one blank contact row to fill in.
			if (mList.size() == 0) {
				mList.add(new Contact("",""));
			}
		}
		
		initView();
	}
	
	private void initView() {
		
		// Not an @ViewInject field, so it is looked up by hand after injection.
		mListView = (SwipeListView) findViewById(R.id.listview);

        mAdapter = new SwipeAdapter(this, mListView.getRightViewWidth(),
                new SwipeAdapter.IOnItemRightClickListener() {
                    @Override
                    public void onRightClick(View v, int position) {
                    	// The swipe-revealed button removes the contact at that position.
                    	removeContact(position);
                    }
                }, mList);
        mListView.setAdapter(mAdapter);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
	}

	private void removeContact(int position) {
		
		if (mAdapter!=null) {
			mList = mAdapter.getList();
		}
		// At least one contact row is kept; trying to remove the last one only shows a toast.
		if (mList.size()>1) {
			mList.remove(position);
		}else{
			showInfoToast("联系人至少有一个");
		}
		
		mAdapter.notifyDataSetChanged();
	}

	private void setData() {
		
		// Province, city and area names are joined with no separator, and each empty part is
		// skipped.
		String address="";
		if (!TextUtils.isEmpty(netdot.getProvinceName())) {
			address+=netdot.getProvinceName();
		}
		if (!TextUtils.isEmpty(netdot.getCityName())) {
			address+=netdot.getCityName();
		}
		if (!TextUtils.isEmpty(netdot.getAreaName())) {
			address+=netdot.getAreaName();
		}
		tvCity.setText(address);
		edtAddress.setText(netdot.getAddress());
		
		String contacts = netdot.getContacts();
		String phones = netdot.getContact_phone();
		// Contacts and phones are stored as parallel comma-joined strings, paired by index; "a,b"
		// and "1,2" give rows (a,1) and (b,2). A contact with no matching phone entry gets a blank
		// phone.
		if (!TextUtils.isEmpty(contacts)&&!TextUtils.isEmpty(phones)) {
			
			String[] contactArr = contacts.split(",");
			String [] phoneArr = phones.split(",");
			
			for (int i = 0 ; i < contactArr.length;i++) {
				mList.add(new Contact(contactArr[i],i < phoneArr.length ? phoneArr[i] : ""));
			}
		}else{
			if (mAdapter!=null) {
				mList = mAdapter.getList();
			}
			if (mList.size() == 0) {
				mList.add(new Contact("",""));
			}
		}
	}

	@OnClick({R.id.save_netdot_txt,R.id.city_lin,R.id.back_clear,R.id.search_img,R.id.tv_redio_city,R.id.add_linkman})
    public void OnClick(View v){
       switch (v.getId()) {
		case R.id.back_clear:
			// Clears the radiation selection held in MyApplication before leaving without saving.
			MyApplication.getInstance().setRadiations(null);
			finish();
			break;
		case R.id.save_netdot_txt: //保存网点
			submit();
			break;
		case R.id.city_lin: //选择城市
			Intent intent = new Intent(mContext,AreaListActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.add_linkman: //添加联系人
			addContact();
			break;
		case R.id.search_img: //搜索定位
			Intent i = new Intent(mContext,MapLocationActivity.class);
			startActivityForResult(i, 1450);
			break;
		case R.id.tv_redio_city: //辐射城市
			if (netdot != null) {
				startActivityForResult(new Intent(mContext, RadiationActivity.class).putExtra("institutionId", netdot.getInstitution_id()), 925);
			}else{
				startActivityForResult(new Intent(mContext, RadiationActivity.class), 925);
			}
			break;
		}
    }
	
	private void addContact() {
		if (mAdapter!=null) {
			mList = mAdapter.getList();
			
			mList.add(new Contact("",""));
			
			mAdapter.notifyDataSetChanged();
		}
	}

	private void submit() {
		
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		
		String address = edtAddress.getText().toString().trim();//详细地址
		// A picked city is required; without one, nothing is sent.
		if (!TextUtils.isEmpty(tvCity.getText().toString())) { //城市
			String[] cids = cityIds.split(",");
			if (!TextUtils.isEmpty(address)) {
				requestMap.put("address", address);
			}
			// Region ids go out only when the address is filled and cityIds has two or three
			// parts, e.g. "p,c" sends province and city and "p,c,a" adds area. Otherwise adding
			// stops with a toast, while editing carries on without region ids.
			if (TextUtils.isEmpty(address)||TextUtils.isEmpty(cityIds)||cids==null||cids.length<=1) {
				if (netdot==null) {
					showInfoToast("请填写详细地址");
					return ;
				}
			}else{
				if (cids.length==2) {
					requestMap.put("provinceRegionId", cids[0]);
					requestMap.put("cityRegionId", cids[1]);
				}else if(cids.length==3){
					requestMap.put("provinceRegionId", cids[0]);
					requestMap.put("cityRegionId", cids[1]);
					requestMap.put("areaRegionId", cids[2]);
				}
			}
			
			//联系人
			String linkMan = "";
			String phone = "";
			
			mList = mAdapter.getList();
			
			// Every row needs both a name and a phone; the first incomplete row stops the submit
			// with a toast.
			for (Contact contact:mList) {
				
				if (!TextUtils.isEmpty(contact.getName())) {
					linkMan += contact.getName()+",";
				 if (!TextUtils.isEmpty(contact.getPhone())) {
					 phone += contact.getPhone()+",";
				}else{
					showInfoToast("联系电话未填写完整");
					return;
				}
					
				}else{
					showInfoToast("联系人未填写完整");
					return;
				}
			}
			
			if (!TextUtils.isEmpty(linkMan)) {
				// Drops the trailing comma: rows (a,1) and (b,2) give "a,b" and "1,2".
				linkMan = linkMan.substring(0, linkMan.length()-1);
				requestMap.put("contacts", linkMan);
			}
			if (!TextUtils.isEmpty(phone)) {
				phone = phone.substring(0, phone.length()-1);
				requestMap.put("contactPhone", phone);
			}

			requestMap.put("companyId", user.getCompany_id());
			requestMap.put("userId", user.getUser_id());
			requestMap.put("token", user.getToken());
			
			 //修改操作还是添加操作
			 if (netdot!=null) { //修改
				 
				 // An edit identifies the record by institutionId and does not send fusheIds;
				 // RadiationActivity receives the same id when opened from an edit.
				 requestMap.put("institutionId", netdot.getInstitution_id());
				 HttpUtil.post(mContext, ActionURL.UPDATEINSTITUTION, requestMap, new AddHandler(),"修改中...");
			}else{ //添加
				if (!TextUtils.isEmpty(fusheIds)) {
				    requestMap.put("regionIds", fusheIds);
				}
				 HttpUtil.post(mContext, ActionURL.ADDINSTITUTION, requestMap, new AddHandler(),"添加中...");
			}
				
		}else{
			showInfoToast("请选择城市");
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result is used only with RESULT_OK; the data intent is then read without a null
		// check.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			tvCity.setText(data.getStringExtra("result"));
			cityIds = data.getStringExtra("ids");
		}
		if (requestCode == 1450 && resultCode == RESULT_OK) {
			edtAddress.setText(data.getStringExtra("address"));
		}
		if (requestCode == 925 && resultCode == RESULT_OK) {
			fusheIds = data.getStringExtra("ids");
		}
	}
	
	private class AddHandler extends HttpResponseHandler{
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			String message = object.optString("message");
			
			// A ret of 0 is success; any other value shows the server message and keeps the form
			// open.
			switch (ret) {
			case 0:
				showSuccessToast(message);
				MyApplication.getInstance().setRadiations(null);
				setResult(RESULT_OK);
				finish();
				break;
			default:
				showInfoToast(message);
				break;
			}
		}
	}
}
