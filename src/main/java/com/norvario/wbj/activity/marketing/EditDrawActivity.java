/*
 * Lets a user create or edit a lucky-draw activity made of a theme name, an entry point cost, two
 * long texts and exactly eight prizes. The DRAWINFO_ID extra picks the mode in initView. With an
 * id, the draw is fetched from the server and saved back as an update. Without one, eight
 * placeholder prizes are built locally and the draw is sent as a new one. Every edit lands in the
 * shared drawInfo object: text watchers copy the two fields, and results from EditMLActivity and
 * EditDrawPrizeActivity are written back in onActivityResult before updataUI redraws the form. A
 * save request is sent only after checkFull passes, and a successful save returns to CJSZActivity.
 */
package com.norvario.wbj.activity.marketing;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.DrawInfo;
import com.norvario.wbj.bean.DrawPrizeResult;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditDrawActivity extends BaseActivity {

	/**
	 * Intent extra key for the draw id; when it is present, initView opens in edit mode and
	 * getDrawInfo loads that draw.
	 */
	public final static String DRAWINFO_ID="DRAWINFO_ID";
	
	@ViewInject(R.id.activity_title)
	TextView titleTv;
	@ViewInject(R.id.title_sure_tv)
	TextView saveOrBrowsedTv;
	@ViewInject(R.id.save_draw_btn)
	Button saveBtn;
	@ViewInject(R.id.add_draw_manager_setting_gzms_tv)
	TextView drawMiaoShuTv;
	@ViewInject(R.id.add_draw_manager_setting_dhlc_tv)
	TextView drawLiuChengTv;
	@ViewInject(R.id.add_draw_manager_setting_theme_tv)
	EditText drawThemeEdt;
	@ViewInject(R.id.add_draw_manager_setting_trjf_tv)
	EditText drawJiFenEdt;
	/**
	 * Ids of the eight prize labels; position i here, in ids, in drawIvs and drawTvs, and in the
	 * prize list all refer to the same prize, so these must keep the same length and order.
	 */
	private int[] idsTv={R.id.yx_textView01,
			R.id.yx_textView02,
			R.id.yx_textView03,
			R.id.yx_textView04,
			R.id.yx_textView05,
			R.id.yx_textView06,
			R.id.yx_textView07,
			R.id.yx_textView08};
	/**
	 * Ids of the eight prize images; editDrawPrizeResult searches this array to turn a clicked
	 * view into a prize index.
	 */
	private int[] ids={R.id.yx_imageView01,
			R.id.yx_imageView02,
			R.id.yx_imageView03,
			R.id.yx_imageView04,
			R.id.yx_imageView05,
			R.id.yx_imageView06,
			R.id.yx_imageView07,
			R.id.yx_imageView08};
	private User user;//当前用户信息
	
	private ImageView[] drawIvs;
	private TextView[] drawTvs;
	
	private String infoId;//活动id
	
	/**
	 * Stays -1 until initView runs, then becomes 0 for edit mode (loaded from the server, saved
	 * with saveModelZero) or 1 for add mode (built locally, previewed, saved with saveModelOne).
	 */
	private int openModel=-1;//页面打开模式
	
	/**
	 * In edit mode this stays null until the detail request succeeds, which is why the click
	 * handlers and text watchers check it first.
	 */
	private DrawInfo drawInfo;//活动对象
	
	/**
	 * Set only in add mode, to the index of the prize sent to EditDrawPrizeActivity, so the
	 * returned prize replaces the same slot; edit mode matches by draw_prize_id instead.
	 */
	private int tempRecord=0;//保存当前修改的是那个
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_draw);
		setImmersiveBar();
		// Injection has to follow setContentView so the annotated fields find their views;
		// initView and addEditTextListener both use those fields.
		ViewUtils.inject(this);	
		user = MyApplication.getInstance().getUser_2();
		initView();
		addEditTextListener();
		
	}
	
	
	/**
	 * 初始化各个控件
	 * */
	private void initView(){
		//------------赋值控件个数组
		drawIvs=new ImageView[idsTv.length];
		drawTvs=new TextView[idsTv.length];
		// The loop is bounded by idsTv but also indexes ids, so it relies on both arrays holding
		// eight ids.
		for (int i = 0; i < idsTv.length; i++) {
			drawIvs[i]=(ImageView) findViewById(ids[i]);
			drawTvs[i]=(TextView) findViewById(idsTv[i]);
		}
		
		
		infoId=getIntent().getStringExtra(EditDrawActivity.DRAWINFO_ID);
		
		
		// An id means edit mode. The request in getDrawInfo is asynchronous, so drawInfo stays
		// null and the form stays empty until the response runs updataUI.
		if(infoId!=null){
			//如果不为空 是编辑模式
			openModel=0;
			titleTv.setText("编辑");
			saveOrBrowsedTv.setText("保存");
	        //请求数据
			getDrawInfo();
			saveOrBrowsedTv.setVisibility(View.VISIBLE);
			// In edit mode the title-bar button saves, so the bottom save button is hidden; in add
			// mode the title button opens a preview instead.
			saveBtn.setVisibility(View.GONE);
		}else{
			//如果是空 是添加模式
			openModel=1;
			titleTv.setText("添加");
			saveOrBrowsedTv.setText("预览");

		    
			saveOrBrowsedTv.setVisibility(View.VISIBLE);
			
			drawInfo=new DrawInfo();
			
			//创建8个默认奖品
			List<DrawPrizeResult> drawPrizeResults=new ArrayList<>();
			// Eight entries are made up front because checkFull demands exactly eight prizes, and
			// both updataUI and editDrawPrizeResult index slots 0 to 7 directly.
			for(int i=0;i<8;i++){
		    	DrawPrizeResult dpr=new DrawPrizeResult();
		    	// Every placeholder carries the same stored path and file id, so the files_id
		    	// check in saveAddDetails passes even for prizes that were never edited.
		    	dpr.setPath("/upload/ce272227-c5f4-4cd8-a911-3cce93c42409.png");
				dpr.setFiles_id("209e11d0-591d-46ba-856d-f36a90fea31b");
				dpr.setOdds(50);
				dpr.setPrize_name(getResources().getString(R.string.thanks_coming));
				drawPrizeResults.add(dpr);
		    }
			drawInfo.setDrawPrizeResult(drawPrizeResults);
		    
		}
		
		
		
	}
	
	
	/**
	 * 根据模式更新ui
	 * */
	private void updataUI(){
		// Fields are overwritten only when the draw has a value. Setting the text also fires the
		// watchers, which write the same value back into drawInfo.
		if(!TextUtils.isEmpty(drawInfo.getName()))
		drawThemeEdt.setText(drawInfo.getName());
		if(!TextUtils.isEmpty(String.valueOf(drawInfo.getInput_points())))
		drawJiFenEdt.setText(String.valueOf(drawInfo.getInput_points()));
		if(!TextUtils.isEmpty(drawInfo.getRule_desc())){
			drawMiaoShuTv.setText("已设置");
			drawMiaoShuTv.setTextColor(Color.BLACK);
		}
		if(!TextUtils.isEmpty(drawInfo.getProcess_description())){
			drawLiuChengTv.setText("已设置");
			drawLiuChengTv.setTextColor(Color.BLACK);
		}
		
	    List<DrawPrizeResult> results=drawInfo.getDrawPrizeResult();
		// Entries 0 to 7 are read by index, so the list must hold at least eight prizes; an image
		// that fails to load shows the fallback drawable.
		if(results!=null){
			//添加图片和名称
			for (int i = 0; i < drawIvs.length; i++) {
				Picasso.with(this).
				load(ActionURL.URL+results.get(i).getPath()).
				error(R.drawable.icon_yx_xxhg).
				fit().
				centerInside().
				into(drawIvs[i]);
				
				drawTvs[i].setText(results.get(i).getPrize_name());
			}
		}
		
	}
	
	/**
	 * 保存按钮 或者 预览按钮
	 * */
	@OnClick(R.id.title_sure_tv)
	private void saveOrOpenDrawDAct(View view){
		// Returns silently while an edit-mode draw is still loading.
		if(drawInfo==null) return;
		if(openModel==0){
			if(checkFull()){
				saveModelZero();
			}else{
				showInfoToast("请检查信息的完整");
			}
		}else{
			Intent intent=new Intent(EditDrawActivity.this,DrawDetailsActivity.class);
			// Before a preview, the current field text is copied into drawInfo, because the
			// watchers ignore empty text and could leave stale values; an empty points field
			// becomes 0.
			drawInfo.setName(drawThemeEdt.getText().toString());
			String points=drawJiFenEdt.getText().toString();
			drawInfo.setInput_points(TextUtils.isEmpty(points)?0:Integer.parseInt(points));
			intent.putExtra("DRAW_INFO", drawInfo);
			startActivity(intent);
		}
	}
	/**
	 * 简单验证信息的完整
	 * */
	private boolean checkFull(){
		
		// All four text values must be non-empty and the prize list must hold exactly eight
		// entries; in edit mode the list size comes from the server.
		if(!TextUtils.isEmpty(drawThemeEdt.getText().toString())&&
		  !TextUtils.isEmpty(drawJiFenEdt.getText().toString())&&
		  !TextUtils.isEmpty(drawInfo.getRule_desc())&&
		  !TextUtils.isEmpty(drawInfo.getProcess_description())&&
		  drawInfo.getDrawPrizeResult().size()==8){
			return true;
		   }
		return false;
	}
	
	/**
	 * 打开编辑页面
	 * */
	@OnClick({R.id.add_draw_manager_setting_gzms_tv,
		R.id.add_draw_manager_setting_dhlc_tv})
	private void openEditAct(View view){
		if(drawInfo==null) return;
		int id=view.getId();
		Intent intent=new Intent(EditDrawActivity.this,EditMLActivity.class);
		if(openModel==0){
			intent.putExtra("CONTENT_ID", drawInfo.getRule_desc());
		}
		// The title sent to EditMLActivity comes back in the result, and updataText checks it to
		// decide which field receives the returned text.
		if(id==R.id.add_draw_manager_setting_gzms_tv){
			intent.putExtra("TITLE_ID", "规则描述");
			intent.putExtra("CONTENT_ID", drawInfo.getRule_desc());
		}else{
			intent.putExtra("TITLE_ID", "兑换流程");
			intent.putExtra("CONTENT_ID", drawInfo.getProcess_description());
		}
		// Request code 39 routes the result to updataText in onActivityResult.
		startActivityForResult(intent, 39);
	}
	
	/**
	 * 编辑奖品
	 * */
	@OnClick({R.id.yx_imageView01,
		R.id.yx_imageView02,
		R.id.yx_imageView03,
		R.id.yx_imageView04,
		R.id.yx_imageView05,
		R.id.yx_imageView06,
		R.id.yx_imageView07,
		R.id.yx_imageView08})
	private void editDrawPrizeResult(View v){
		if(drawInfo==null) return;
		int id=v.getId();
		// Turns the clicked view back into its prize index by searching ids.
		for (int i = 0; i < ids.length; i++) {
			if (id == ids[i]) {
				//如果是编辑模式
				if(openModel==0){
					//打开修改页面,进行修改此奖品
					Intent intent = new Intent(EditDrawActivity.this,EditDrawPrizeActivity.class);
					// Both branches send the prize at index i; only add mode remembers i in
					// tempRecord, because edit mode later finds the slot by draw_prize_id.
					intent.putExtra(EditDrawPrizeActivity.DRAWPRICE_INFO, (Serializable)drawInfo.getDrawPrizeResult().get(i));
					// RESULT_CODE_ serves as the request code, so onActivityResult hands the reply
					// to updataDrawResult.
					startActivityForResult(intent, EditDrawPrizeActivity.RESULT_CODE_);
				}else{
					tempRecord=i;
					//如果是 添加模式  编辑8个不同的Item
					Intent intent = new Intent(EditDrawActivity.this,EditDrawPrizeActivity.class);
					intent.putExtra(EditDrawPrizeActivity.DRAWPRICE_INFO, (Serializable)drawInfo.getDrawPrizeResult().get(i));
					startActivityForResult(intent, (EditDrawPrizeActivity.RESULT_CODE_));
					
				}
				
				break;
			}
		}
	}
	
	/**
	 * 保存添加的活动以及详细信息
	 * */
	@OnClick(R.id.save_draw_btn)
	private void saveAddDetails(View view){
		if(checkFull()){
			
			for (DrawPrizeResult amountVO : drawInfo.getDrawPrizeResult() ) {
				// Besides checkFull, every prize must carry a files_id; the first prize without
				// one stops the save with a toast.
				if(TextUtils.isEmpty(amountVO.getFiles_id())){
					showInfoToast("请填写完整的信息");
					return;
				}
			}
			saveModelOne();
			
		}else{
			showInfoToast("请填写完整的信息");
		}
	}
	
	
	/**
	 * 获取活动详情
	 * */
	private void getDrawInfo(){
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("drawId", infoId);
        // Uses the user loaded in onCreate; every request in this activity sends the same userId
        // and token pair.
        hashMap.put("userId", user.getUser_id());
        hashMap.put("token", user.getToken());
        HttpUtil.post(EditDrawActivity.this, ActionURL.GET_DRAW_DETAILS,hashMap, new HttpResponseHandler() {

			@Override
			public void onSuccess(String content) throws Exception {
				YYResponseData responseData=YYResponseData.parseJsonString(content);
				// Any other ret leaves drawInfo null, so the form stays empty and its click
				// handlers do nothing.
				if(responseData.getRet()==0){
					drawInfo = responseData.parseData("result", new TypeToken<DrawInfo>(){});
					updataUI();
				}
			}
		});
	}




	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that is not RESULT_OK, or that carries no data, is ignored and leaves drawInfo
		// unchanged.
		if (resultCode == RESULT_OK
				&& requestCode == EditDrawPrizeActivity.RESULT_CODE_
				&& data != null) {
			//提交修改后的内容
			updataDrawResult(data);
			
		}else if(resultCode == RESULT_OK
				&& requestCode == 39 
				&& data != null){
			updataText(data);
		}
	}
	
	
	//注册edittext监听方法
	private void addEditTextListener(){
		drawThemeEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text is not written back, so clearing the field keeps the previous name in
				// drawInfo.
				if(drawInfo!=null&&!TextUtils.isEmpty(s.toString())){
					drawInfo.setName(s.toString());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		drawJiFenEdt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each non-empty change goes through Integer.parseInt, so the field's content has
				// to be an integer string.
				if(drawInfo!=null&&!TextUtils.isEmpty(s.toString())){
				drawInfo.setInput_points(Integer.parseInt(s.toString()));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	
	//更新奖品配置一个新的条目
	private void updataDrawResult(Intent data){
		// The returned prize is a deserialized copy, so it has to replace the list entry; the
		// object that was sent out is not updated.
		DrawPrizeResult resultInfo = (DrawPrizeResult)data.getSerializableExtra(
		EditDrawPrizeActivity.DRAWPRICE_INFO);
		if(openModel==0){
			//编辑模式更新上传数据
			List<DrawPrizeResult> list = drawInfo.getDrawPrizeResult();
			for (int i = 0; i < list.size(); i++) {
				DrawPrizeResult info = list.get(i);
				// Edit mode finds the slot by draw_prize_id, which the prize editor returns
				// unchanged; a returned prize with no matching id is not stored.
				if(resultInfo.getDraw_prize_id().equals(info.getDraw_prize_id())){
					drawInfo.getDrawPrizeResult().set(i, resultInfo);
					break;
				}
			}
		}else{
			// Add mode relies on tempRecord, which was set when the prize editor was opened.
			drawInfo.getDrawPrizeResult().set(tempRecord, resultInfo);
		}
		updataUI();
	}
	
	//更新 规则描述和兑换流程
	private void updataText(Intent data){
		String contentString = data.getStringExtra("CONTENT_ID");
		// Matching uses the title that EditMLActivity echoed back: 规则描述 stores into rule_desc, and
		// any other title stores into process_description.
		if(data.getStringExtra("TITLE_ID").contains("规则描述")){
			drawInfo.setRule_desc(contentString);
		}else{
			drawInfo.setProcess_description(contentString);
		}
		updataUI();
	}
	
	//更新活动服务器信息
	private void saveModelZero(){
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			
			// Unlike saveModelOne, the update sends drawId and a drawPrizeIds list but no
			// companyId; the name and inputPoints are read straight from the fields.
			hashMap.put("drawId", drawInfo.getDraw_id());
			
			hashMap.put("name", drawThemeEdt.getText().toString());
			
			hashMap.put("ruleDesc", drawInfo.getRule_desc());
			
			//得到概率name 列表
			StringBuilder prizeNameSB=new StringBuilder();
			StringBuilder oddsSB=new StringBuilder();
			StringBuilder filesIdSB=new StringBuilder();
			StringBuilder drawPrizeIdSB=new StringBuilder();
			// Each list is built in prize order with a trailing comma, and the last comma is then
			// cut, so names A, B, C become A,B,C. The cut needs a non-empty list, which the
			// size-eight rule in checkFull provides.
			for (DrawPrizeResult info : drawInfo.getDrawPrizeResult()) {
				prizeNameSB.append((info.getPrize_name()+","));
				oddsSB.append(String.valueOf(info.getOdds())+",");
				filesIdSB.append(info.getFiles_id()+",");
				drawPrizeIdSB.append(info.getDraw_prize_id()+",");
			}
			prizeNameSB.deleteCharAt(prizeNameSB.length()-1);
			oddsSB.deleteCharAt(oddsSB.length()-1);
			filesIdSB.deleteCharAt(filesIdSB.length()-1);
			drawPrizeIdSB.deleteCharAt(drawPrizeIdSB.length()-1);
			hashMap.put("prizeNames", prizeNameSB.toString());
			
			//得到概率列表
			hashMap.put("odds", oddsSB.toString());
			//得到file_id 列表
			hashMap.put("filesId", filesIdSB.toString());
			
			hashMap.put("inputPoints", drawJiFenEdt.getText().toString());
			
			hashMap.put("userId", user.getUser_id());
			
			hashMap.put("token", user.getToken());
			
			hashMap.put("processDescription", drawInfo.getProcess_description());
			
			hashMap.put("drawPrizeIds", drawPrizeIdSB.toString());
			HttpUtil.post(EditDrawActivity.this, ActionURL.UPDATA_DRAW_INFO,hashMap, new HttpResponseHandler() {

				@Override
				public void onSuccess(String content) throws Exception {
					YYResponseData responseData=YYResponseData.parseJsonString(content);
					if (responseData.getRet() == 0) {
						showSuccessToast(responseData.getMessage());
						// FLAG_ACTIVITY_CLEAR_TOP returns to a CJSZActivity already in the back
						// stack and closes the activities above it, this one included.
						startActivity(new Intent(EditDrawActivity.this, CJSZActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}else{
						showInfoToast(responseData.getMessage());
					}
				}
				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					showErrorToast("网络不稳定");
				}
			});
	
	}
	
	
	//添加活动到服务器
	private void saveModelOne(){
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			
			hashMap.put("companyId", user.getCompany_id());
			
			// The name comes from drawInfo, which the watcher or a preview fills, whereas
			// saveModelZero reads the field directly.
			hashMap.put("name", drawInfo.getName());
			
			hashMap.put("ruleDesc", drawInfo.getRule_desc());
			
			//得到概率name 列表
			StringBuilder prizeNameSB=new StringBuilder();
			StringBuilder oddsSB=new StringBuilder();
			StringBuilder filesIdSB=new StringBuilder();
			// Builds the same comma-joined lists as saveModelZero, but without prize ids.
			for (DrawPrizeResult info : drawInfo.getDrawPrizeResult()) {
				prizeNameSB.append(info.getPrize_name()+",");
				oddsSB.append(String.valueOf(info.getOdds())+",");
				filesIdSB.append(info.getFiles_id()+",");
				
			}
			prizeNameSB.deleteCharAt(prizeNameSB.length()-1);
			oddsSB.deleteCharAt(oddsSB.length()-1);
			filesIdSB.deleteCharAt(filesIdSB.length()-1);
			hashMap.put("prizeNames", prizeNameSB.toString());
			
			//得到概率列表
			hashMap.put("odds", oddsSB.toString());
			//得到file_id 列表
			hashMap.put("filesId", filesIdSB.toString());
			
			hashMap.put("inputPoints", drawJiFenEdt.getText().toString());
			
			hashMap.put("userId", user.getUser_id());
			
			hashMap.put("token", user.getToken());
			
			hashMap.put("processDescription", drawInfo.getProcess_description());
			
			HttpUtil.post(EditDrawActivity.this, ActionURL.ADD_DRAW_INFO,hashMap, new HttpResponseHandler() {

				@Override
				public void onSuccess(String content) throws Exception {
					YYResponseData responseData=YYResponseData.parseJsonString(content);
					if (responseData.getRet() == 0) {
						showSuccessToast(responseData.getMessage());
						startActivity(new Intent(EditDrawActivity.this, CJSZActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}else{
						showInfoToast(responseData.getMessage());
					}
				}
				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					showErrorToast("网络异常");
				}
			});
	}
}
