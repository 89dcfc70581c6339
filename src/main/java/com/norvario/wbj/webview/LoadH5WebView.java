/*
 * Activity that shows the current company's web link in a WebView, titled with the company name,
 * and keeps all link navigation inside it. Both the hardware back key and the title-bar back step
 * back through the page history before closing the screen. The WebView is destroyed together with
 * the activity.
 */
package com.norvario.wbj.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norvario.wbj.BaseActivity;
import com.norvario.wbj.R;
import com.norvario.wbj.app.MyApplication;
import com.norvario.wbj.bean.Company;
import com.norvario.wbj.utils.CommonUtil;

/**
 * H5容器：预览本公司的网页（公司的qr_link）
 */
public class LoadH5WebView extends BaseActivity {

	private WebView webView;
	private TextView titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_h5_webview);
		setImmersiveBar();
		webView = (WebView) findViewById(R.id.webView);
		titleTv = (TextView) findViewById(R.id.tv_title);

		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		// 页面内的链接仍在本容器中打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps link taps in this WebView instead
				// of handing them to another app.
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

		// Without a company or a link, nothing is loaded and the title falls back to the app name.
		// With a link but no company name, the app name is also used as the title.
		Company company = MyApplication.getInstance().getCompany();
		if (company != null && !TextUtils.isEmpty(company.getQr_link())) {
			titleTv.setText(TextUtils.isEmpty(company.getName()) ? getString(R.string.app_name)
					: company.getName());
			webView.loadUrl(CommonUtil.handleWebLink(company.getQr_link()));
		} else {
			titleTv.setText(R.string.app_name);
		}
	}

	/** 标题栏返回：网页能后退时先后退，否则关闭 */
	@Override
	public void onBack(View view) {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBack(view);
		}
	}

	@Override
	protected void onDestroy() {
		// Destroying the WebView before calling super releases it once the activity ends.
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
