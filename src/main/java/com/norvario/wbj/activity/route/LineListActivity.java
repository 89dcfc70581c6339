/*
 * Lists the user's lines, with pull-to-refresh and a search box. Every load goes through
 * onRefresh, which sets isRefresh, so each response replaces the list instead of adding to it. An
 * empty search uses the plain list endpoint; other text uses the search endpoint with a search
 * parameter. The add button opens AddLineActivity with request code 1915, and a RESULT_OK reply
 * reloads the list.
 */
package com.norvario.wbj.activity.route;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.adapter.LineListAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Line;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.response.ResponseLineList;
import com.norvario.wbj.utils.JsonUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LineListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    @ViewInject(R.id.view_load_fail)
	LinearLayout loadFailLayout;
	@ViewInject(R.id.view_load_null)
	LinearLayout loadNullLayout;
	@ViewInject(R.id.id_swipe_refresh)
	SwipeRefreshLayout swipeRefreshLayout;
	@ViewInject(R.id.et_search)
	EditText etSearch;
    @ViewInject(R.id.id_lv)
    ListView listview;
    private LineListAdapter mAdapter;    
	/**
	 * Used to hide the soft keyboard when a search is submitted.
	 */
	private InputMethodManager imm;
	private User user;	    
    List<Line> mList = new ArrayList<Line>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_line);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
        ViewUtils.inject(this);
        setImmersiveBar();
		initView();
    }
    
	private void initView(){
		user = MyApplication.getInstance().getUser_2();	
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// event is null for IME actions, so it is checked before reading the key code. The
				// Enter key also counts as a search.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) 
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(),0);
				    onRefresh();
					handled = true;
				}
				return handled;
			}
		});				
		mAdapter = new LineListAdapter(mContext, mList);
		listview.setAdapter(mAdapter);	
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,android.R.color.holo_red_light,
				android.R.color.holo_orange_light,android.R.color.holo_green_light);
		swipeRefreshLayout.setOnRefreshListener(this);
		// The Thread is only used as a Runnable posted to the UI thread and is never started.
		// Posting shows the spinner once the layout is ready.
		swipeRefreshLayout.post(new Thread(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		}));
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// Makes the handler clear mList before adding the new rows.
		isRefresh = true;
		loadData();
	}
	
	public void loadData(){
		// Both status views are hidden before the request; the handler shows whichever one
		// applies.
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String,Object>();
		requestMap.put("userId",user.getUser_id());
		requestMap.put("token",user.getToken());
		String search = etSearch.getText().toString().trim();
		if(TextUtils.isEmpty(search)){
			HttpUtil.get(mContext, ActionURL.LINELIST,requestMap, new LineListHandler());
			
		}else{

			// The emptiness check uses the trimmed text, but the untrimmed text is what gets sent.
			requestMap.put("search",etSearch.getText().toString());
			HttpUtil.get(mContext, ActionURL.SEARCHLINELIST,requestMap, new LineListHandler());
		}
		
	}
	
	
	private class LineListHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			String message = object.optString("message");	
			switch (ret) {
				case 0:
					// The list sits inside the "result" object, under lineMsg once parsed into
					// ResponseLineList.
					JSONObject json = object.optJSONObject("result");
					ResponseLineList response=JsonUtil.fromJson(json.toString(), ResponseLineList.class);	
					List<Line> list = response.getLineMsg();	
					if(isRefresh){
						mList.clear();
						isRefresh = false;
					}				    
				    if(list!=null&&list.size()>0){
				    	mList.addAll(list);
				    }else{
				    	// An empty result shows the empty view; the list was already cleared
				    	// above, so the screen shows no lines.
				    	loadNullLayout.setVisibility(View.VISIBLE);
				    }
				    if(mAdapter == null){
				    	mAdapter = new LineListAdapter(mContext, mList);
						listview.setAdapter(mAdapter);
					}else{
						mAdapter.notifyDataSetChanged();
					}
					break;										
				// A non-zero ret shows the server message and the failure view and leaves mList as
				// it was.
				default:
					showInfoToast(message);
					loadFailLayout.setVisibility(View.VISIBLE);
					loadNullLayout.setVisibility(View.GONE);
					break;
			  }	
			// Stops the spinner for every ret value; onFailure does the same.
			swipeRefreshLayout.setRefreshing(false);
		}
		@Override
		public void onFailure(Throwable error) {
			swipeRefreshLayout.setRefreshing(false);
			loadFailLayout.setVisibility(View.VISIBLE); 
			loadNullLayout.setVisibility(View.GONE);
		}
	}
		
	/**
	 * Set by onRefresh and reset by the handler once it has cleared the list.
	 */
	private boolean isRefresh = false;
	@OnClick({R.id.add_line_txt})
	public void addLineTxtOnClick(View v){
		// Sends "add" = 1 and waits for a result under code 1915.
		startActivityForResult(new Intent(mContext, AddLineActivity.class).putExtra("add", 1),1915);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		// Reloads only when AddLineActivity returns RESULT_OK for this request code.
		if(requestCode==1915&&resultCode==RESULT_OK){
			onRefresh();
		}	 
	}	

}
