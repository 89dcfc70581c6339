/*
 * Sends GET and POST requests through xUtils HttpUtils and hands the string response to a caller's
 * HttpResponseHandler, optionally showing a loading dialog while the request runs. The public get
 * and post overloads fill in missing arguments with null and delegate to request, or to uploadFile
 * for the file overload. Each request builds its own client with caching off and adds the map
 * entries as query-string parameters. MyHttpResponseHandler then dismisses the dialog, checks the
 * JSON "ret" field and either reports to the caller or shows a toast.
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HttpUtilFile {

	/**
	 * No loading dialog is shown, because hintContent is passed as null.
	 */
	public static HttpHandler<String> post(Context context,String url,Map<String,?> requestMap,HttpResponseHandler handler){
		return post(context,url, requestMap, handler, null);
	}
	/**
	 * @param hintContent 加载提示dialog中显示的内容，null为不显示
	 */
	public static HttpHandler<String> post(Context context,String url,Map<String,?> requestMap,HttpResponseHandler handler,String hintContent){
		HttpHandler<String> httpHandler = request(context, HttpMethod.POST, url, requestMap, handler, hintContent);
		return httpHandler;
	}

	/**
	 * Passes a null map, so request sends the URL exactly as given.
	 */
	public static HttpHandler<String>get(Context context,String url,HttpResponseHandler handler){
		return get(context, url, null,handler, null);
	}
	public static HttpHandler<String> get(Context context,String url,Map<String,?> requestMap,HttpResponseHandler handler){
		return get(context, url, requestMap, handler, null);
	}
	/**
	 * @param hintContent 加载提示dialog中显示的内容，null为不显示
	 */
	public static HttpHandler<String> get(Context context,String url,Map<String,?> requestMap,HttpResponseHandler handler,String hintContent){
		HttpHandler<String> httpHandler = request(context, HttpMethod.GET, url, requestMap, handler, hintContent);
		return httpHandler;
	}
	/**
	 * 请求网络
	 */
	private static HttpHandler<String>request(Context context,HttpMethod method,String url,Map<String,?> requestMap,HttpResponseHandler handler,String hintContent){
		// A fresh client is created for every call, and the cache is turned off for this method so
		// that a repeated request is not answered from a stored body.
		HttpUtils client = new HttpUtils();
		client.sHttpCache.setEnabled(method, false);
		HttpHandler<String> httpHandler;
		// url$ is only a readable copy of the full URL for the log; the request itself is sent
		// with url and params.
		String url$ = url+"?";
		// With no parameters, the request is sent as is, without the device parameter.
		if (requestMap==null||requestMap.size()==0) {
			httpHandler = client.send(method, url, new MyHttpResponseHandler(context,hintContent,handler));
		}else {
			RequestParams params = new RequestParams();
			Set<String> keySet = requestMap.keySet();
			for (Iterator<String> iterator = keySet.iterator(); iterator
					.hasNext();) {
				String key = iterator.next();
				Object obj = requestMap.get(key);
				// Null values are skipped, so {a=1, b=null} sends only a=1.
				if(obj!=null){
					params.addQueryStringParameter(key, obj.toString());
					url$=url$+key+"="+obj.toString()+"&";
				}
			}
			// Every request that has at least one parameter also carries device=android; for
			// example, {page=2} logs url?page=2&device=android.
			params.addQueryStringParameter("device", "android");
			url$=url$+"device=android";
			Log.e("mytag", url$);
			httpHandler = client.send(method, url, params,new MyHttpResponseHandler(context,hintContent,handler));
		}
		return httpHandler;
	}
	private static class MyHttpResponseHandler extends RequestCallBack<String>{
			HttpResponseHandler handler;
			private Context context;
			Dialog hintDialog;
			/**
			 * The dialog is shown here, before the request is sent, and both callbacks below
			 * dismiss it.
			 */
			public MyHttpResponseHandler(Context context,String hintContent,HttpResponseHandler handler){
				this.context = context;
				this.handler = handler;
				if (hintContent!=null) {
					hintDialog = new LoadingDialog(context,hintContent);
					hintDialog.show();
				}
			}
			
			/**
			 * An empty body or the literal text "null" counts as failure. Otherwise the body is
			 * parsed as a JSON object. If "ret" is "OK", the raw string goes to handler.onSuccess;
			 * any other "ret" shows "message" as a short toast, and the handler gets no callback.
			 * Parse errors, and exceptions thrown by handler.onSuccess, go to handler.onFailure.
			 */
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (hintDialog!=null) {
					hintDialog.dismiss();
				}
				String content = responseInfo.result;
				if(TextUtils.isEmpty(content)||content.equals("null")){
					handler.onFailure(new Exception("response content is null"));
				}else {
				    try {
						JSONObject responseObj = new JSONObject(content);
						String status = responseObj.optString("ret");
						String message = responseObj.optString("message");
						if(status.equals("OK")){
							handler.onSuccess(content);
						}else {
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						handler.onFailure(e);
					}
				}
			}
			/**
			 * Unknown-host and timeout errors, recognised by their class names in msg, get a long
			 * toast for the user. The handler is told of every failure either way.
			 */
			@Override
			public void onFailure(HttpException error, String msg) {
				String ret = null;
				if (msg.contains("UnknownHostException")) {
					ret="请检查您的网络是否正常";
				}else if(msg.contains("SocketTimeoutException")){
					ret="网络连接超时，请稍后再试";
				}
				if (ret!=null) {
					Toast.makeText(context, ret, Toast.LENGTH_LONG).show();
				}
				if (hintDialog!=null) {
					hintDialog.dismiss();
				}
				Log.e("tag", "msg:"+msg);
				handler.onFailure(error);
			}
	}
	/**
	 * Returns true for the same two message texts that onFailure already turns into toasts, so
	 * callers can avoid showing a second error. A null message gives false.
	 */
	public static boolean hasShowErrorToast(Throwable error){  
		boolean has = false;
        String errMessage = error.getMessage();  
        if(errMessage != null && (errMessage.contains("UnknownHostException") || errMessage.contains("SocketTimeoutException"))) {  
            has = true;  
        }  
        return has;  
  }  

	//*****************************************上传文件***************************************
	/**
	 * @param hintContent 加载提示dialog中显示的内容，null为不显示
	 */
	public static HttpHandler<String> post(Context context,String url,File file,String fileName,Map<String,?> requestMap,HttpResponseHandler handler,String hintContent){
		HttpHandler<String> httpHandler = uploadFile(context, HttpMethod.POST,file,fileName, url, requestMap, handler, hintContent);
		return httpHandler;
	}
	private static HttpHandler<String>uploadFile(Context context,HttpMethod method,File file,String fileName,String url,Map<String,?> requestMap,HttpResponseHandler handler,String hintContent){
		HttpUtils client = new HttpUtils();
		client.sHttpCache.setEnabled(method, false);
		HttpHandler<String> httpHandler;
		if (requestMap==null||requestMap.size()==0) {
			httpHandler = client.send(method, url, new MyHttpResponseHandler(context,hintContent,handler));
		}else {
			RequestParams params = new RequestParams();
			Set<String> keySet = requestMap.keySet();
			for (Iterator<String> iterator = keySet.iterator(); iterator
					.hasNext();) {
				String key = iterator.next();
				Object obj = requestMap.get(key);
				if(obj!=null){
					params.addQueryStringParameter(key, obj.toString());
				}
			}
			// The file goes into the request body as a multipart part keyed by fileName, while the
			// other values stay in the query string.
			MultipartEntity multiEntity = new MultipartEntity();
			FileBody fileBody = new FileBody(file);
			multiEntity.addPart(fileName, fileBody);
			params.setBodyEntity(multiEntity);
			httpHandler = client.send(method, url, params,new MyHttpResponseHandler(context,hintContent,handler));
		}
		return httpHandler;
	}
}
