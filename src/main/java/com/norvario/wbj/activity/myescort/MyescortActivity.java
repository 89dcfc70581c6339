/*
 * Shows the logged-in company's profile screen. Each resume reads the cached Company from
 * MyApplication and fills the logo and text rows. Profile, civilization, notice and label rows
 * only say whether a value exists. One server request per image type decides the album, carousel
 * and identify rows. Row clicks open the edit screens, and the share row builds a ShareSDK one-key
 * share from the company link. A picked logo comes back through PhotoUtil's callback and is
 * uploaded; on success the company detail is fetched again and stored back in MyApplication.
 * ShareSDK results reach a Handler that shows toasts.
 */
package com.norvario.wbj.activity.myescort;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.activity.MainActivity;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.dialog.ShareDialog;
import com.norvario.wbj.utils.CommonUtil;
import com.norvario.wbj.utils.CompanyUtil;
import com.norvario.wbj.utils.UriUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.utils.image.PhotoUtil;
import com.norvario.wbj.view.RoundedImageView;
import com.norvario.wbj.webview.LoadH5WebView;
import com.norvario.wbj.widget.ActionSheetDialog;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class MyescortActivity extends BaseActivity implements PlatformActionListener,PhotoUtil.OnPhotoListener{

	
	@ViewInject(R.id.my_logo_img)
	private RoundedImageView companyLogo;
	
	@ViewInject(R.id.middle_company_name)
	private TextView companyNameTV;
	 
    @ViewInject(R.id.middle_profile)
    private TextView profileTV;

    @ViewInject(R.id.middle_civilization)
    private TextView civilizationTV;
    
    @ViewInject(R.id.middle_notice)
    private TextView noticeTV;
    
    @ViewInject(R.id.middle_linkman)
    private TextView linkmanTV;
    
    @ViewInject(R.id.middle_linkman_mobile)
    private TextView linkMobileTV;
    
    @ViewInject(R.id.middle_label)
    private TextView labelTV;
    
    @ViewInject(R.id.middle_album)
    private TextView albumTV;
    
    @ViewInject(R.id.middle_carousel)
    private TextView carouselTV;
    
    @ViewInject(R.id.middle_identify)
    private TextView identifyTV;
    
    /**
     * Local copy of the application's Company, reloaded in onResume, the logo upload, showShare
     * and showQrcodeDialog; the copy-link items and getCustomShareParams read whatever was loaded
     * last.
     */
    private Company company;
    
    ClipboardManager myClipboard;
    
    private ShareDialog shareDialog;
    
    /**
     * Last picked logo image, kept so UploadFileHandler can display it locally once the server
     * accepts the upload.
     */
    private Uri logoUri;
    
    /**
     * Image type sent with the logo upload; judgeHasImg queries other type codes for the album,
     * carousel and identify rows.
     */
    private final String IMG_TYPE = "2";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myescort);
		ViewUtils.inject(this);
		setImmersiveBar();
		
		// Registers this activity with PhotoUtil so that results routed through onActivityResult
		// reach onPhotoSuccess.
		PhotoUtil.setOnPhotoListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is handed to PhotoUtil, which reports a picked image back through
		// onPhotoSuccess.
		PhotoUtil.onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	public void onPhotoSuccess(Uri uri)
	{
		uploadSendMsgToHandler(uri);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloaded on every resume, not only in onCreate, so edits that child screens store into
		// MyApplication's Company show when the user returns here.
		company = MyApplication.getInstance().getCompany();
		if (company != null)
		{
			String logoURL = company.getLogo();
			String name = company.getName();
			String profile = company.getProfile();
			String civilization = company.getCivilization();
			String notice = company.getNotice();
			String linkman = company.getLinkman();
			String linkMobile = company.getLinkman_mobile();
			String label = company.getLable();
			
			// With no logo path the view keeps its layout image; otherwise the server-relative
			// path is joined to ActionURL.URL, and Picasso shows default_logo if loading fails.
			if (!TextUtils.isEmpty(logoURL)) {
				String imgURL = ActionURL.URL + logoURL;
				Picasso.with(this).load(imgURL).error(R.drawable.default_logo).fit().centerCrop().into(companyLogo);
			}
			companyNameTV.setText(TextUtils.isEmpty(name) ? "" : name);
			// Long text fields are not displayed; the row shows 未设置 (not set) when the value is
			// null or empty and 已设置 (set) otherwise.
			profileTV.setText(TextUtils.isEmpty(profile) ? "未设置" : "已设置");
			civilizationTV.setText(TextUtils.isEmpty(civilization) ? "未设置" : "已设置");
			noticeTV.setText(TextUtils.isEmpty(notice) ? "未设置" : "已设置");
			linkmanTV.setText(TextUtils.isEmpty(linkman) ? "" : linkman);
			linkMobileTV.setText(TextUtils.isEmpty(linkMobile) ? "" : linkMobile);
			labelTV.setText(TextUtils.isEmpty(label) ? "未设置" : "已设置");
		}
		
		// Each image-type row gets its own request, so three posts go out per resume and each
		// label changes whenever its own reply arrives.
		judgeHasImg("1", albumTV);
		judgeHasImg("4", carouselTV);
		judgeHasImg("6", identifyTV);
	}
	
	/*
	 * 判断各项照片是否为空，并进行相应的UI显示变化
	 */
	private void judgeHasImg (String type,final TextView tv)
	{
		// Without a logged-in user no request is sent and the row keeps its previous text.
		User user = MyApplication.getInstance().getUser_2();
		if (user != null)
		{
			HashMap<String,Object> paramMap = new HashMap<String,Object>();
			paramMap.put("userId", user.getUser_id());
			paramMap.put("companyId", user.getCompany_id());
			paramMap.put("token", user.getToken());
			paramMap.put("imageType", type);
			
			HttpUtil.post(mContext, ActionURL.DETAILIMG, paramMap, new HttpResponseHandler() {
				
				@Override
				public void onSuccess (String content) throws Exception
				{
					JSONObject obj = new JSONObject(content);
					String result = obj.optString("result");
					// Only the exact string [] counts as no images; a missing result field gives
					// an empty string and so shows 已设置.
					tv.setText("[]".equals(result) ? "未设置" : "已设置");
				}
			});
		}
	}
	
	@OnClick({R.id.btn_myescort_back,R.id.share_layout,R.id.preview_layout,R.id.my_logo_rel,R.id.company_name_rel,R.id.profile_rel,
			R.id.civilization_rel,R.id.notice_rel,R.id.company_img_rel,R.id.carousel_img_rel,R.id.cert_identify_rel,
			R.id.label_rel})
	public void myEscortOnClick (View v)
	{
		// The company-photo and identify rows share AlbumActivity and pass imgType "1" or "6", the
		// same codes onResume queries for their labels.
		switch (v.getId()) {
		case R.id.btn_myescort_back:
				comeBackIndex();
				break;
				
		case R.id.share_layout:
			  showShare();
			  break;
			  
		case R.id.preview_layout:
			  linkWebView();
			  break;
			  
		case R.id.my_logo_rel:
			  startActivity(new Intent(mContext,MyActivity.class));
			  break;
			  
		case R.id.company_name_rel:
			  startActivity(new Intent(mContext,CompanyNameActivity.class));
			  break;
			  
		case R.id.profile_rel:
			  startActivity(new Intent(mContext,ProfileActivity.class));
			  break;
			  
		case R.id.civilization_rel:
			  startActivity(new Intent(mContext,CivilizationActivity.class));
			  break;
			  
		case R.id.notice_rel:
			  startActivity(new Intent(mContext,NoticeActivity.class));
			  break;
			  
		case R.id.carousel_img_rel:
			  startActivity(new Intent(mContext,CarouselActivity.class));
			  break;
			  
		case R.id.company_img_rel:
			  startActivity(new Intent(mContext,AlbumActivity.class).putExtra("imgType", "1"));
			  break;
			  
		case R.id.cert_identify_rel:
			  startActivity(new Intent(mContext,AlbumActivity.class).putExtra("imgType", "6"));
			  break;
		
		case R.id.label_rel:
			  startActivity(new Intent(mContext,LabelActivity.class));
			  break;
			  
		default:
			break;
		}
	}

	public void comeBackIndex() {
		// Goes back by starting MainActivity; this activity is not finished here.
		startActivity(new Intent(mContext,MainActivity.class));
	}
	
	/*
	 * 跳转到H5 web容器，并加载网页
	 */
	public void linkWebView() {
		Company company = MyApplication.getInstance().getCompany();
		// Opens the web container only when a company with a non-empty QR link is cached; no
		// extras are passed to LoadH5WebView.
		if (company != null && !TextUtils.isEmpty(company.getQr_link()))
			{
				startActivity(new Intent(mContext,LoadH5WebView.class));
			}
	}
	
	/*
	 * 上传企业Logo图片
	 */
	public void uploadSendMsgToHandler(Uri imageUri) {
       // A null Uri is ignored; logoUri is stored before the user check so the success handler can
       // later show it.
       if (imageUri != null) {
    	   logoUri = imageUri;
    	   
    	   User user = MyApplication.getInstance().getUser_2();
    	   if (user != null)
    	   {
    		   // The content Uri is resolved to a real file path so the image can be posted as a
    		   // file under the field name imageSrc.
    		   String filePath = UriUtil.getRealFilePath(mContext,imageUri);
        	   HashMap<String, String> params = new HashMap<String, String>();
        	   params.put("userId", user.getUser_id());
        	   params.put("companyId", user.getCompany_id());
        	   params.put("token", user.getToken());
        	   params.put("imageType", IMG_TYPE);
        	   company = MyApplication.getInstance().getCompany();
        	   // imageId, the current logo's id, is added only when a company is cached.
        	   if (company != null)
        	   params.put("imageId", company.getLogo_id());
        	   
        	   File imgFile = new File(filePath);
        	   HttpUtil.post(mContext, ActionURL.MODIFYCOMPANY, "imageSrc", imgFile, params, new UploadFileHandler(), "");
    	   }
    	   
       }
	}
	
	/*
	 * 复制企业连接分享方式
	 */
	private void showCopylinkDialog ()
	{
		// The clipboard service and company are loaded lazily here. Each of the three sheet items
		// reads company only when tapped.
		if (myClipboard == null)
		myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		
		if (company == null )
		company = MyApplication.getInstance().getCompany();
		
		new ActionSheetDialog(this)
		.builder()
		.setCancelable(false)
		.setCanceledOnTouchOutside(true)
		.addSheetItem("复制公司名称 + 链接", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			
			@Override
			public void onClick(int which) {
				
				// The name and the link from CommonUtil.handleWebLink are joined by a single
				// space, giving text of the form name followed by link.
				String text = company.getName() + " " 
			                + CommonUtil.handleWebLink(company.getQr_link());
                ClipData myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);
                
                showInfoToast("已复制");
			}
		})
		.addSheetItem("仅复制公司名称", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			
			@Override
			public void onClick(int which) {
				
				String text = company.getName();
				ClipData myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);
                
                showInfoToast("已复制");
			}
		})
		.addSheetItem("仅复制公司链接", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
			
			@Override
			public void onClick(int which) {
				
				String text = CommonUtil.handleWebLink(company.getQr_link());
				ClipData myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);
                
                showInfoToast("已复制");
			}
		}).show();
	}
	
	/*
	 * 分享企业信息至各平台
	 */
	private void showShare ()
	{
		// ShareSDK is initialised before every share. With no cached company the share UI still
		// opens, but without title, text, URL or image.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		company = MyApplication.getInstance().getCompany();
		if (company != null)
		{
			// One processed link serves as title URL, content URL and site URL; the image is the
			// logo path joined to ActionURL.URL.
			String url = CommonUtil.handleWebLink(company.getQr_link());
			oks.setTitle(company.getName());
			oks.setTitleUrl(url);
			oks.setText(company.getProfile());
			oks.setUrl(url);
			oks.setSite(getString(R.string.app_name));
			oks.setSiteUrl(url);
			
			oks.setImageUrl(ActionURL.URL + company.getLogo());
		}
		
		// 启动分享GUI
		oks.show(this);
	}
	
    /*
     * 显示自定义的分享二维码对话框
     */
    public void showQrcodeDialog() {
		
    	ShareSDK.initSDK(this);
		// A new ShareDialog is built on each call and kept in the field so the item listener below
		// can dismiss it.
		shareDialog = new ShareDialog(this);
		
    	company = MyApplication.getInstance().getCompany();
		if (company != null) {
			String qrcodeUrl = ActionURL.URL + company.getQr_code();
			
			// The QR image view is inside the dialog's window, so it is looked up there rather
			// than in the activity layout.
			ImageView share_qrcode = (ImageView) shareDialog.getDialogWindow().findViewById(R.id.share_qrcode);
			Picasso.with(this).load(qrcodeUrl).error(R.drawable.default_logo)
					.fit().centerCrop().into(share_qrcode);
		}
		
		shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
				// Each grid item is a map whose ItemText names the target platform. Every branch
				// shares getCustomShareParams and reports back through this activity's
				// PlatformActionListener methods.
				String itemText =  map.get("ItemText").toString();
				if(itemText.equals("MOMENTS")){//点击朋友圈分享内容
					Platform.ShareParams sp = getCustomShareParams();
					Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
					moments.setPlatformActionListener(MyescortActivity.this);
					moments.share(sp);
					
				}else if(itemText.equals("WECHAT")){//点击微信好友分享内容
					Platform.ShareParams sp = getCustomShareParams();
					Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
					wechat.setPlatformActionListener(MyescortActivity.this);
					wechat.share(sp);
					
				}else if(itemText.equals("QQ")){//点击QQ好友分享内容
					Platform.ShareParams sp = getCustomShareParams();
					Platform qq = ShareSDK.getPlatform(QQ.NAME);
					qq.setPlatformActionListener(MyescortActivity.this);
					qq.share(sp);
					
				}else if(itemText.equals("QZONE")){//点击QQ空间分享内容
					Platform.ShareParams sp = getCustomShareParams();
					Platform qzone = ShareSDK.getPlatform(QZone.NAME);
					qzone.setPlatformActionListener(MyescortActivity.this);
					qzone.share(sp);
				}
				// The dialog closes after any tap, including one whose text matches no branch.
				shareDialog.dismiss();
			}
		});

	}

    /**
     * 自定义的分享内容
     */
	public Platform.ShareParams getCustomShareParams() {

		// Uses the company field as last loaded rather than reading MyApplication;
		// showQrcodeDialog loads it first. When it is null, empty ShareParams are returned.
		Platform.ShareParams sp = new Platform.ShareParams();
		
		if (company != null) {
            String url = CommonUtil.handleWebLink(company.getQr_link());
			sp.setTitle(company.getName());
			sp.setTitleUrl(url);
			sp.setText("扫描进入" + getResources().getString(R.string.app_name));
			sp.setUrl(url);
			sp.setSite(getResources().getString(R.string.app_name));
			sp.setSiteUrl(url);
			
			// The shared image is the company QR code, unlike showShare, which uses the logo.
			sp.setImageUrl(ActionURL.URL + company.getQr_code());
			
			sp.setShareType(2);
		}
		
		return sp;
	}
	
	/**
	 * Share callbacks post here so the toasts run on the thread that created this Handler: what 1
	 * is QQ success, 2 is cancel, 3 carries the error message in obj.
	 */
	Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showInfoToast("QQ分享成功");
				break;
			case 2:
				showInfoToast("取消分享");
				break;
			case 3:
				showInfoToast("分享失败"+msg.obj);
			default:
				break;
			}
		};
	};
	
	
	@Override
	public void onCancel(Platform platform, int action) {
		handler.sendEmptyMessage(2);
		
	}

	@Override
	public void onComplete(Platform platform,int action, HashMap<String, Object> data) {
		// Only QQ completions produce a toast; completions on other platforms are silent.
		if(platform.getName().equals(QQ.NAME)){
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		throwable.printStackTrace();
		
		// The throwable's message travels in msg.obj and is appended to the failure toast.
		Message msg = new Message();
		msg.what = 3;
		msg.obj=throwable.getMessage();
		handler.sendMessage(msg);
	}
	
	/**
	 * Handles the logo upload reply: ret 0 means accepted, and any other value, including a
	 * missing one, shows 上传失败.
	 */
	private class UploadFileHandler extends HttpResponseHandler
	{

		@Override
		public void onSuccess(String content) throws Exception
		{
			JSONObject obj = new JSONObject(content);
			int ret = obj.optInt("ret");
			
			switch (ret) {
			case 0:
				
				if (logoUri != null)
				{
					// Shows the local picked file at once, because the cached Company keeps the
					// old logo path until the detail request below returns.
					companyLogo.setImageURI(logoUri);
				}
				
				User user = MyApplication.getInstance().getUser_2();
				if (user != null) {
	               String companyId = user.getCompany_id();
	               String userId = user.getUser_id();
	               String token = user.getToken();
	               
	               HashMap<String,Object> paramMap = new HashMap<String,Object>();
	   			   paramMap.put("companyId", companyId);
	   			   paramMap.put("userId", userId);
	   			   paramMap.put("token", token);
	   			   // Fetches the full company detail so GetDetailHandler can replace
	   			   // MyApplication's cached Company, including its new logo path; the success
	   			   // toast does not wait for this.
	   			   HttpUtil.post(mContext, ActionURL.COMPANYDETAIL, paramMap, new GetDetailHandler());
				}
				
				showSuccessToast("上传成功");
				break;

			default:
				showInfoToast("上传失败");
				break;
			}
		}

		@Override
		public void onFailure(Throwable error)
		{
			super.onFailure(error);
			showErrorToast("网络异常");
		}
	}
	
	/*
	 * 获取企业信息
	 */
	private class GetDetailHandler extends HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {

			JSONObject obj = new JSONObject(content);
			int ret = obj.optInt("ret");
			
			switch (ret) {
			
			case 0:
				// The whole response is parsed into a new Company that replaces the cached one;
				// other ret values leave the cache as it was.
				Company company = CompanyUtil.parseCompany(content);
				MyApplication.getInstance().setCompany(company);
				break;
			default:
				break;
			}
		}
	}
}
