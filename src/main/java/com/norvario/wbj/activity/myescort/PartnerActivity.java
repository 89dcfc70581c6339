/*
 * Manages a two-column grid of company images of imageType 5. It fetches the server's images, lets
 * the user add local pictures and delete entries, and uploads the local ones. imageArray is the
 * shared model, and every change rebuilds the grid from it: layout_company_partner is cleared and
 * initImg is called, which also points ivs and tvs at the new views. An entry with an empty
 * image_id is a local file path that has not been uploaded yet, while any other entry holds a
 * server-relative path.
 */
package com.norvario.wbj.activity.myescort;

import android.app.Activity;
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

/**
 * 合作伙伴
 */
public class PartnerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Parent of all grid rows. It is emptied before each rebuild so initImg never appends to stale
     * rows.
     */
    @ViewInject(R.id.layout_company_partner)
    private LinearLayout layout_company_partner;

    /**
     * The "+" ImageView is always the last element here and the only one with id 0. onClick checks
     * membership in this list to tell it apart from other views.
     */
    private List<ImageView> ivs;//点击图片集合
    FrameLayout framelt;//引用单个显示图片以及删除图标的布局对象
    /**
     * framelt, rel, iv and tv are reused across initImg iterations. rel must keep the row created
     * at an odd position so that the next image, or the "+" tile, can be placed on its right.
     */
    RelativeLayout rel;//引用图片与图标垂直分层的布局对象
    ImageView iv;//显示图片对象
    TextView tv;//显示删除图标对象
    private List<RelativeLayout> rels;//图片与图标垂直分层的布局集合
    /**
     * Delete labels in grid order. The label at position i carries id i + 1, which onClick maps
     * back to imageArray index id - 1.
     */
    private List<TextView> tvs;
    /**
     * Index order matches the grid order. Each object has image_src and image_id, and an empty
     * image_id marks a local file still to be uploaded.
     */
    private JSONArray imageArray;//图片url与id集合JSONArray
    private User user;//用户信息
    /**
     * Sent as imageType both when fetching the list and when uploading.
     */
    private final String IMG_TYPE = "5";
    private BitmapUtils bitmapUtils;

    /**
     * Views are injected before initView because the fetch response builds the grid inside
     * layout_company_partner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_partner);
        ViewUtils.inject(this);
        setImmersiveBar();

        bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.configDiskCacheEnabled(true);
        bitmapUtils.configMemoryCacheEnabled(false);

        initView();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        // Does nothing without a logged-in user. Otherwise it posts a fetch whose GetImgHandler
        // fills imageArray and draws the grid. It is called again after a successful upload to
        // reload the list.
        user = MyApplication.getInstance().getUser_2();
        if (user != null) {

            HashMap<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("userId", user.getUser_id());
            paramMap.put("companyId", user.getCompany_id());
            paramMap.put("token", user.getToken());
            paramMap.put("imageType", IMG_TYPE);

            HttpUtil.post(mContext, ActionURL.DETAILIMG, paramMap, new GetImgHandler(), "请稍候...");
        }
    }

    /**
     * 加载图片以及对应的删除图标到指定的布局上
     */
    public void initImg(LinearLayout parentLayout, List<RelativeLayout> rel_rows, List<ImageView> iv_items,
                        List<TextView> tv_items, JSONArray img_array) {
        // Lays the entries out two per row. The 1st, 3rd, 5th entry and so on opens a new
        // RelativeLayout row aligned left, the next entry goes on the right of that same row, and
        // the "+" tile takes the next free slot. With three entries the rows are [0 | 1] and [2 |
        // +]; with none, a single row holds "+" on the left. Only views are added here, so the
        // caller must clear parentLayout first.
        List<RelativeLayout> rowList = new ArrayList<RelativeLayout>();
        List<ImageView> ivList = new ArrayList<ImageView>();
        List<TextView> tvList = new ArrayList<TextView>();
        int color = mContext.getResources().getColor(R.color.system);
        int tenWidth = mContext.getResources().getDimensionPixelSize(R.dimen.ten);
        int imgWidth = mContext.getResources().getDimensionPixelSize(R.dimen.img_width);
        int imgHeight = mContext.getResources().getDimensionPixelSize(R.dimen.img_height);
        ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //动态加载url带过来的图片
        if (img_array != null) {
            for (int i = 0; i < img_array.length(); i++) {

                iv = new ImageView(mContext);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                try {
                    JSONObject image = img_array.getJSONObject(i);
                    String imgUrl;
                    // Server entries carry a relative path and are prefixed with ActionURL.URL,
                    // while local entries (empty image_id) already hold a full file path. A
                    // malformed entry is logged and its ImageView stays blank.
                    if(!image.getString("image_id").equals("")){
                        imgUrl = ActionURL.URL + image.getString("image_src");
                    }else {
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
                // Using id i + 1 keeps every delete label above 0, which is reserved for the "+"
                // tile.
                tv.setId(i + 1);
                tv.setOnClickListener(this);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mp);
                RelativeLayout.LayoutParams flt_lp = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
                flt_lp.setMargins(0, 0, 0, 2);
                FrameLayout.LayoutParams iv_lp = new FrameLayout.LayoutParams(imgWidth, imgHeight);
                FrameLayout.LayoutParams tv_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                tv_lp.gravity = Gravity.RIGHT;
                // Places the label at the top-right of the image, two ten-dimension steps down.
                tv_lp.setMargins(0, tenWidth * 2, 0, 0);

                // An odd 1-based position starts a new row. The right-hand entry that follows
                // relies on rel still pointing at that row.
                if ((i + 1) % 2 == 1) {
                    rel = new RelativeLayout(mContext);
                    rel.setLayoutParams(lp);
                    parentLayout.addView(rel);
                    rowList.add(rel);

                    framelt = new FrameLayout(mContext);
                    flt_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

                } else if ((i + 1) % 2 == 0) {
                    framelt = new FrameLayout(mContext);
                    flt_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }

                framelt.addView(iv, iv_lp);
                framelt.addView(tv, tv_lp);
                rel.addView(framelt, flt_lp);

                ivList.add(iv);
                tvList.add(tv);

            }

        }

        //动态添加加号到界面
        if (ivList != null) {
            // len counts the entries. An even len means the last row is full, so "+" opens a new
            // row on the left; an odd len puts "+" to the right of the last entry.
            int len = ivList.size();

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mp);
            RelativeLayout.LayoutParams flt_lp = new RelativeLayout.LayoutParams(imgWidth, imgHeight);

            ImageView add_iv = new ImageView(mContext);
            add_iv.setImageResource(R.drawable.ic_add_img);
            // Id 0 together with membership in ivs is what onClick uses to open the picker.
            add_iv.setId(0);
            add_iv.setOnClickListener(this);
            FrameLayout.LayoutParams iv_lp = new FrameLayout.LayoutParams(imgWidth, imgHeight);

            if (len % 2 == 0) {
                rel = new RelativeLayout(mContext);
                rel.setLayoutParams(lp);
                rowList.add(rel);
                parentLayout.addView(rel);

                framelt = new FrameLayout(mContext);
                flt_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            } else if (len % 2 == 1) {
                framelt = new FrameLayout(mContext);
                flt_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            framelt.addView(add_iv, iv_lp);
            rel.addView(framelt, flt_lp);

            ivList.add(add_iv);
            // ivs and tvs are only assigned here, so they stay null until the first initImg call.
            this.ivs = ivList;
            this.tvs = tvList;
        }


    }

    /**
     * 图片对应删除图标的点击事件处理
     */
    @Override
    public void onClick(View v) {
        // The "+" tile opens ImageUtil's picker dialog, and a delete label removes entry id - 1.
        // ImageViews are not TextViews, so the "+" tile never reaches the delete branch.
        int vId = v.getId();
        if (ivs.contains(v) && vId == 0)
            ImageUtil.showImagePickDialog(PartnerActivity.this);

        if (v instanceof TextView) {
            if (imageArray == null)
                return;

            int len = imageArray.length();
            if (len > 0) {
                if (user != null) {
                    String img_id = "";
                    try {
                        // Label id i + 1 maps back to index i. If the read fails, img_id stays
                        // empty and the entry is removed locally, as a local picture would be.
                        img_id = imageArray.getJSONObject(vId - 1)
                                .getString("image_id");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // A local picture is removed at once; a server image is removed from the local
                    // array and the grid only when DelImgHandler gets ret 0.
                    JSONArray remaining = removeJSONElement(imageArray, vId - 1);
                    if (img_id.equals("")) {
                        imageArray = remaining;
                        ivs.clear();
                        layout_company_partner.removeAllViews();
                        initImg(layout_company_partner, rels, ivs, tvs, imageArray);
                        return;
                    }

                    HashMap<String, Object> paramMap = new HashMap<String, Object>();
                    paramMap.put("userId", user.getUser_id());
                    paramMap.put("companyId", user.getCompany_id());
                    paramMap.put("token", user.getToken());
                    paramMap.put("imageId", img_id);
                    // remaining goes to the handler, so the grid stays as it is when the server
                    // answers with a nonzero ret or the request fails.
                    HttpUtil.post(mContext, ActionURL.DELIMG, paramMap, new DelImgHandler(remaining), "请稍候...");

                }
            }
        }
    }

    /**
     * 移除JSONArray里指定的一个元素
     *
     * @param pos 指定位置
     */
    public JSONArray removeJSONElement(JSONArray jsonArray, int pos) {
        // Copies every element except pos into a new array, shifting later ones down one place,
        // and only reads the input array. For [a, b, c] and pos 1: i=0 copies a and i=1 copies c,
        // giving [a, c]. A one-element array at pos 0, or an empty array, yields an empty array.
        JSONArray imgArr = new JSONArray();
        if (pos != 0 || jsonArray.length() != 1) {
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


    /**
     * Handles ImageUtil's picking steps. Results 5001 and 5002 both end by passing ImageUtil's
     * current URI to cropImageUri at 200 by 200, and 5003 adds that current URI to the grid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 5001:
                // On cancel, the file behind the current URI is deleted through ImageUtil if it
                // exists, and nothing is passed on.
                if (resultCode == Activity.RESULT_CANCELED) {
                    String imagesPath = UriUtil.getRealFilePath(mContext, ImageUtil.getCurrentUri());
                    File file = new File(imagesPath);
                    if (!file.exists()) {
                        break;
                    }
                    ImageUtil.deleteImageUri(this, ImageUtil.getCurrentUri());
                    break;
                }
                ImageUtil.cropImageUri(this, ImageUtil.getCurrentUri(), 200, 200);
                break;

            case 5002:
                if (resultCode != Activity.RESULT_CANCELED) {
                    // If data or its URI is missing, nothing happens. Otherwise the returned URI
                    // is first copied with copyImageUri, and it is ImageUtil's current URI that
                    // goes to cropImageUri.
                    Uri imageUri = data != null ? data.getData() : null;
                    if (imageUri != null) {
                        ImageUtil.copyImageUri(this, imageUri);
                        ImageUtil.cropImageUri(this, ImageUtil.getCurrentUri(), 200, 200);
                    }
                }
                break;

            case 5003:
                Uri imageUri = ImageUtil.getCurrentUri();
                if (resultCode != Activity.RESULT_CANCELED
                        && imageUri != null
                        ) {

                    // Appending at index length adds to the end; an empty array is used when
                    // GetImgHandler loaded none.
                    if (imageArray == null)
                        imageArray = new JSONArray();
                    int len = imageArray.length();
                    // The empty image_id marks the entry as local: initImg shows it by path,
                    // onClick drops it without a server call, and completeOnClick uploads it.
                    JSONObject imgjn = new JSONObject();
                    try {
                        imgjn.put("image_src", UriUtil.getRealFilePath(mContext, imageUri));
                        imgjn.put("image_id", "");
                        imageArray.put(len, imgjn);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ivs.clear();
                    layout_company_partner.removeAllViews();
                    initImg(layout_company_partner, rels, ivs, tvs, imageArray);

                }

                break;
        }
    }

    /**
     * 提交按钮
     */
    @OnClick(R.id.btn_company_partner)
    public void completeOnClick(View v) {
        // Collects only entries with an empty image_id, turning their paths into URIs, and skips
        // server entries. With no local entries, a toast asks for a picture instead of uploading.
        // A JSONException, such as from a missing image_id, is logged and nothing is uploaded.
        List<Uri> uriList = new ArrayList<Uri>();

        try {
            for (int i = 0; imageArray != null && i < imageArray.length(); i++) {
                JSONObject imageObj = imageArray.getJSONObject(i);

                if (imageObj.get("image_id").equals("")) {
                    Uri imgUri = UriUtil.getUriFromFilePath(imageObj.getString("image_src"));
                    uriList.add(imgUri);
                }
            }

            if (uriList != null && uriList.size() > 0) {
                uploadSendMsgToHandler(uriList);
            } else {
                showInfoToast("请添加图片再保存");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传图片
     */
    public void uploadSendMsgToHandler(List<Uri> uriList) {

        // Reads the user again and resolves each URI back to a file path, keeping only files that
        // still exist. The survivors are posted as multipart field imageSrc with imageType 5, even
        // if the list has become empty. Without a user, nothing is sent.
        User user = MyApplication.getInstance().getUser_2();

        if (user != null) {
            List<File> fileList = new ArrayList<File>();
            for (Uri uri : uriList) {
                String filePath = UriUtil.getRealFilePath(mContext, uri);
                File file = new File(filePath);
                if (file.exists())
                    fileList.add(file);
            }

            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("userId", user.getUser_id());
            paramMap.put("companyId", user.getCompany_id());
            paramMap.put("token", user.getToken());
            paramMap.put("imageType", IMG_TYPE);

            HttpUtil.post(mContext, ActionURL.MODIFYCOMPANY, "imageSrc", fileList, paramMap, new UploadFileHandler(), "上传中...");


        }
    }

    /**
     * 上传图片的异步回调
     */
    private class UploadFileHandler extends HttpResponseHandler {


        /**
         * On ret 0 the grid is cleared and initView refetches the list, so uploaded local entries
         * come back as server entries with ids. Any other ret is ignored without a message.
         */
        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);

            int ret = object.optInt("ret");
            String msg = object.optString("message");

            switch (ret) {
                case 0:

                    showSuccessToast(msg);
                    layout_company_partner.removeAllViews();
                    initView();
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
     * 删除图片的异步回调
     */
    private class DelImgHandler extends HttpResponseHandler {

        /**
         * The array removeJSONElement computed at click time. It replaces imageArray only after
         * the server confirms with ret 0.
         */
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
                    // Replaces whatever imageArray holds when the response arrives, so changes
                    // made after the click are overwritten.
                    imageArray = remaining;
                    ivs.clear();
                    layout_company_partner.removeAllViews();
                    initImg(layout_company_partner, rels, ivs, tvs, imageArray);

                    break;
            }

        }
    }

    /**
     * 获取图片详情的异步回调
     */
    private class GetImgHandler extends HttpResponseHandler {


        /**
         * A missing result leaves imageArray null, and initImg then shows only the "+" tile. The
         * layout is not cleared here, so a reload must clear it first, as UploadFileHandler does.
         */
        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);

            int ret = object.optInt("ret");

            switch (ret) {
                case 0:

                    imageArray = object.optJSONArray("result");
                    initImg(layout_company_partner, rels, ivs, tvs, imageArray);

                    break;
            }

        }

    }
}
