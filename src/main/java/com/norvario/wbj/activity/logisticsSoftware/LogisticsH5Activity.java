/*
 * Hosts one of several logistics web pages in a bridge-enabled WebView, picking the page and title
 * from the VIEW_ID extra, which holds the id of the tapped row. The URL is built from the
 * logged-in user and, when cached, the JzUser city. JS handlers let the page start a QR scan, show
 * or hide a loading dialog, show a toast and pick an image. Scan results come back through
 * onActivityResult and go to the page's functionInJs. Picked photos reach onPhotoSuccess, are
 * uploaded, and the server result is sent to onImageDisplay. Back walks the WebView history first,
 * then clears cookies, cache and history and closes.
 */
package com.norvario.wbj.activity.logisticsSoftware;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.JzUser;
import com.norvario.wbj.bean.User;
import com.norvario.wbj.utils.UriUtil;
import com.norvario.wbj.utils.http.HttpResponseHandler;
import com.norvario.wbj.utils.http.HttpUtil;
import com.norvario.wbj.utils.http.LoadingDialog;
import com.norvario.wbj.utils.image.PhotoUtil;
import com.norvario.wbj.utils.jsbridge.BridgeHandler;
import com.norvario.wbj.utils.jsbridge.BridgeWebView;
import com.norvario.wbj.utils.jsbridge.CallBackFunction;
import com.norvario.wbj.utils.jsbridge.DefaultHandler;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsH5Activity extends BaseActivity implements PhotoUtil.OnPhotoListener {

    public static final String VIEW_ID = "VIEW_ID";
    /**
     * Request code for the scanner activity; results with any other code are passed to PhotoUtil.
     */
    public final int REQUEST_CODE = 666;
    private BridgeWebView webView;
    private int viewId;
    private final String IMG_KEY = "image";
    private ImageView settingImg;
    private TextView titleTv;
    private String H5_URL;
    private LoadingDialog loadingDialog;
    private JzUser jzUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FEATURE_PROGRESS must be requested before setContentView; the chrome client below feeds
        // it the page load progress.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.load_h5_webview);
        setImmersiveBar();
        webView = (BridgeWebView) findViewById(R.id.webView);
        // Defaults to 0, which matches no case below, so H5_URL stays null and the title is left
        // unchanged.
        viewId = getIntent().getIntExtra(VIEW_ID, 0);
        titleTv = (TextView) findViewById(R.id.tv_title);
        settingImg = (ImageView) findViewById(R.id.img_setting);

        // Registers this activity as PhotoUtil's listener; its onPhotoSuccess starts the upload.
        PhotoUtil.setOnPhotoListener(this);

        jzUser = MyApplication.getInstance().getJzUser();

        // Each case is a row id from LogisticsManageActivity, which passes the tapped view's id as
        // VIEW_ID.
        switch (viewId) {
            case R.id.ll_order_search:
                titleTv.setText("运单查询");
                H5_URL = ActionURL.H5_ORDER_SEARCH;
                break;
            case R.id.ll_order_receive:
                titleTv.setText("运单签收");
                H5_URL = ActionURL.H5_ORDER_RECEIVE;
                break;
            case R.id.ll_order_manage:
                titleTv.setText("运单管理检索");
                H5_URL = ActionURL.H5_ORDER_MANAGE;
                break;
            case R.id.ll_singleCarProfit:
                titleTv.setText("单车利润");
                H5_URL = ActionURL.H5_SINGLE_CAR_PROFIT;
                break;
            case R.id.ll_wdcz:
                titleTv.setText("网点产值");
                H5_URL = ActionURL.H5_WDCZ;
                break;

        }
        final WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // JavaScript must be on for the page and for the bridge handlers registered in
        // loadHTMLData to work.
        webSettings.setJavaScriptEnabled(true);

        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent ev) {
                // Back while the page has history steps back in the WebView and consumes the key;
                // returning false otherwise lets the activity handle back.
                if (ev.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack(); // goBack()表示返回WebView的上一页面
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Window progress runs from 0 to 10000, so WebView's 0–100 percentage is scaled by
                // 100; for example, 45 becomes 4500.
                LogisticsH5Activity.this.setProgress(newProgress * 100);// 设置进度值
            }
        });

        loadHTMLData(webView);

    }

    /**
     * @param webView
     * @Description 加载H5页面并注册JS桥接方法
     */
    private void loadHTMLData(final BridgeWebView webView) {
        // With no logged-in user nothing is loaded and no bridge handler is registered.
        User user = MyApplication.getInstance().getUser_2();
        if (user != null) {
            // Role type 3 is sent to the page as isBoss=true; any other value is sent as false.
            boolean isBoss = user.getRole_type() == 3 ? true : false;

            String cityId = "";

            // The cityId parameter is added only when a JzUser is cached; otherwise it is left out
            // entirely.
            if (jzUser != null)
                cityId = "&cityId=" + jzUser.getCityID();

            // Example: with companyId 12, userId 34, mobile 555, role type 3 and city 7, the URL
            // becomes H5_URL?companyId=12&userId=34&mobile=555&isBoss=true&cityId=7.
            String url = H5_URL + "?companyId=" + user.getCompany_id() + "&userId=" + user.getUser_id() + "&mobile="
                    + user.getMobile() + "&isBoss=" + isBoss + cityId;
            webView.loadUrl(url);
            Log.e("H5", url);
            webView.requestFocus();
            webView.setDefaultHandler(new DefaultHandler());

            // 打开扫描二维码
            webView.registerHandler("zxingScan", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    // The scan result arrives later through onActivityResult with REQUEST_CODE;
                    // the callback below fires at once, before any scan is done, with a fixed
                    // reply string.
                    startActivityForResult(new Intent(LogisticsH5Activity.this, FullScannerActivity.class),
                            REQUEST_CODE);
                    function.onCallBack("submitFromWeb exe, response data 中文 from Java");
                }
            });

            // 显示加载loading
            webView.registerHandler("showLoading", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    showLoading();
                    function.onCallBack("submitFromWeb exe, response data 中文 from Java");
                }
            });

            // 隐藏加载loading
            webView.registerHandler("hideLoading", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    hideLoading();
                    function.onCallBack("submitFromWeb exe, response data 中文 from Java");
                }
            });

            // 显示信息
            webView.registerHandler("showToast", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    try {
                        // The page sends JSON and only its data field is shown; malformed JSON is
                        // logged with no toast, and the callback still runs.
                        showInfoToast(new JSONObject(data).optString("data"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    function.onCallBack("submitFromWeb exe, response data 中文 from Java");
                }
            });

            // 调用相册
            webView.registerHandler("selectImage", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    selectImage();
                    function.onCallBack("submitFromWeb exe, response data 中文 from Java");
                }
            });
        }

    }

    /**
     * Creates the dialog on first use and reuses it afterwards, so show and hide act on the same
     * instance.
     */
    private LoadingDialog loadingInstance() {
        if (loadingDialog == null) loadingDialog = new LoadingDialog(mContext);

        return loadingDialog;
    }

    /**
     * @Description 显示加载框
     */
    private void showLoading() {
        loadingInstance().show();
    }

    /**
     * @Description 隐藏加载框
     */
    private void hideLoading() {
        // Only a dialog that is showing gets dismissed; loadingInstance never returns null, so a
        // call here creates the dialog if it does not exist yet.
        if (loadingInstance() != null && loadingInstance().isShowing()) loadingInstance().dismiss();
    }

    /**
     * @Description 选择图片
     */
    private void selectImage() {
        PhotoUtil.showImagePickDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan with RESULT_OK goes to the page; a cancelled scan, like any other request code,
        // falls through to PhotoUtil.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            String content = data.getStringExtra("content");

            // The scanned text from the content extra is passed to the page's functionInJs, and
            // the page's reply is ignored.
            webView.callHandler("functionInJs", content, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        } else {
            PhotoUtil.onActivityResult(this, requestCode, resultCode, data);
        }

    }

    @Override
    public void finish() {
        // Removing all views from the decor view detaches the WebView from the window before the
        // activity finishes.
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
    }

    @Override
    public void onBack(View view) {
        // Like the key listener, this back handler steps back through page history before it
        // leaves.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Leaving clears session cookies, cache and history; CookieSyncManager.createInstance
            // must be called before getInstance.
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().removeSessionCookie();
            webView.clearCache(true);
            webView.clearHistory();
            finish();
        }
    }

    @Override
    public void onPhotoSuccess(Uri uri) {
        uploadSendMsgToHandler(uri);
    }

    /**
     * @param uri
     * @Description 上传签收图片
     */
    public void uploadSendMsgToHandler(Uri uri) {
        // The upload happens only if a user is logged in and the resolved file exists; otherwise
        // the picked image is dropped silently.
        User user = MyApplication.getInstance().getUser_2();

        if (user != null) {
            final String fileStr = UriUtil.getRealFilePath(mContext, uri);
            final File file = new File(fileStr);
            if (file.exists()) {
                HashMap<String, String> paramMap = new HashMap<>();
                paramMap.put("companyId", user.getCompany_id());
                paramMap.put("token", user.getToken());
                // Posts the file under the image key along with companyId and token. On ret 0 the
                // server's result field goes to the page's onImageDisplay; any other ret shows
                // nothing.
                HttpUtil.post(mContext, ActionURL.WAYBILL_SIGN_UPLOAD, IMG_KEY, file, paramMap,
                        new HttpResponseHandler() {

                            @Override
                            public void onSuccess(String content) throws Exception {
                                JSONObject object = new JSONObject(content);
                                int ret = object.optInt("ret");
                                String msg = object.optString("message");
                                switch (ret) {
                                    case 0:
                                        showSuccessToast(msg);
                                        webView.callHandler("onImageDisplay", object.optString("result"),
                                                new CallBackFunction() {
                                                    @Override
                                                    public void onCallBack(String data) {
                                                    }
                                                });
                                        break;

                                    default:
                                        break;
                                }

                            }
                        }, "上传中...");
            }
        }
    }

}
