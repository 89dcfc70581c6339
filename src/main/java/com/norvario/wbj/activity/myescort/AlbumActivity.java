/*
 * Shows and manages a grid of one company's photos of a single type, chosen by the imgType extra.
 * The screen has a normal mode for uploading and an edit mode for deleting selected photos.
 * initView resets to normal mode, builds a new adapter and fetches the photo list from the server;
 * it runs again after each successful upload or delete to refresh. The public static FLAG holds
 * the mode, the adapter is redrawn on each toggle, and it reports its checked photos through a
 * callback into selectList. Picked images arrive from PhotoUtil via onPhotoSuccess and are posted
 * as a file upload.
 */
package com.norvario.wbj.activity.myescort;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.adapter.AlbumAdapter;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Album;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.UriUtil;
import com.norvario.wbj.utils.YYResponseData;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.utils.image.PhotoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 相册(企业照片、证件照片)
 */
public class AlbumActivity extends BaseActivity implements PhotoUtil.OnPhotoListener {
	@ViewInject(R.id.title_tv)
	private TextView titleTv;
	@ViewInject(R.id.toggle_tv)
	private TextView toggleTv;
	@ViewInject(R.id.album_gv)
	private GridView albumGv;
	@ViewInject(R.id.upload_btn)
	Button uploadBtn;
	@ViewInject(R.id.delete_btn)
	ImageButton deleteBtn;
	@ViewInject(R.id.empty_tv)
	private TextView emptyTv;
	/** 1正常模式，-1编辑模式 */
	public static int FLAG = 1;
	/** 图片类型: 1：企业照片 ，6：证件照片 */
	private String IMG_TYPE = "";
	private int width;
	/**
	 * Form field name under which the image file is sent in the upload request.
	 */
	private final String IMG_KEY = "imageSrc";
	private User user;
	/**
	 * Given to each new adapter. The fetched list is a local that shadows this field and reaches
	 * the adapter through setList, so the fetch does not fill this field.
	 */
	List<Album> mList = new ArrayList<>();
	List<Album> selectList = new ArrayList<>();
	AlbumAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_images);
		ViewUtils.inject(this);
		setImmersiveBar();
		IMG_TYPE = getIntent().getStringExtra("imgType");
		// Registers this screen to receive the picked photo's Uri through onPhotoSuccess.
		PhotoUtil.setOnPhotoListener(this);
		// Any other type leaves the title as the layout sets it.
		if (!TextUtils.isEmpty(IMG_TYPE)) {
			switch (IMG_TYPE) {
			case "1":
				titleTv.setText("企业图片");// 企业照片
				break;
			case "6":
				titleTv.setText("证件认证");// 证件照片
				break;
			}
		}
		// 每列宽度约为屏幕宽度的45%
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// e.g. a 1080 px wide display gives columns of 486 px.
		width = (int) (wm.getDefaultDisplay().getWidth() * 0.45);
		initView();
	}

	/** 加载或刷新 */
	public void initView() {
		FLAG = 1;
		toggleTv.setText("编辑");
		uploadBtn.setVisibility(View.VISIBLE);
		deleteBtn.setVisibility(View.GONE);
		albumGv.setColumnWidth(width);
		// Each refresh builds a fresh adapter, which drops any checked items; selectList is reset
		// with it so a delete never uses selections from before the refresh.
		mAdapter = new AlbumAdapter(mContext, mList);
		selectList = new ArrayList<>();
		albumGv.setAdapter(mAdapter);
		mAdapter.setOnCheckCallBack(new AlbumAdapter.OnCheckCallBack() {

			@Override
			public void onCallBack(List<Album> selectList) {
				// The adapter passes its current selection list, and this reference replaces
				// selectList.
				AlbumActivity.this.selectList = selectList;
			}
		});
		user = MyApplication.getInstance().getUser_2();
		// Without a user nothing is fetched and the grid keeps the new adapter as is.
		if (user != null) {
			HashMap<String, Object> paramMap = new HashMap<>();
			paramMap.put("userId", user.getUser_id());
			paramMap.put("companyId", user.getCompany_id());
			paramMap.put("token", user.getToken());
			paramMap.put("imageType", IMG_TYPE);
			HttpUtil.post(mContext, ActionURL.DETAILIMG, paramMap,
					new HttpResponseHandler() {

						@Override
						public void onSuccess(String content) throws Exception {
							YYResponseData responseData = YYResponseData
									.parseJsonString(content);
							int ret = responseData.getRet();
							// A non-zero ret leaves the views unchanged and shows no message.
							if (ret == 0) {
								List<Album> mList = responseData.parseData(
										"result",
										new TypeToken<List<Album>>() {
										});
								// An empty or missing list hides the grid and shows a text built
								// from the current title, e.g. 暂无 followed by 企业图片.
								if (mList != null && mList.size() != 0) {
									emptyTv.setVisibility(View.GONE);
									albumGv.setVisibility(View.VISIBLE);
									mAdapter.setList(mList);
								} else {
									emptyTv.setText("暂无" + titleTv.getText());
									emptyTv.setVisibility(View.VISIBLE);
									albumGv.setVisibility(View.GONE);
								}
							}
						}

					}, "请稍候...");
		}
	}

	@OnClick(R.id.toggle_tv)
	private void ToggleEdit(View view) {
		// Switches mode, shows only the button that fits the new mode, and redraws the grid so the
		// adapter rebuilds its items under the new FLAG.
		if (FLAG == 1) {
			uploadBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.VISIBLE);
			toggleTv.setText("取消");
			FLAG = -1;
			mAdapter.notifyDataSetChanged();
		} else {
			uploadBtn.setVisibility(View.VISIBLE);
			deleteBtn.setVisibility(View.GONE);
			toggleTv.setText("编辑");
			FLAG = 1;
			mAdapter.notifyDataSetChanged();
		}

	}

	@OnClick(R.id.upload_btn)
	private void SelectImage(View view) {
		PhotoUtil.showImagePickDialog(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on to PhotoUtil unfiltered.
		PhotoUtil.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onPhotoSuccess(Uri uri) {
		uploadSendMsgToHandler(uri);
	}

	/**
	 * 上传照片
	 */
	public void uploadSendMsgToHandler(Uri uri) {
		User user = MyApplication.getInstance().getUser_2();
		if (user != null) {
			// The Uri is turned into a file path; if no file exists there, nothing is uploaded and
			// no message is shown.
			String filePath = UriUtil.getRealFilePath(mContext, uri);
			File file = new File(filePath);
			if (file.exists()) {
				HashMap<String, String> pmap = new HashMap<String, String>();
				pmap.put("userId", user.getUser_id());
				pmap.put("companyId", user.getCompany_id());
				pmap.put("token", user.getToken());
				pmap.put("imageType", IMG_TYPE);

				// Posts the file under the field name IMG_KEY alongside the text fields in pmap;
				// success refreshes the grid through initView, and any other ret is ignored
				// silently.
				HttpUtil.post(mContext, ActionURL.MODIFYCOMPANY, IMG_KEY, file,
						pmap, new HttpResponseHandler() {
							@Override
							public void onSuccess(String content)
									throws Exception {
								JSONObject object = new JSONObject(content);
								int ret = object.optInt("ret");
								String msg = object.optString("message");
								switch (ret) {
								case 0:
									showSuccessToast(msg);
									AlbumActivity.this.initView();
									break;
								default:
									break;
								}
							}
						}, "上传中...");
			}
		}
	}

	@OnClick(R.id.delete_btn)
	private void DeleteImg(View view) {
		if (selectList == null || selectList.size() == 0) {
			showInfoToast("请选择要删除的图片");
			return;
		}
		// One request is posted per selected photo, and each one refreshes through initView on
		// success, e.g. deleting three photos can show three toasts and reload the list three
		// times.
		for (Album image : selectList) {
			HashMap<String, Object> paramMap = new HashMap<>();
			paramMap.put("userId", user.getUser_id());
			paramMap.put("companyId", user.getCompany_id());
			paramMap.put("token", user.getToken());
			// Only the image id identifies the photo; imageType is not sent here.
			paramMap.put("imageId", image.getImage_id());
			HttpUtil.post(mContext, ActionURL.DELIMG, paramMap,
					new HttpResponseHandler() {
						@Override
						public void onSuccess(String content) throws Exception {
							JSONObject object = new JSONObject(content);
							int ret = object.optInt("ret");
							switch (ret) {
							case 0:
								showSuccessToast("成功删除");
								// Refreshing resets FLAG to 1, so the screen leaves edit mode
								// after a delete.
								AlbumActivity.this.initView();
								break;
							default:
								break;
							}

						}
					});
		}
	}
}
