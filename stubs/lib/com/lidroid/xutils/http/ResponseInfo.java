/*
 * Replacement of the xutils library (com.lidroid.xutils), for running under Robolectric: a small
 * working version written from the app's callers.
 * The answer handed to RequestCallBack.onSuccess: the body text of a request, or the file of a
 * download.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    /**
     * Only the result, where xutils' ResponseInfo also carries the status code.
     */
    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
