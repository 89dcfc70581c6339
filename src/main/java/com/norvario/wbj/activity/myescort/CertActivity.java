/*
 * Manages the company's certificate images (imageType "6") as a two-column grid of hand-built
 * views, with a "删除" label on each image and an add tile at the end. imageArray is the shared
 * model: GetImgHandler fills it from the server, picked and cropped images are appended with an
 * empty image_id, and a confirmed delete replaces it with a copy lacking that entry. After each
 * change initImg lays out every view again from imageArray, and ivs keeps the built images plus
 * the add tile for onClick. completeOnClick uploads only entries still lacking an image_id, then
 * the whole list is fetched again from the server.
 */
package com.norvario.wbj.activity.myescort;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.ImageUtil;
import com.norvario.wbj.utils.UriUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.layout_company_cert)
	private LinearLayout layout_company_cert;

	/**
	 * Sent as imageType on the list request and on the upload, so both address the same image set.
	 */
	private final String IMG_TYPE = "6";

	private BitmapUtils bitmapUtils;

	/**
	 * Holds one JSON object per image with image_id and image_src; an empty image_id marks a
	 * locally picked file whose image_src is a file path.
	 */
	private JSONArray imageArray;

	private List<RelativeLayout> rels;// 行容器
	/**
	 * Filled by initImg with every image view and the add tile last; onClick checks membership
	 * here to recognise the add tile.
	 */
	private List<ImageView> ivs;
	private List<TextView> tvs;
	/**
	 * Shared across loop iterations in initImg: rel holds the current row, so the second image of
	 * a pair is added to the row the first one opened.
	 */
	RelativeLayout rel;
	FrameLayout framelt;
	ImageView iv;
	TextView tv;

	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_cert_identify);
		ViewUtils.inject(this);
		setImmersiveBar();

		bitmapUtils = new BitmapUtils(mContext);
		// With the memory cache off, bitmaps are not kept in memory between rebuilds and are
		// loaded again through the disk cache or the URL.
		bitmapUtils.configDiskCacheEnabled(true);// 是否开启磁盘缓存
		bitmapUtils.configMemoryCacheEnabled(false);
		initView();
	}

	/**
	 * GetImgHandler stores the fetched list in imageArray and lays out the grid. Without a
	 * logged-in user nothing is requested, so not even the add tile appears.
	 */
	public void initView() {
		user = MyApplication.getInstance().getUser_2();
		if (null != user) {
			// 发送网络请求，获取服务器端数据
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("userId", user.getUser_id());
			paramMap.put("companyId", user.getCompany_id());
			paramMap.put("token", user.getToken());
			paramMap.put("imageType", IMG_TYPE);
			HttpUtil.post(mContext, ActionURL.DETAILIMG, paramMap,
					new GetImgHandler(), "请稍候...");
		}
	}

	// 初始化图片
	public void initImg(LinearLayout parentLayout,
			List<RelativeLayout> rel_rows, List<ImageView> iv_items,
			List<TextView> tv_items, JSONArray img_array) {
		// Row, image and label lists are built fresh on every call; the image and label lists are
		// published to ivs and tvs at the end.
		List<RelativeLayout> rowItems = new ArrayList<RelativeLayout>();// 行容器
		List<ImageView> ivItems = new ArrayList<ImageView>();
		List<TextView> tvItems = new ArrayList<TextView>();
		int color = mContext.getResources().getColor(R.color.system);
		int tenWidth = mContext.getResources().getDimensionPixelSize(
				R.dimen.ten);
		int imgWidth = mContext.getResources().getDimensionPixelSize(
				R.dimen.img_width);
		int imgHeight = mContext.getResources().getDimensionPixelSize(
				R.dimen.img_height);
		ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);// 全局配置，适用于行参数、Item参数
		// With a null array no images are built and only the add tile is laid out.
		if (null != img_array) {
			for (int i = 0; i < img_array.length(); i++) {
				// 初始化Item内的参数
				iv = new ImageView(mContext);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				try {
					JSONObject image = img_array.getJSONObject(i);
					String imgUrl = "";
					// An entry with a non-empty image_id came from the server and its image_src is
					// joined onto ActionURL.URL; a local entry carries a file path used as is.
					if (!image.getString("image_id").equals("")) {
						imgUrl = ActionURL.URL + image.getString("image_src");
					} else {
						imgUrl = image.getString("image_src");
					}
					bitmapUtils.display(iv, imgUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				tv = new TextView(mContext);
				tv.setText("删除");
				tv.setTextColor(color);
				tv.setTextSize(18);
				// The label's id is its index plus one, leaving id 0 for the add tile; onClick
				// subtracts one to get back to the array index.
				tv.setId(i + 1);
				tv.setOnClickListener(this);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						mp);

				RelativeLayout.LayoutParams flt_lp = new RelativeLayout.LayoutParams(
						imgWidth, imgHeight);
				flt_lp.setMargins(0, 0, 0, 2);

				FrameLayout.LayoutParams iv_lp = new FrameLayout.LayoutParams(
						imgWidth, imgHeight);
				FrameLayout.LayoutParams tv_lp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				tv_lp.gravity = Gravity.RIGHT;
				tv_lp.setMargins(0, tenWidth * 2, 0, 0);

				// Two items per row: even indexes open a new row and sit on the left, odd indexes
				// go on the right of the row just opened. Example: four images give rows [0,1] and
				// [2,3].
				if ((i + 1) % 2 == 1) {
					rel = new RelativeLayout(mContext);
					rel.setLayoutParams(lp);
					parentLayout.addView(rel);
					rowItems.add(rel);
					framelt = new FrameLayout(mContext);
					flt_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				} else if ((i + 1) % 2 == 0) {
					framelt = new FrameLayout(mContext);
					flt_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				framelt.addView(iv, iv_lp);
				framelt.addView(tv, tv_lp);
				rel.addView(framelt, flt_lp);// 添加到行容器
				ivItems.add(iv);// 将图片加入集合
				tvItems.add(tv);// 将删除按钮加入集合
			}
		}
		if (null != ivItems) {
			int len = ivItems.size();
			// 最后添加一个ImageView
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					mp);

			RelativeLayout.LayoutParams flt_lp = new RelativeLayout.LayoutParams(
					imgWidth, imgHeight);
			ImageView add_iv = new ImageView(mContext);
			add_iv.setImageResource(R.drawable.ic_add_img);
			// Id 0 together with membership in ivs is how onClick tells the add tile from the
			// delete labels, whose ids start at 1.
			add_iv.setId(0);
			add_iv.setOnClickListener(this);
			FrameLayout.LayoutParams iv_lp = new FrameLayout.LayoutParams(
					imgWidth, imgHeight);
			// The add tile follows the same two-column pattern: an even image count opens a new
			// row with the tile on the left, an odd count puts it on the right of the last row.
			// Example: three images give rows [0,1] and [2, add]; none gives one row holding only
			// the tile.
			if (len % 2 == 0) {// 如果长度为偶数个
				rel = new RelativeLayout(mContext);
				rel.setLayoutParams(lp);
				rowItems.add(rel);
				parentLayout.addView(rel);
				framelt = new FrameLayout(mContext);
				flt_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else if (len % 2 == 1) {
				framelt = new FrameLayout(mContext);
				flt_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			framelt.addView(add_iv, iv_lp);
			rel.addView(framelt, flt_lp);
			ivItems.add(add_iv);// 将图片加入集合
			// ivs includes the add tile while tvs holds only the delete labels.
			ivs = ivItems;
			tvs = tvItems;
		}
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (ivs.contains(v) && vId == 0) {
			// Results of the pick dialog come back through onActivityResult.
			ImageUtil.showImagePickDialog(this);
		}

		// The local list and the layout change only when DelImgHandler gets ret 0. For a locally
		// added image, img_id is "".
		if (v instanceof TextView && imageArray != null) {// 删除图片
			int len = imageArray.length();
			if (len > 0 && user != null) {
				String img_id = "";
				try {
					// vId - 1 turns the label id back into the array index; if the lookup throws,
					// img_id stays "" and the request is still sent.
					img_id = imageArray.getJSONObject(vId - 1).getString(
							"image_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 发送网络请求，删除图片
				HashMap<String, Object> paramMap = new HashMap<String, Object>();
				paramMap.put("userId", user.getUser_id());
				paramMap.put("companyId", user.getCompany_id());
				paramMap.put("token", user.getToken());
				paramMap.put("imageId", img_id);
				// removeJSONElement runs now, on the array as it stands, and only its result is
				// given to the handler.
				HttpUtil.post(mContext, ActionURL.DELIMG, paramMap,
						new DelImgHandler(removeJSONElement(imageArray, vId - 1)), "请稍候...");

			}
		}
	}

	/**
	 * Returns a new array without the entry at pos, with later entries shifted down; the input
	 * array is only read. Example: [a,b,c] with pos 1 loops i = 0 and 1, taking a and then c,
	 * giving [a,c]. Removing the only entry gives an empty array.
	 */
	public JSONArray removeJSONElement(JSONArray jsonArray, int pos) {
		JSONArray imgArr = new JSONArray();
		if (pos == 0 && jsonArray.length() == 1) {// 删除第一个并且是唯一一个图片的时候
		} else {
			for (int i = 0; i < jsonArray.length() - 1; i++) {
				if (i < pos) {
					try {
						imgArr.put(i, jsonArray.optJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						imgArr.put(i, jsonArray.optJSONObject(i + 1));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return imgArr;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// On cancel, the image at ImageUtil's current Uri is deleted if its file exists; otherwise
		// that Uri is cropped to 200 by 200.
		case 5001:
			if (resultCode == RESULT_CANCELED) {
				Uri currentUri = ImageUtil.getCurrentUri();
				String imagesPath = UriUtil.getRealFilePath(mContext,
						currentUri);
				File file = new File(imagesPath);
				if (!file.exists()) {
					break;
				}
				// 删除原始图片及裁剪后图片
				ImageUtil.deleteImageUri(this, currentUri);
				break;
			}
			// 剪切图片
			ImageUtil.cropImageUri(this, ImageUtil.getCurrentUri(), 200, 200);
			break;
		case 5002:
			// A returned Uri is copied through ImageUtil and then the Uri from getCurrentUri is
			// cropped; a cancel or missing data does nothing.
			if (resultCode != RESULT_CANCELED && data != null && data.getData() != null) {
				Uri intentUri = data.getData();
				if (null != intentUri) {
					// Uri选择图片
					ImageUtil.copyImageUri(this, intentUri);
					ImageUtil.cropImageUri(this, ImageUtil.getCurrentUri(),
							200, 200);
				}
			}
			break;
		case 5003:
			// 获得原始图片的Uri
			Uri sourceUri = ImageUtil.getCurrentUri();
			if (resultCode == RESULT_CANCELED) {
				break;
			}
			// The cropped file's path is appended as a new entry with an empty image_id, so it
			// shows at once and is later picked up by completeOnClick.
			if (null != sourceUri) {
				// 将裁剪后的图片加入列表
				if (imageArray == null) {
					imageArray = new JSONArray();
				}
				int len = imageArray.length();
				JSONObject imgjn = new JSONObject();
				try {
					imgjn.put("image_src",
							UriUtil.getRealFilePath(mContext, sourceUri));
					imgjn.put("image_id", "");
					imageArray.put(len, imgjn);
					// 重新生成图片
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ivs.clear();
				// All views are removed first because initImg only appends rows to the parent.
				layout_company_cert.removeAllViews();
				initImg(layout_company_cert, rels, ivs, tvs, imageArray);
			}
			break;
		}
	}

	@OnClick(R.id.cert_complete_tv)
	public void completeOnClick(View v) {
		List<Uri> uriList = new ArrayList<Uri>();
		try {
			for (int i = 0; imageArray != null && i < imageArray.length(); i++) {
				JSONObject imageObj = imageArray.getJSONObject(i);// 获取每张图片的src图片数据
				if (imageObj.get("image_id").equals("")) {// 仅仅上传新加入的图片
					Uri imgUri = UriUtil.getUriFromFilePath(imageObj
							.getString("image_src"));
					uriList.add(imgUri);
				}
			}
			// An empty list means every entry already has an image_id, so nothing is uploaded.
			if (uriList != null && uriList.size() > 0) {
				uploadSendMsgToHandler(uriList);
			} else {
				showInfoToast("请添加图片再保存");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 上传证书图片 */
	public void uploadSendMsgToHandler(List<Uri> uriList) {
		User user = MyApplication.getInstance().getUser_2();
		if (null != user) {

			// 收集上传的多个文件
			List<File> fileList = new ArrayList<File>();
			// Uris whose files no longer exist are dropped; the rest go in one request under the
			// "imageSrc" field.
			for (Uri uri : uriList) {
				String filePath = UriUtil.getRealFilePath(mContext, uri);
				File file = new File(filePath);
				if (file.exists()) {
					fileList.add(file);
				}
			}
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("userId", user.getUser_id());
			paramMap.put("companyId", user.getCompany_id());
			paramMap.put("token", user.getToken());
			paramMap.put("imageType", IMG_TYPE);
			HttpUtil.post(mContext, ActionURL.MODIFYCOMPANY, "imageSrc",
					fileList, paramMap, new UploadFileHandler(), "上传中...");
		}
	}

	private class UploadFileHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			String msg = object.optString("message");
			switch (ret) {
			case 0:
				showSuccessToast(msg);
				// The layout is cleared before initView because the rebuild in GetImgHandler only
				// appends rows; the reload replaces imageArray with the server's list, so uploaded
				// entries come back with their ids.
				layout_company_cert.removeAllViews();
				initView();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// After the base handler's own handling, a failure shows "网络异常".
			super.onFailure(error);
			showErrorToast("网络异常");
		}
	}

	private class DelImgHandler extends HttpResponseHandler {
		private final JSONArray remaining;

		DelImgHandler(JSONArray remaining) {
			this.remaining = remaining;
		}

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			switch (ret) {
			case 0:
				// Only ret 0 adopts the shortened array; other codes keep the old array and views.
				imageArray = remaining;
				ivs.clear();
				layout_company_cert.removeAllViews();
				initImg(layout_company_cert, rels, ivs, tvs, imageArray);
				break;
			}
		}
	}

	private class GetImgHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int ret = object.optInt("ret");
			switch (ret) {
			case 0:// 获取成功
				// The server list replaces imageArray, dropping local entries not yet uploaded. A
				// missing "result" gives null, and initImg then shows only the add tile.
				imageArray = object.optJSONArray("result");
				initImg(layout_company_cert, rels, ivs, tvs, imageArray);
				break;
			}
		}
	}
}
