/*
 * Shows the current user's company QR code and lets the user share it or save it to the device. On
 * creation it posts the company id to the server; when the reply's ret is 0 it builds the image
 * URL, stores it in mQrcode_src and loads it into the image view with Picasso. Both buttons read
 * that one field, and the request is asynchronous. Until the reply arrives the field is null, so
 * download does nothing and sharing opens without an image.
 */
package com.norvario.wbj.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.Toasty;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 小程序
 */
public class MiniProActivity extends BaseActivity {
    @ViewInject(R.id.btn_share)
    private Button mButton;
    @ViewInject(R.id.iv)
    private ImageView mImageView;
    @ViewInject(R.id.btn_download)
    private Button mBtnDownload;

    /**
     * Absolute QR image URL. It stays null until getImage gets a reply with ret 0, and it is read
     * by both downloadImage and showShare.
     */
    private String mQrcode_src;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_pro);
        ViewUtils.inject(this);
        setImmersiveBar();
        getImage();
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();
            }
        });

        mBtnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadImage();
            }
        });
    }

    private void downloadImage() {
        if (mQrcode_src != null) {
            // The file goes to the external storage root and is named after the current time in
            // milliseconds, so each download gets a new name unless two start in the same
            // millisecond.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";

            HttpUtils utils = new HttpUtils();
            // xUtils writes the response body to path and then calls one of the callbacks below,
            // which only show a toast.
            utils.download(mQrcode_src, path, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {

                    Toast.makeText(MiniProActivity.this, "保存成功", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFailure(HttpException error, String msg) {

                    Toasty.error(MiniProActivity.this, "下载失败", Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    /**
     * 获取二维码
     */
    private void getImage() {
      // With no logged-in user no request is sent, so the image stays blank and both buttons act
      // as if no QR code exists.
      User user=  MyApplication.getInstance().getUser_2();
      if (user!=null){
          HashMap<String, String> data = new HashMap<>();
          data.put("companyId", user.getCompany_id());
          HttpUtil.post(this, ActionURL.GET_COMPANY_QR_CODE_URL, data, new HttpResponseHandler() {
              @Override
              public void onSuccess(String content) throws Exception {
                  JSONObject object = new JSONObject(content);
                  // optInt returns 0 when "ret" is absent, so such a reply takes the success
                  // branch.
                  int ret = object.optInt("ret");

                  switch (ret) {
                      case 0:
                          Gson gson = new Gson();

                          // "result" is itself parsed as a JSON object. getString throws if
                          // qrcode_src is missing, which escapes onSuccess through its throws
                          // clause. The value is appended to ActionURL.URL to form the full
                          // address.
                          JSONObject jsonObject = new JSONObject(object.optString("result"));
                          mQrcode_src = ActionURL.URL + jsonObject.getString("qrcode_src");
                          Picasso.with(MiniProActivity.this)
                                  .load(mQrcode_src)
                                  .into(mImageView);
                          break;
                      default:
                          break;
                  }

              }
          });
      }

    }


    private void showShare() {

        // ShareSDK is initialised on every share click, just before the OnekeyShare dialog is
        // built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 分享网络图片
        if (mQrcode_src != null) {
            // When the QR request has not succeeded, the share dialog is shown with no image.
            oks.setImageUrl(mQrcode_src);
        }

        // 启动分享GUI
        oks.show(MiniProActivity.this);
    }
}
