/*
 * Shows the company's carousel images (imageType "4") in a grid, uploads a new one and deletes the
 * checked ones, and switches between an add mode and an edit mode. initView builds a fresh
 * adapter, resets the mode and fetches the list from DETAILIMG. It runs on create and again after
 * each successful upload or delete, so the screen is always rebuilt from the server's answer. A
 * picked photo reaches onPhotoSuccess through the PhotoUtil listener registered in onCreate. The
 * adapter reports checked items into selectList, which DeleteImg reads.
 */
package com.norvario.wbj.activity.myescort;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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
import com.norvario.wbj.adapter.CarouselAdapter;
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
 * 轮播图Activity
 */
public class CarouselActivity extends BaseActivity implements PhotoUtil.OnPhotoListener {

	/**
	 * Sent as imageType on both the list request and the upload, so an uploaded image lands in the
	 * same set the grid lists.
	 */
	private final String IMG_TYPE = "4";
	/**
	 * Form field name under which the image file is posted to MODIFYCOMPANY.
	 */
	private final String IMG_KEY = "imageSrc";

	@ViewInject(R.id.album_gv)
	private GridView albumGv;
	@ViewInject(R.id.empty_tv)
	private TextView emptyTv;
	@ViewInject(R.id.toggle_tv)
	private TextView toggleTv;

	@ViewInject(R.id.upload_btn)
	Button uploadBtn;
	@ViewInject(R.id.delete_btn)
	ImageButton deleteBtn;

	CarouselAdapter mAdapter;

	/**
	 * Handed to each new adapter as its first data; fetched images go to the adapter through
	 * setList, not into this list.
	 */
	List<Album> mList = new ArrayList<Album>();
	List<Album> selectList = new ArrayList<Album>();
	private User user;
	// 默认状态1，显示添加图标
	public static int FLAG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_carousel);
		ViewUtils.inject(this);
		setImmersiveBar();
		PhotoUtil.setOnPhotoListener(this);
		initView();
	}

	public void initView() {
		// Every reload returns to add mode: FLAG 1, the "编辑" label, upload button shown and delete
		// button hidden, so a finished upload or delete also ends editing.
		FLAG = 1;
		toggleTv.setText("编辑");
		uploadBtn.setVisibility(View.VISIBLE);
		deleteBtn.setVisibility(View.GONE);
		mAdapter = new CarouselAdapter(mContext, mList);
		// 新的适配器没有选中的图片，之前选中（已删除）的不再算
		selectList = new ArrayList<Album>();
		albumGv.setAdapter(mAdapter);
		// The callback hands over the adapter's current checked list and replaces selectList
		// wholesale, so DeleteImg acts on exactly what the adapter last reported.
		mAdapter.setOnCheckCallBack(new CarouselAdapter.OnCheckCallBack() {

			@Override
			public void onCallBack(List<Album> albumList) {
				// 返回选中的照片
				selectList = albumList;
			}
		});
		// With no logged-in user no request is made and the grid keeps the adapter built on mList.
		user = MyApplication.getInstance().getUser_2();
		if (null != user) {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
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
							// Only ret 0 is handled; any other code leaves the views as they were
							// and shows no message.
							switch (ret) {
							case 0:
								List<Album> albumList = responseData
										.parseData(
												"result",
												new TypeToken<List<Album>>() {
												});
								// A null or empty result swaps the grid for the "暂无轮播图" text;
								// otherwise the text is hidden and the adapter receives the new
								// list.
								if (null == albumList
										|| albumList.size() == 0) {
									emptyTv.setText("暂无轮播图");
									emptyTv.setVisibility(View.VISIBLE);
									albumGv.setVisibility(View.GONE);
								} else {
									emptyTv.setVisibility(View.GONE);
									albumGv.setVisibility(View.VISIBLE);
									mAdapter.setList(albumList);
								}
								break;
							}
						}
					}, "请稍候...");
		}
	}

	/** 编辑 */
	@OnClick(R.id.toggle_tv)
	private void ToggleEdit(View v) {
		// 状态为1的时候，修改为-1状态
		if (FLAG == 1) {
			// Entering edit mode (-1) hides upload and shows delete. The adapter is notified after
			// either flip so its rows redraw for the new FLAG value.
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

	/** 上传 */
	@OnClick(R.id.upload_btn)
	private void SelectImage(View v) {
		// The chosen or captured image comes back through onActivityResult, which hands the result
		// to PhotoUtil.
		PhotoUtil.showImagePickDialog(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The resulting Uri reaches onPhotoSuccess through the listener registered in onCreate.
		PhotoUtil.onActivityResult(this, requestCode, resultCode, data,
				true, 1);
	}

	@Override
	public void onPhotoSuccess(Uri uri) {
		uploadSendMsgToHandler(uri);
	}

	/** 上传轮播图片 */
	public void uploadSendMsgToHandler(Uri uri) {
		User user = MyApplication.getInstance().getUser_2();
		if (null != user) {
			// A Uri that does not resolve to an existing file ends the upload silently, with no
			// request and no message.
			String filePath = UriUtil.getRealFilePath(mContext, uri);
			File file = new File(filePath);
			if (!file.exists()) {
				return;
			}
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("userId", user.getUser_id());
			paramMap.put("companyId", user.getCompany_id());
			paramMap.put("token", user.getToken());
			paramMap.put("imageType", IMG_TYPE);
			// One file is sent under IMG_KEY together with the user's ids and token; on ret 0 the
			// server's message is shown and initView reloads the grid.
			HttpUtil.post(mContext, ActionURL.MODIFYCOMPANY, IMG_KEY, file,
					paramMap, new HttpResponseHandler() {
						@Override
						public void onSuccess(String content) throws Exception {
							JSONObject object = new JSONObject(content);
							int ret = object.optInt("ret");
							String msg = object
									.optString("message");
							switch (ret) {
							case 0:
								showSuccessToast(msg);
								// 重新加载列表
								initView();
								break;
							}
						}
					}, "上传中...");
		}
	}

	/** 删除 */
	@OnClick(R.id.delete_btn)
	private void DeleteImg(View v) {
		// Null is checked as well because selectList is whatever list the adapter callback last
		// passed in.
		if (null == selectList || selectList.size() == 0) {
			showInfoToast("请选择要删除的图片");
		} else {
			// Each selected image gets its own DELIMG request, and every one that returns ret 0
			// toasts and calls initView, so deleting three images can rebuild the grid up to three
			// times.
			for (Album image : selectList) {
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				// Uses the user field stored by initView rather than a fresh lookup as the upload
				// path does.
				paramMap.put("userId", user.getUser_id());
				paramMap.put("companyId", user.getCompany_id());
				paramMap.put("token", user.getToken());
				paramMap.put("imageId", image.getImage_id());
				HttpUtil.post(mContext, ActionURL.DELIMG, paramMap,
						new HttpResponseHandler() {

							@Override
							public void onSuccess(String content)
									throws Exception {
								JSONObject object = new JSONObject(content);
								int ret = object.optInt("ret");
								switch (ret) {
								case 0:
									showSuccessToast("成功删除");
									// 重新加载相册
									initView();
									break;
								}
							}
						});
			}
		}
	}
}
