/*
 * Sends asynchronous HTTP requests through xUtils and routes each result to an
 * HttpResponseHandler. Every public get and post overload delegates to one of three private
 * builders. request puts map entries in the query string, requestBodyParam puts them in the form
 * body, and uploadFile sends them as body fields alongside files. Each builder disables the shared
 * static cache for its method, wraps the caller's handler in MyHttpResponseHandler, and logs a
 * readable URL built separately from the real request.
 */
package com.norvario.wbj.utils.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.norvario.wbj.utils.MD5Util;
import com.norvario.wbj.utils.MyLog;
import com.norvario.wbj.utils.Toasty;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;

/**
 * 与服务器交互的http工具类
 */
public class HttpUtil {

    /**
     * A post without hint text, so no loading dialog is shown.
     */
    public static HttpHandler<String> post(Context context, String url,
                                           HashMap<String, ?> requestMap, HttpResponseHandler handler) {
        return post(context, url, requestMap, handler, null);
    }

    /**
     * Sends the map as form body fields instead of query parameters, and shows no loading dialog.
     */
    public static HttpHandler<String> postBodyParam(Context context, String url,
                                           HashMap<String, ?> requestMap, HttpResponseHandler handler) {
        return requestBodyParam(context, HttpRequest.HttpMethod.POST, url, requestMap, handler, null);
    }

    /**
     * Any non-null hintContent shows the loading dialog. Only its nullness is checked, and the
     * text itself is not passed to the dialog.
     */
    public static HttpHandler<String> post(Context context, String url,
                                           HashMap<String, ?> requestMap, HttpResponseHandler handler, String hintContent) {
        HttpHandler<String> httpHandler = request(context, HttpRequest.HttpMethod.POST, url, requestMap, handler, hintContent);
        return httpHandler;
    }

    /**
     * http get
     *
     * @param context
     * @param url
     * @param handler
     * @return
     */
    public static HttpHandler<String> get(Context context, String url, HttpResponseHandler handler) {
        // A GET with no parameters and no dialog, sent to url exactly as given.
        return get(context, url, null, handler, null);
    }

    public static HttpHandler<String> get(Context context, String url,
                                          HashMap<String, ?> requestMap, HttpResponseHandler handler) {
        return get(context, url, requestMap, handler, null);
    }

    public static HttpHandler<String> get(Context context, String url, HashMap<String, ?> requestMap,
                                          HttpResponseHandler handler, String hintContent) {
        HttpHandler<String> httpHandler = request(context, HttpRequest.HttpMethod.GET, url, requestMap, handler, hintContent);
        return httpHandler;
    }

    /**
     * http请求
     *
     * @param context
     * @param method
     * @param requestMap
     * @param handler
     * @param hintContent
     * @return
     */
    private static HttpHandler<String> request(Context context, HttpRequest.HttpMethod method,
                                               String url, HashMap<String, ?> requestMap, HttpResponseHandler handler, String hintContent) {
        HttpUtils client = new HttpUtils();
        // sHttpCache is static, so this disables caching for the method across every HttpUtils
        // client, not only this one.
        HttpUtils.sHttpCache.setEnabled(method, false);// 该请求方式不使用缓存
        // urlCopy is used only for the log line. The request itself goes to url, with the
        // parameters carried in params.
        String urlCopy = url + "?";
        RequestParams params = new RequestParams();
        if (requestMap != null && requestMap.size() != 0) {
            Set<String> keySet = requestMap.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = requestMap.get(key);
                // Null values are skipped entirely. HashMap iteration order is unspecified, so the
                // parameter order can vary between calls.
                if (value != null) {
                    params.addQueryStringParameter(key, value.toString());
                    urlCopy = urlCopy + key + "=" + value.toString() + "&";
                }
            }
            // Drops the trailing separator. A map {a=1, b=null} logs url?a=1, and a map holding
            // only nulls logs the bare url. A null or empty map skips this block, so the logged
            // URL keeps its trailing question mark.
            urlCopy = urlCopy.substring(0, urlCopy.length() - 1);
        }
        HttpHandler<String> httpHandler = null;
        List<NameValuePair> queryStringParams = params.getQueryStringParams();
        // Decided by the collected parameters, not by the map, so a map whose values are all null
        // is sent with no parameters.
        if (queryStringParams != null && queryStringParams.size() != 0) {
            httpHandler = client.send(method, url, params, new MyHttpResponseHandler(context, hintContent, handler));
        } else {
            httpHandler = client.send(method, url, new MyHttpResponseHandler(context, hintContent, handler));
        }
        MyLog.e("url:" + urlCopy);
        return httpHandler;
    }


    /**
     * http请求 request body
     *
     * @param context
     * @param method
     * @param requestMap
     * @param handler
     * @param hintContent
     * @return
     */
    private static HttpHandler<String> requestBodyParam(Context context, HttpRequest.HttpMethod method,
                                               String url, HashMap<String, ?> requestMap, HttpResponseHandler handler, String hintContent) {
        // Follows the same flow as request, except that entries go into the form body. The trim of
        // the last character also runs for an empty map, so the logged URL never ends in a
        // question mark.
        HttpUtils client = new HttpUtils();
        HttpUtils.sHttpCache.setEnabled(method, false);// 该请求方式不使用缓存
        String urlCopy = url + "?";
        RequestParams params = new RequestParams();
        if (requestMap != null && requestMap.size() != 0) {
            Set<String> keySet = requestMap.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = requestMap.get(key);
                if (value != null) {
                    params.addBodyParameter(key, value.toString());
                    urlCopy = urlCopy + key + "=" + value.toString() + "&";
                }
            }
        }
        urlCopy = urlCopy.substring(0, urlCopy.length() - 1);
        HttpHandler<String> httpHandler = null;
        // This branch tests the map instead of the collected parameters, so a map of only null
        // values still sends an empty params object.
        if (requestMap != null && requestMap.size() != 0) {
            httpHandler = client.send(method, url, params, new MyHttpResponseHandler(context, hintContent, handler));
        } else {
            httpHandler = client.send(method, url, new MyHttpResponseHandler(context, hintContent, handler));
        }
        Log.e("TAG","url:"+urlCopy);
        return httpHandler;
    }
    /**
     * 验证所需参数
     * @return
     */
    private static String addTimeParams(RequestParams params,String urlCopy) {
        // Adds two query parameters: wswst, a day stamp in yyyyMMdd form, and slsld, an MD5 digest
        // of that stamp joined with a fixed suffix. Both are appended to the log URL, which is
        // returned with a trailing ampersand. The digest changes once per calendar day of the
        // device clock.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMdd");
        String wswst=simpleDateFormat.format(new Date());
        String slsld= MD5Util.getMD5(wswst+"SALT_PLACEHOLDER");
        params.addQueryStringParameter("wswst", wswst);
        params.addQueryStringParameter("slsld", slsld);
        urlCopy=urlCopy+"wswst="+wswst+"&";
        urlCopy=urlCopy+"slsld="+slsld+"&";
        return urlCopy;

    }


    /**
     * 带图片上传的http请求
     *
     * @param context
     * @param url
     * @param fileKey
     * @param file
     * @param requestMap
     * @param handler
     * @param hintContent
     * @return
     */
    public static HttpHandler<String> post(Context context, String url, String fileKey, File file,
                                           HashMap<String, ?> requestMap, HttpResponseHandler handler, String hintContent) {
        // Single-file upload. uploadFile wraps the file in a one-element list before sending.
        HttpHandler<String> httpHandler = uploadFile(context, HttpRequest.HttpMethod.POST, fileKey, file, url, requestMap, handler, hintContent);
        return httpHandler;
    }

    /**
     * 带图片上传的http请求(上传一张)
     *
     * @param context
     * @param method
     * @param fileKey
     * @param file
     * @param url
     * @param requestMap
     * @param handler
     * @param hintContent
     * @return
     */
    private static HttpHandler<String> uploadFile(Context context, HttpRequest.HttpMethod method, String fileKey, File file,
                                                  String url, HashMap<String, ?> requestMap, HttpResponseHandler handler, String hintContent) {

        List<File> files = new ArrayList<>();
        files.add(file);
        return uploadFile(context, method, fileKey, files, url, requestMap, handler, hintContent);
    }
    /**
     * 带图片上传的http请求（上传多张）
     *
     * @param context
     * @param url
     * @param fileKey
     * @param files
     * @param requestMap
     * @param handler
     * @param hintContent
     * @return
     */
    public static HttpHandler<String> post(Context context, String url, String fileKey, List<File> files,
                                           HashMap<String, ?> requestMap, HttpResponseHandler handler, String hintContent) {
        // Multi-file upload with an optional loading dialog. All fields go into the form body.
        HttpHandler<String> httpHandler = uploadFile(context, HttpRequest.HttpMethod.POST, fileKey, files, url, requestMap, handler, hintContent);
        return httpHandler;
    }

    private static HttpHandler<String> uploadFile(Context context, HttpRequest.HttpMethod method, String fileKey, List<File> files,
                                                  String url, HashMap<String, ?> requestMap, HttpResponseHandler handler, String hintContent) {
        HttpUtils client = new HttpUtils();
        HttpUtils.sHttpCache.setEnabled(method, false);// 该请求方式不使用缓存
        String urlCopy = url + "?";
        RequestParams params = new RequestParams();
        HttpHandler<String> httpHandler = null;
        if (requestMap != null && requestMap.size() != 0) {
            Set<String> keySet = requestMap.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = requestMap.get(key);
                if (value != null) {
                    // companyId is the only key sent in both the query string and the body. Every
                    // other key goes into the body only.
                    if ("companyId".equals(key)){
                        params.addQueryStringParameter(key, value.toString());
                        params.addBodyParameter(key, value.toString());
                    }else {
                        params.addBodyParameter(key, value.toString());
                    }
                    urlCopy = urlCopy + key + "=" + value.toString() + "&";
                }
            }
            // Files are attached after all fields, under the single fileKey, in both branches, so
            // an upload is always sent with params.
            params.addBodyParameter(fileKey, files);
            urlCopy = urlCopy.substring(0, urlCopy.length() - 1);
            httpHandler = client.send(method, url, params, new MyHttpResponseHandler(context, hintContent, handler));
        } else {
            params.addBodyParameter(fileKey, files);
            httpHandler = client.send(method, url, params, new MyHttpResponseHandler(context, hintContent, handler));
        }
        MyLog.e("url:" + urlCopy);
        return httpHandler;
    }

    /**
     * Downloads and decodes an image synchronously on the calling thread. It returns null when the
     * connection fails, the stream cannot be read, or decoding runs out of memory. BitmapFactory
     * also returns null for data it cannot decode.
     */
    public static Bitmap getBitmap(String pathString) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(pathString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Adapts xUtils callbacks to HttpResponseHandler and owns the optional loading dialog for one
     * request. The dialog is dismissed whether the request succeeds or fails.
     */
    private static class MyHttpResponseHandler extends RequestCallBack<String> {
        Dialog hintDialog;
        HttpResponseHandler handler;

        private Context context;

        public MyHttpResponseHandler(Context context, String hintContent, HttpResponseHandler handler) {
            this.context = context;
            this.handler = handler;
            // When hintContent is non-null, context must be an Activity, or the cast throws
            // ClassCastException. For a finishing activity the dialog is created but not shown,
            // and it is still dismissed later.
            if (hintContent != null) {
                hintDialog = new LoadingDialog(context);
                if (!((Activity) context).isFinishing()) {
                    hintDialog.show();
                }
            }
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            if (hintDialog != null) {
                hintDialog.dismiss();
            }
            String content = responseInfo.result;
            // An empty body or the literal text null is treated as a failure, so handler.onSuccess
            // only receives real content.
            if (!TextUtils.isEmpty(content) && !content.equals("null")) {
                try {
                    handler.onSuccess(content);
                } catch (Exception e) {
                    // An exception thrown by the caller's onSuccess, such as a JSON parse error,
                    // is logged and passed to the caller's onFailure instead of reaching xUtils.
                    Log.e("tag", e.getMessage(), e);
                    handler.onFailure(e);
                }
            } else {// 返回有误
                Log.e("tag", "response content is null");
                Exception exception = new Exception("response content is null");
                handler.onFailure(exception);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            String toastContent = null;
            // Only unknown-host and timeout messages produce a toast. Other failures are passed on
            // silently for the caller to report.
            if (msg.contains("UnknownHostException")) {
                toastContent = "请检查您的网络是否正常";
            } else if (msg.contains("SocketTimeoutException")) {
                toastContent = "网络连接超时，请稍后再试";
            }
            if (toastContent != null) {
                Toasty.error(context, toastContent, Toast.LENGTH_SHORT, true).show();
            }
            if (hintDialog != null) {
                hintDialog.dismiss();
            }
            Log.e("tag", "msg:" + msg);
            // Forwarded after the dialog is dismissed, so the caller sees the failure with the
            // loading indicator already gone.
            handler.onFailure(error);
        }
    }

    /**
     * Returns true when the Throwable's own message names an unknown-host or timeout exception,
     * the same two names onFailure toasts on. Callers can use it to avoid showing a second
     * message. A null message returns false.
     */
    public static boolean hasShowErrorToast(Throwable error) {
        String msg = error.getMessage();
        if (msg != null && (msg.contains("UnknownHostException") || msg.contains("SocketTimeoutException"))) {
            return true;
        }
        return false;
    }

}
