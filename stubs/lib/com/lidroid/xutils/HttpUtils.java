/*
 * Replacement of the xutils library (com.lidroid.xutils), for running under Robolectric: a small
 * working version written from the app's callers.
 * Sends requests and downloads files on background threads; each RequestCallBack is called on
 * the main thread.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {

    /** Answers kept per request method, shared by every HttpUtils. */
    public static final HttpCache sHttpCache = new HttpCache();

    private static final int THREAD_POOL_SIZE = 3;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(THREAD_POOL_SIZE, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils #" + count.incrementAndGet());
            // Waiting requests do not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    public HttpUtils() {
    }

    public HttpHandler<String> send(HttpMethod method, String url, RequestCallBack<String> callBack) {
        return send(method, url, null, callBack);
    }

    public HttpHandler<String> send(HttpMethod method, String url, RequestParams params,
                                    RequestCallBack<String> callBack) {
        HttpHandler<String> handler = HttpHandler.forText(method, url, params, callBack, sHttpCache);
        EXECUTOR.execute(handler);
        return handler;
    }

    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        return download(url, target, false, false, callBack);
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        HttpHandler<File> handler = HttpHandler.forDownload(url, new File(target), autoResume, autoRename, callBack);
        EXECUTOR.execute(handler);
        return handler;
    }
}
