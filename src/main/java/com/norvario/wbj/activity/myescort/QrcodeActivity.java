/*
 * Shows and replaces a single company image of imageType 3 in qrcode_img. Each resume fetches the
 * stored image; GetImgHandler keeps its id in imgId, caches its full URL in MyApplication and
 * displays it. The modify button starts PhotoUtil's flow, whose results are forwarded from
 * onActivityResult and reach onPhotoSuccess, which uploads the file. After a successful upload the
 * local picture is shown at once and the image data is fetched again.
 */
package com.norvario.wbj.activity.myescort;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.UriUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.utils.image.PhotoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QrcodeActivity extends BaseActivity implements PhotoUtil.OnPhotoListener {

    @ViewInject(R.id.qrcode_img)
    private ImageView qrcode_img;

    /**
     * Set before the upload so UploadFileHandler can show the new picture without waiting for the
     * reload.
     */
    private Uri qrcodeUri;
    /**
     * Read in onResume. The refetch after an upload uses this field, not the user read inside
     * uploadSendMsgToHandler.
     */
    private User user;
    private BitmapUtils bitmapUtils;
    /**
     * Id of the image already on the server, set by GetImgHandler. Until it is set, uploads go out
     * without imageId.
     */
    private String imgId;
    private final String IMG_TYPE = "3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_qrcode);
        ViewUtils.inject(this);
        setImmersiveBar();

        bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.configDiskCacheEnabled(true);
        bitmapUtils.configMemoryCacheEnabled(false);
        // Registers this activity so PhotoUtil can report a finished photo through onPhotoSuccess.
        PhotoUtil.setOnPhotoListener(this);
    }

    /**
     * Fetches on every resume, so returning to this screen reloads the image.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
     * 修改二维码
     */
    @OnClick(R.id.modify_qrcode)
    public void modifyQrcode(View v) {
        PhotoUtil.pickPhoto(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to PhotoUtil without checking the request code here.
        PhotoUtil.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onPhotoSuccess(Uri uri) {
        uploadSendMsgToHandler(uri);
    }

    public void uploadSendMsgToHandler(Uri imageUri) {

        // A null URI is ignored. Otherwise one file, taken from the URI's real path, is uploaded
        // with an empty progress message.
        if (imageUri != null) {
            User user = MyApplication.getInstance().getUser_2();
            qrcodeUri = imageUri;
            if (user != null) {

                String filePath = UriUtil.getRealFilePath(mContext, imageUri);

                HashMap<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("userId", user.getUser_id());
                paramMap.put("companyId", user.getCompany_id());
                paramMap.put("token", user.getToken());
                paramMap.put("imageType", IMG_TYPE);

                // Added only once GetImgHandler has read the id of an existing image.
                if(imgId != null){
                    paramMap.put("imageId", imgId);
                }

                File file = new File(filePath);
                List<File> files = new ArrayList<File>();
                files.add(file);
                HttpUtil.post(mContext, ActionURL.MODIFYCOMPANY, "imageSrc", files, paramMap, new UploadFileHandler(), "");


            }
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

                    // Shows the local picture at once, then refetches without a progress message
                    // so that imgId and the cached URL follow the upload. A nonzero ret shows
                    // nothing.
                    if (qrcodeUri != null) {
                        qrcode_img.setImageURI(qrcodeUri);
                    }
                    showSuccessToast(msg);

                    if (user != null) {

                        HashMap<String, Object> paramMap = new HashMap<String, Object>();
                        paramMap.put("userId", user.getUser_id());
                        paramMap.put("companyId", user.getCompany_id());
                        paramMap.put("token", user.getToken());
                        paramMap.put("imageType", IMG_TYPE);

                        HttpUtil.post(mContext, ActionURL.DETAILIMG, paramMap, new GetImgHandler());
                    }
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            super.onFailure(error);
            showErrorToast("网络异常");
        }
    }

    private class GetImgHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);

            int ret = object.optInt("ret");

            switch (ret) {
                case 0:
                    JSONArray qrcodeArray = object.optJSONArray("result");
                    String qrUrl = "";
                    // Only the first element is used. With a missing or empty result, qrUrl stays
                    // "" and imgId keeps its previous value, and that empty URL is still cached
                    // and passed to display.
                    if (qrcodeArray != null && !"[]".equals(qrcodeArray.toString())) {
                        String url = qrcodeArray.getJSONObject(0).getString("image_src");
                        imgId = qrcodeArray.getJSONObject(0).getString("image_id");

                        qrUrl = ActionURL.URL + url;

                    }
                    MyApplication.getInstance().setQrcode(qrUrl);
                    bitmapUtils.display(qrcode_img, qrUrl);

                    break;
            }

        }

    }
}
