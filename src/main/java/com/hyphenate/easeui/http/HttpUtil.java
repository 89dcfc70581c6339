/*
 * Wraps the xUtils HTTP client so callers can issue GET, POST or multipart upload requests with a
 * plain map of parameters and get results through HttpResponseHandler. Every public method funnels
 * into request or uploadFile, which build RequestParams and pass a fresh MyHttpResponseHandler to
 * client.send. That inner callback can show a loading dialog while the call runs and checks the
 * JSON ret field of the reply. It then either forwards the raw body, shows the server's message as
 * a toast, or reports a failure.
 */
package com.hyphenate.easeui.http;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtil {

	public static HttpHandler<String> post(Context context, String url, Map<String, ?> params, final HttpResponseHandler httpHandler) {
		return post(context, url, params, httpHandler, null);
	}

	/**
	 * A non-null hintText shows a loading dialog for the duration of the call; null shows none.
	 */
	public static HttpHandler<String> post(Context context, String url, Map<String, ?> params, final HttpResponseHandler httpHandler, String hintText) {
		return request(context, HttpRequest.HttpMethod.POST, url, params, httpHandler, hintText);
	}

	public static HttpHandler<String> get(Context context, String url, final HttpResponseHandler httpHandler) {
		return get(context, url, null, httpHandler, null);
	}

	public static HttpHandler<String> get(Context context, String url, Map<String, ?> params, final HttpResponseHandler httpHandler) {
		return get(context, url, params, httpHandler, null);
	}

	public static HttpHandler<String> get(Context context, String url, Map<String, ?> params, final HttpResponseHandler httpHandler, String hintText) {
		return request(context, HttpRequest.HttpMethod.GET, url, params, httpHandler, hintText);
	}

	/**
	 * Sends asynchronously and returns the xUtils handle. Entries with null values are dropped.
	 * device=android is added only when params has at least one entry, even if every value in it
	 * is null.
	 */
	private static HttpHandler<String> request(Context context, HttpRequest.HttpMethod method, String url, Map<String, ?> params, final HttpResponseHandler httpHandler, String hintText) {
		HttpUtils client = new HttpUtils();
		// Turns off the shared static response cache for this HTTP method, so repeated requests
		// reach the server.
		HttpUtils.sHttpCache.setEnabled(method, false);

		HttpHandler<String> handler;
		// testUrl only builds a readable copy of the query for the log and is never sent. For
		// example, {id=5} logs the url followed by ?id=5&device=android.
		String testUrl = url + "?";
		if (params == null || params.size() == 0) {
			handler = client.send(method, url, new MyHttpResponseHandler(context, hintText, httpHandler));
		} else {
			RequestParams requestParms = new RequestParams();
			for (String key : params.keySet()) {
				Object val = params.get(key);
				if (val != null) {
					String value = val.toString();
					requestParms.addQueryStringParameter(key, value);
					testUrl = testUrl + key + "=" + value + "&";
				}
			}
			requestParms.addQueryStringParameter("device", "android");
			testUrl = testUrl + "device=android";
			Log.e("mytag", testUrl);
			handler = client.send(method, url, requestParms, new MyHttpResponseHandler(context, hintText, httpHandler));
		}
		return handler;
	}

	public static HttpHandler<String> post(Context context, String url, File file, String fileName, Map<String, ?> params, final HttpResponseHandler httpHandler, String hintText) {
		return uploadFile(context, HttpRequest.HttpMethod.POST, file, fileName, url, params, httpHandler, hintText);
	}

	/**
	 * Sends params as query parameters and the file as a multipart part named fileName. The file
	 * is attached only in the non-empty params branch; with null or empty params the request
	 * carries neither params nor file.
	 */
	private static HttpHandler<String> uploadFile(Context context, HttpRequest.HttpMethod method, File file, String fileName, String url, Map<String, ?> params, final HttpResponseHandler httpHandler,
			String hintText) {
		HttpUtils client = new HttpUtils();
		HttpUtils.sHttpCache.setEnabled(method, false);
		HttpHandler<String> handler;
		if (params == null || params.size() == 0) {
			handler = client.send(method, url, new MyHttpResponseHandler(context, hintText, httpHandler));
		} else {
			RequestParams requestParms = new RequestParams();
			for (String key : params.keySet()) {
				Object val = params.get(key);
				if (val != null) {
					String value = val.toString();
					requestParms.addQueryStringParameter(key, value);
				}
			}
			if (file != null) {
				MultipartEntity multipartEntity = new MultipartEntity();
				multipartEntity.addPart(fileName, new FileBody(file));
				requestParms.setBodyEntity(multipartEntity);
			}
			handler = client.send(method, url, requestParms, new MyHttpResponseHandler(context, hintText, httpHandler));
		}
		return handler;
	}

	/**
	 * Returns true when the message names UnknownHostException or SocketTimeoutException. These
	 * are the same two substrings for which MyHttpResponseHandler.onFailure shows its own toast.
	 */
	public static boolean hasShowErrorToast(Throwable e) {
		String exceptionName = e.getMessage();
		return exceptionName != null && (exceptionName.contains("UnknownHostException") || exceptionName.contains("SocketTimeoutException"));
	}

	/**
	 * Adapts xUtils callbacks to HttpResponseHandler. There is one instance per request, and it
	 * owns the optional loading dialog, which both outcome paths dismiss first.
	 */
	private static class MyHttpResponseHandler extends RequestCallBack<String> {
		HttpResponseHandler httpHandler;
		private Context context;
		Dialog hintDialog;

		public MyHttpResponseHandler(Context context, String hintText, HttpResponseHandler httpHandler) {
			this.context = context;
			this.httpHandler = httpHandler;
			// The dialog is shown at construction, before client.send starts the request.
			if (hintText != null) {
				hintDialog = new LoadingDialog(context, hintText);
				hintDialog.show();
			}
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			if (hintDialog != null) {
				hintDialog.dismiss();
			}
			String result = responseInfo.result;
			// An empty body, or the literal text null, is reported as a failure instead of being
			// parsed.
			if (TextUtils.isEmpty(result)||result.equals("null")) {
				httpHandler.onFailure(new Exception("response content is null"));
				return;
			}

			try {
				JSONObject jsonObject = new JSONObject(result);
				// optInt yields 0 when ret is missing or not numeric, so such a reply counts as
				// success. Any other code only shows message as a toast, and neither caller
				// callback runs.
				int resultCode = jsonObject.optInt(Common.STATUS);
				String message = jsonObject.optString(Common.MSG);
				if (resultCode == 0) {
					// The caller receives the raw body string, not the parsed object. An exception
					// it throws falls into the catch below.
					httpHandler.onSuccess(result);
				} else {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// Both JSON parse errors and exceptions from the caller's onSuccess end here as
				// failures.
				httpHandler.onFailure(e);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			String str=null;
			// Only unknown-host and timeout errors get a user-facing toast (check your network, or
			// try again later). Other errors are just logged and forwarded.
			if (msg != null && msg.contains("UnknownHostException")) {
				str = "请检查您的网络是否正常";
			} else if (msg != null && msg.contains("SocketTimeoutException")) {
				str ="网络连接超时，请稍后再试";
			}
			if (str != null) {
				Toast.makeText(context, str, Toast.LENGTH_LONG).show();
			}
			if (hintDialog != null) {
				hintDialog.dismiss();
			}
			Log.e("tag","msg:"+msg);
			// The caller's onFailure runs after the toast and the dialog dismissal, on every
			// transport failure.
			httpHandler.onFailure(error);
		}
	}
}
