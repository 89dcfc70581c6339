/*
 * Edits one draw prize (its name, a numeric weight stored as odds, and an image) and hands the
 * changed object back to the caller. init picks the mode from the DRAWPRICE_INFO extra: a passed
 * prize prefills the form, and without one a blank prize is created. Picking an image goes through
 * PhotoUtil, whose uri reaches onPhotoSuccess and is uploaded, and the server's path and file id
 * are stored on the same resultInfo. Saving checks the two fields, falls back to the fixed image
 * that EditDrawActivity's placeholder prizes also use, and returns the prize through setResult.
 */
package com.norvario.wbj.activity.marketing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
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
import com.norvario.wbj.bean.DrawPrizeResult;
import com.norvario.wbj.bean.UploadingPhotoInfo;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.UriUtil;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.utils.image.PhotoUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 编辑抽奖商品
 * */
public class EditDrawPrizeActivity extends BaseActivity implements PhotoUtil.OnPhotoListener{
	
	/**
	 * EditDrawActivity passes this value as the request code when opening this screen and checks
	 * it again in its onActivityResult.
	 */
	public static final int RESULT_CODE_=38;
	
	@ViewInject(R.id.title_sure_tv)
	TextView saveTv;
	
	@ViewInject(R.id.edit_draw_prize__gezi_ed)
	EditText geziEd;
	
	
	@ViewInject(R.id.edit_draw_prize__weight_ed)
	EditText weightEd;
	
	@ViewInject(R.id.edit_draw_prize_show_iv)
	ImageView showIv;
	
	@ViewInject(R.id.activity_title)
	TextView titleTv;
	
	private int model=-1;//0:编辑页面  1:创建页面
	
	/**
	 * The prize being edited; the upload and saveEdit both fill this one object, which is then
	 * sent back.
	 */
	private DrawPrizeResult resultInfo;

	private UploadingPhotoInfo photoInfo;
	
	public final static String DRAWPRICE_INFO="DRAWPRICE_INFO";
	public final static String PHOTO_ID="PHOTO_ID";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_drawprize);
		ViewUtils.inject(this);
		setImmersiveBar();
		init();
	}
	
	
	private void init(){
		resultInfo =  (DrawPrizeResult)getIntent().getSerializableExtra(EditDrawPrizeActivity.DRAWPRICE_INFO);
		model=resultInfo!=null?0:1;
	    // Registers this activity so PhotoUtil can report picked images through onPhotoSuccess.
	    PhotoUtil.setOnPhotoListener(this);
		if(model==0){
			titleTv.setText("编辑抽奖商品");
			saveTv.setText("保存");
			saveTv.setVisibility(View.VISIBLE);
			updataUI();
		}else{
			resultInfo=new DrawPrizeResult();
			titleTv.setText("添加抽奖商品");
			saveTv.setText("保存");
			saveTv.setVisibility(View.VISIBLE);
		}
		
	
		
	}
	
	
	
	private void updataUI(){
		if(!TextUtils.isEmpty(resultInfo.getPrize_name()))
			geziEd.setText(resultInfo.getPrize_name());
		// A weight of 0 leaves the field empty, so a weight has to be typed before saving.
		if(!TextUtils.isEmpty(String.valueOf(resultInfo.getOdds()))&&resultInfo.getOdds()!=0)
		    weightEd.setText(String.valueOf(resultInfo.getOdds()));
		Picasso.with(this)
		.load(ActionURL.URL+resultInfo.getPath())
		.placeholder(R.drawable.icon_yx_xxhg)
		.fit().centerInside()
		.into(showIv);
		
	}
	
	
	
	@OnClick(R.id.title_sure_tv)
	private void saveEdit(View view){
		// Only the name and the weight are required; the image is optional.
		if(!TextUtils.isEmpty(geziEd.getText().toString())&&
		  !TextUtils.isEmpty(weightEd.getText().toString())
		){
			//未上传图片时使用默认图片
			if(TextUtils.isEmpty(resultInfo.getFiles_id())){
				resultInfo.setFiles_id("209e11d0-591d-46ba-856d-f36a90fea31b");
				resultInfo.setPath("/upload/ce272227-c5f4-4cd8-a911-3cce93c42409.png");
			}
			
			// The weight is parsed as a double, so a decimal such as 0.5 is accepted.
			resultInfo.setOdds(Double.parseDouble(weightEd.getText().toString()));
			
			resultInfo.setPrize_name(geziEd.getText().toString());
			
			// The whole prize, including any draw_prize_id it arrived with, goes back under the
			// same extra key it came in on; EditDrawActivity needs that id to find the slot.
			setResult(RESULT_OK, new Intent().putExtra(EditDrawPrizeActivity.DRAWPRICE_INFO,resultInfo));
			finish();
			
		}else{
			showInfoToast("请输入完整信息");
		}
		
		
	}
	

	@OnClick(R.id.edit_draw_prize_camera_iv)
	private void openCramer(View v){
		PhotoUtil.showImagePickDialog(this);
	}
	
	
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  
	  	super.onActivityResult(requestCode, resultCode, data);
	  	
	  	// Every result is passed on to PhotoUtil, which reports the picked image through
	  	// onPhotoSuccess.
	  	PhotoUtil.onActivityResult(this,requestCode,resultCode,data,true,0);
	  }
	
	@Override
	public void onPhotoSuccess(Uri uri) {
		if (uri == null) {
			showErrorToast("图片获取失败");
		} else {
			uploadPhoto(uri);
		}
	}
	
	
	private void uploadPhoto(Uri uri){
		User user = MyApplication.getInstance().getUser_2();
		File file = (new File(UriUtil.getRealFilePath(this, uri)));
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("userId", user.getUser_id());
		hashMap.put("token", user.getToken());
		// The uri is resolved to a real file, which is posted under the field name path together
		// with the user's id and token.
		HttpUtil.post(EditDrawPrizeActivity.this, ActionURL.POST_GOODS_IMAGEVIEW, "path", file,hashMap,
			new HttpResponseHandler() {
						@Override
						public void onSuccess(String content) throws Exception {
							// The dialog is hidden first, so it closes whatever ret the server
							// returns.
							hideLoadingDialog();
							YYResponseData responseData = YYResponseData.parseJsonString(content);
							if(responseData.getRet()==0){
								// Only the first item of the result list is used.
								photoInfo = responseData.parseData("result", new TypeToken<List<UploadingPhotoInfo>>(){}).get(0);
								resultInfo.setPath(photoInfo.getPath());
								resultInfo.setFiles_id(photoInfo.getFiles_id());
								// Only the image is redrawn, so the name and weight typed so far stay.
								Picasso.with(EditDrawPrizeActivity.this).load(ActionURL.URL+resultInfo.getPath()).placeholder(R.drawable.icon_yx_xxhg).fit().centerInside().into(showIv);
							}else{
								showErrorToast("图片上传失败");
							}
						}

					

					}, "上传中...");
	}
	
	
}
