/*
 * Replacement of the xutils library (com.lidroid.xutils), for running under Robolectric: a small
 * working version written from the app's callers.
 * What a request reports back; every method is called on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Has no onCancelled, which xutils' RequestCallBack offers.
 */
public abstract class RequestCallBack<T> {

    /** Called once, before the request goes out. Callers that want no notice keep this default. */
    public void onStart() {
    }

    /**
     * Called while bytes move: the body being sent (isUploading true) or the answer being read.
     * total is -1 when the server did not say the length. Callers that show no progress keep
     * this default.
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** msg is never null; for a connection failure it holds the exception's class name. */
    public abstract void onFailure(HttpException error, String msg);
}
