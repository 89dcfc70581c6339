/*
 * Shows a web page listing the company's dart cars for the logged-in user and keeps all navigation
 * inside one WebView. A back press, from either the hardware key or the title-bar button, steps
 * back through the page history before it closes the screen.
 */
package com.norvario.wbj.activity.dartCar;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.ActionURL;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.User;

/**
 * 镖车：首页“镖车”模块，加载本公司的镖车列表网页（H5）
 */
public class DartCarListActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dartcar_list_webview);
		setImmersiveBar();
		webView = (WebView) findViewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		// 页面内的链接（镖车详情等）仍在本页打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps it from opening in an outside
				// browser.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 返回键先后退网页，没有可后退的页面时关闭
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
					webView.goBack();
					return true;
				}
				return false;
			}
		});

		loadDartCarList();
	}

	/**
	 * 带上登录用户的公司、用户和令牌加载镖车列表；未登录时不加载
	 */
	private void loadDartCarList() {
		User user = MyApplication.getInstance().getUser_2();
		if (user != null) {
			// Uri.Builder percent-encodes each value, so ids or tokens with special characters
			// stay intact in the query string.
			String url = Uri.parse(ActionURL.H5_DART_CAR_LIST).buildUpon()
					.appendQueryParameter("companyId", user.getCompany_id())
					.appendQueryParameter("userId", user.getUser_id())
					.appendQueryParameter("token", user.getToken())
					.build().toString();
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBack(View view) {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView's resources are released explicitly; the field is null only if onCreate
		// never reached findViewById.
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
