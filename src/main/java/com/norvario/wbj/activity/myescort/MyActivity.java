/*
 * Shows the cached company's logo and contact person, asks the server whether an image of type "3"
 * has been uploaded, and lets the user replace the logo. onCreate registers this screen with
 * PhotoUtil, and onActivityResult passes picker results back to it. PhotoUtil then reports the
 * chosen image through onPhotoSuccess. The image is posted to ActionURL.MODIFYCOMPANY. On success,
 * UploadFileHandler shows it locally and requests ActionURL.COMPANYDETAIL, whose GetDetailHandler
 * replaces the Company cached in MyApplication that onResume reads. The contact and QR-code rows
 * open their own screens.
 */
package com.norvario.wbj.activity.myescort;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.Picasso;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.CompanyUtil;
import com.norvario.wbj.utils.UriUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.utils.image.PhotoUtil;
import com.norvario.wbj.view.RoundedImageView;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 企业信息页面
 *
 */
public class MyActivity extends BaseActivity implements PhotoUtil.OnPhotoListener {

	/**
	 * 公司logo
	 */
	@ViewInject(R.id.my_logo_img)
	private RoundedImageView companyLogo;
	/**
	 * 联系人姓名
	 */
	@ViewInject(R.id.middle_linkman)
	private TextView linkmanTV;
	/**
	 * 联系人电话
	 */
	@ViewInject(R.id.middle_linkman_mobile)
	private TextView linkMobileTV;
	/**
	 * 二维码设置状态
	 */
	@ViewInject(R.id.middle_qrcode)
	private TextView qrcodeTV;

	// 公司logo标识
	private final String IMG_TYPE = "2";
	/**
	 * 公司信息
	 */
	private Company company;
	/**
	 * 公司logo的URI
	 */
	private Uri logoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		ViewUtils.inject(this);
		setImmersiveBar();

		// This registration is what lets PhotoUtil call onPhotoSuccess after a logo is picked from
		// the dialog opened in myEscortOnClick.
		PhotoUtil.setOnPhotoListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is handed to PhotoUtil so it can complete the image pick started
		// from the logo row.
		PhotoUtil.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onPhotoSuccess(Uri uri) {
		uploadSendMsgToHandler(uri);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume, so changes saved by the linked screens, or a Company refreshed
		// by GetDetailHandler, show on return.
		this.company = MyApplication.getInstance().getCompany();
		// With no cached company, the logo and contact texts keep what they showed before, but the
		// QR-code status is still requested.
		if(company != null){
			String logoURL = company.getLogo();// 公司logo
			String linkman = company.getLinkman();// 联系人姓名
			String linkMobile = company.getLinkman_mobile();// 联系人电话

			if (!TextUtils.isEmpty(logoURL)) {
				// The stored logo is a path appended to ActionURL.URL. An empty path leaves the
				// current image, and Picasso shows default_logo if loading fails.
				String imgURL = ActionURL.URL + logoURL;
				Picasso.with(this).load(imgURL).error(R.drawable.default_logo).fit()
						.centerCrop().into(companyLogo);
			}
			this.linkmanTV.setText(TextUtils.isEmpty(linkman) ? "未填写" : linkman);
			this.linkMobileTV.setText(TextUtils.isEmpty(linkMobile) ? "未填写"
					: linkMobile);
		}
		judgeHasImg("3",this.qrcodeTV);
	}

	/**
	 * 判断是否上传了指定类型的图片
	 * 
	 * @param type
	 */
	private void judgeHasImg(String type,final TextView tv) {
		User user = MyApplication.getInstance().getUser_2();
		if (user != null) {
			HashMap<String, Object> paramMap = new HashMap<>();
			paramMap.put("userId", user.getUser_id());
			paramMap.put("companyId", user.getCompany_id());
			paramMap.put("token", user.getToken());
			paramMap.put("imageType", type);

			HttpUtil.post(mContext, ActionURL.DETAILIMG, paramMap,
					new HttpResponseHandler() {
						@Override
						public void onSuccess(String content) throws Exception {
							JSONObject object = new JSONObject(content);
							String result = object.optString("result");
							// Only the exact string "[]" reads as not uploaded. Any other value,
							// including the empty string optString returns for a missing field,
							// reads as uploaded.
							tv.setText("[]".equals(result) ? "未上传"
									: "已上传");
						}
					});
		}
	}

	/**
	 * 各设置项的点击事件
	 */
	@OnClick({R.id.linkman_rel, R.id.my_logo_rel, R.id.qrcode_rel,
			R.id.linkman_mobile_rel })
	public void myEscortOnClick(View view) {
		switch (view.getId()) {
		case R.id.my_logo_rel:

			PhotoUtil.showImagePickDialog(this);
			break;
		case R.id.linkman_rel:
			startActivity(new Intent(mContext, LinkmanActivity.class));
			break;
		case R.id.linkman_mobile_rel:
			startActivity(new Intent(mContext, LinkmanMobileActivity.class));
			break;
		case R.id.qrcode_rel:
			startActivity(new Intent(mContext, QrcodeActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 上传公司logo
	 */
	public void uploadSendMsgToHandler(Uri sendUri) {
		if (sendUri != null) {
			// Kept so UploadFileHandler can show the picked image locally after the upload
			// succeeds.
			this.logoUri = sendUri;
			User user = MyApplication.getInstance().getUser_2();
			if (user != null) {
				String filePath = UriUtil.getRealFilePath(mContext, sendUri);
				HashMap<String, String> paramMap = new HashMap<>();
				paramMap.put("userId", user.getUser_id());
				paramMap.put("companyId", user.getCompany_id());
				paramMap.put("token", user.getToken());
				paramMap.put("imageType", "2");
				company = MyApplication.getInstance().getCompany();
				if (company != null) {
					// imageId is left out of the request when no company is cached.
					paramMap.put("imageId", company.getLogo_id());
				}
				File file = new File(filePath);
				// The file is sent under the name "imageSrc" together with the map fields.
				HttpUtil.post(mContext, ActionURL.MODIFYCOMPANY, "imageSrc", file, paramMap,
						new UploadFileHandler(), "");
			}
		}
	}

	/**
	 * 上传图片POST文件的响应类
	 * 
	 */
	private class UploadFileHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			switch (ret) {
			case 0:
				if (logoUri != null) {
					companyLogo.setImageURI(logoUri);
				}
				// 重新获取企业信息
				User user = MyApplication.getInstance().getUser_2();
				if (user != null) {
					String companyId = user.getCompany_id();
					String userId = user.getUser_id();
					String token = user.getToken();

					HashMap<String, Object> paramMap = new HashMap<>();
					paramMap.put("companyId", companyId);
					paramMap.put("userId", userId);
					paramMap.put("token", token);
					// Refetching the details is how the cached Company gets the new logo path, so
					// the next onResume loads the uploaded image from the server.
					HttpUtil.post(mContext, ActionURL.COMPANYDETAIL, paramMap,
							new GetDetailHandler());
				}

				// The toast appears once the upload succeeds, without waiting for the detail
				// request.
				showSuccessToast("上传成功");
				break;

			default:
				showInfoToast("上传失败");
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			showErrorToast("网络异常");
		}
	}

	/**
	 * 获取公司详细信息的POST的响应类
	 *
	 */
	private class GetDetailHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			switch (ret) {
			case 0:
				// 重新设置公司信息
				Company company = CompanyUtil.parseCompany(content);
				MyApplication.getInstance().setCompany(company);
				break;

			// Any ret other than 0 leaves the cached Company as it was.
			default:
				break;
			}
		}

	}
}
