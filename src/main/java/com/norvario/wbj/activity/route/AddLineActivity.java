/*
 * Form that creates a transport line between two institutions, or edits the Line passed as the
 * "line" extra. On start it loads the user's institutions into a PickerScrollView. Tapping the
 * start or stop row opens the picker, and its confirm button copies the highlighted entry into
 * whichever end flag names. Submitting posts the cargo values, the round-trip status and the
 * chosen institution ids. New lines go to the add URL; edits go to the update URL with lineId. A
 * reply of ret 0 closes the screen with RESULT_OK.
 */
package com.norvario.wbj.activity.route;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Institution;
import com.norvario.wbj.bean.Line;
import com.norvario.wbj.bean.Pickers;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.dialog.PickerScrollView;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddLineActivity extends BaseActivity {

	@ViewInject(R.id.title_tv)
	TextView titleTv;
	@ViewInject(R.id.tv_startcity)
	TextView startCity;
	@ViewInject(R.id.light_cargo)
	EditText lightCargo;
	@ViewInject(R.id.heavy_cargo)
	EditText heavyCargo;
	@ViewInject(R.id.wang_fan)
	ToggleButton wangFan;
	@ViewInject(R.id.tv_finish)
	Button finish;
	
	@ViewInject(R.id.pickerscrlllview)
	PickerScrollView pickerscrlllview;
	@ViewInject(R.id.picker_rel)
	RelativeLayout picker_rel;
	@ViewInject(R.id.picker_yes)
	Button bt_yes;
	@ViewInject(R.id.tv_stopcity)
	TextView stopCity;
	
	private Line line=null;
	private InputMethodManager imm;
	/**
	 * The picker's current highlight, updated on every scroll selection; it is copied into
	 * currentStart or currentStop only when the user confirms.
	 */
	private String currentName;
	private String currentId;
	private int add;
	/**
	 * Which end the picker fills: 1 is the start (the default), 2 is the stop; set by the row that
	 * was tapped.
	 */
	private int flag=1; 
	private User user;
	/**
	 * Picker entries (region text, institution id), built in the same order as lists.
	 */
	private List<Pickers> list = new ArrayList<Pickers>(); //网点数据
	private List<Institution> lists = new ArrayList<Institution>(); //网点数据
 	/**
 	 * Institution ids confirmed for each end; they stay empty until the user confirms a choice in
 	 * this screen.
 	 */
 	private String currentStart;
	private String currentStop;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		line =(Line)getIntent().getSerializableExtra("line");
		setContentView(R.layout.activity_add_line);
		ViewUtils.inject(this);
		setImmersiveBar();
		
		// initView must run before getWangList, because it sets user, whose id and token the
		// request reads.
		initView();
		getWangList();
		
		if (line != null) {
			titleTv.setText("编辑线路");
			setData();
		}
	}
	
	private void getWangList() {
		
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("userId", user.getUser_id());
		requestMap.put("token", user.getToken());
		HttpUtil.post(mContext, ActionURL.GETINSTITUTION, requestMap, new GetHandler());

	}

	/**
	 * Fills in names, cargo values and the toggle from the line; status 1 means round trip. No ids
	 * are restored, so currentStart and currentStop stay empty until the user picks again.
	 */
	private void setData() {
		
		startCity.setText(line.getStart_name());
		stopCity.setText(line.getStop_name());
		lightCargo.setText(String.valueOf(line.getLight_cargo()));
		heavyCargo.setText(String.valueOf(line.getHeavy_cargo()));
		if (line.getStatus() == 1) {
			wangFan.setChecked(true);
		}else {
			wangFan.setChecked(false);
		}
	}

	private void initView(){
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		add = getIntent().getIntExtra("add", -1);
		user= MyApplication.getInstance().getUser_2();
		pickerscrlllview.setOnSelectListener(pickerListener);
	}
	
	PickerScrollView.onSelectListener pickerListener = new PickerScrollView.onSelectListener() {
		@Override
		public void onSelect(Pickers pickers) {
			currentName = pickers.getShowConetnt();
			currentId = pickers.getShowId();
		}
	};
	
	
	@OnClick(R.id.tv_finish)
 public void wanChengOnlick(View v){
		
		// Status 2 is one-way by default and becomes 1 when the round-trip toggle is on.
		int lineFlag = 2;
		if (wangFan.isChecked()) {
			lineFlag = 1;
		}
		String startName = startCity.getText().toString();
		String stopName = stopCity.getText().toString();
		
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("lightCargo", lightCargo.getText().toString()); //轻货
		requestMap.put("heavyCargo", heavyCargo.getText().toString()); //重货
		requestMap.put("status", lineFlag); //1往返 2单程
		requestMap.put("userId", user.getUser_id()); 
		requestMap.put("token", user.getToken()); 
		String url = ActionURL.ADDLINE;
		
		// When editing, an end's id and name are sent only if that end was re-picked in this
		// screen, so untouched ends are left out of the request.
		if (line!=null) {
			
			requestMap.put("lineId", line.getLine_id());
			if (!TextUtils.isEmpty(currentStart)) {
				requestMap.put("startInstitutionId", currentStart);
				requestMap.put("startName", startName);
				}
			if (!TextUtils.isEmpty(currentStop)) {
				requestMap.put("stopInstitutionId", currentStop);
				requestMap.put("stopName", stopName);
				}
			url = ActionURL.UPDATELINE;
		}else{
			
			// A new line needs both ends confirmed; the first missing one stops the submit with a
			// toast.
			if (TextUtils.isEmpty(currentStart)) {
				showInfoToast("请选择发站网点");
				return;
			}
			
			if(TextUtils.isEmpty(currentStop)) {
				showInfoToast("请选择到站网点");
				return;
			}
			requestMap.put("startInstitutionId", currentStart);
			requestMap.put("stopInstitutionId", currentStop);
			requestMap.put("startName", startName);
			requestMap.put("stopName", stopName);
		}
		
		// The cargo fields are sent as raw text, with no check.
		HttpUtil.post(mContext, url, requestMap, new AddHandler(),"操作中...");
	}
	
	private class AddHandler extends HttpResponseHandler{
		@Override
		public void onSuccess(String content) throws Exception {
			
			JSONObject object = new JSONObject(content);
			// optInt returns 0 when "ret" is absent, so a reply without it takes the success path.
			int ret = object.optInt("ret");
			String message = object.optString("message");
			
			if (ret==0) {
				showSuccessToast(message);
				AddLineActivity.this.setResult(RESULT_OK);
				AddLineActivity.this.finish();
			}else{
				showInfoToast(message);
				}
			}
		}
	
	private class GetHandler extends HttpResponseHandler{
		@Override
		public void onSuccess(String content) throws Exception {
			
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			String message = object.optString("message");
			
			if (ret==0) {
				
				// Each element of result.institutionMsg is turned back into a string, parsed into
				// an Institution, and shown in the picker by its region.
				JSONObject object1 = object.optJSONObject("result");
				JSONArray array = object1.optJSONArray("institutionMsg");
				int length = array.length();
				if (length>0) {
					for (int i = 0; i < array.length(); i++) {
						String string = array.get(i) +"";
						Institution in = JsonUtil.fromJson(string,Institution.class);
						lists.add(in);
						list.add(new Pickers(in.getRegion(), in.getInstitution_id()));
					}
					// The highlight is preset to the first entry, matching setSelected(0), so
					// confirming without scrolling picks that entry.
					if (list.size() > 0) {
						currentName = list.get(0).getShowConetnt();
						currentId = list.get(0).getShowId();
					}
					pickerscrlllview.setData(list);
					pickerscrlllview.setSelected(0);
				}
				
			}else{
				showInfoToast(message);
				}
			}
		}
	
  
	@OnClick({R.id.daozhan_lin,R.id.fazhan_lin,R.id.tv_finish,R.id.picker_yes})
 public void Click(View v) {
	 	// Both rows hide the soft keyboard first. If nothing has loaded, they show a loading toast
	 	// and request the list again instead of opening an empty picker.
	 	switch (v.getId()) {
		case R.id.daozhan_lin:
			flag = 2;
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 
			if (list.size() == 0 || list == null) {
				showInfoToast("正在加载中...");
				getWangList();
			}else{
				picker_rel.setVisibility(View.VISIBLE);
				}
			break;
			
		case R.id.fazhan_lin:
			flag = 1; 
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 
			if (list.size() == 0 || list == null) {
				showInfoToast("正在加载中...");
				getWangList();
			} else {
				picker_rel.setVisibility(View.VISIBLE);
				}
			break;
	
		// Confirming hides the picker and writes the highlighted name into the text field and its
		// id into the matching current id.
		case R.id.picker_yes:
			picker_rel.setVisibility(View.GONE);
			if (flag == 1) {
				startCity.setText(currentName);
				currentStart = currentId;
			} else if(flag == 2){
				stopCity.setText(currentName);
				currentStop = currentId;
			}
			break;
	}
}
	@Override
	public void onBack(View view) {
		// The title-bar back button goes through onBackPressed, so it also closes an open picker
		// first.
		this.onBackPressed();
	}
	@Override
	public void onBackPressed() {
		// While the picker overlay is visible, back only hides it; a second back finishes the
		// activity.
		if (picker_rel.isShown()) {
			picker_rel.setVisibility(View.GONE);
		}else{
			finish();
		}
	}
}
