/*
 * Callback contract: onSuccess receives the response text, and onFailure ignores errors by
 * default.
 */
package com.norvario.wbj.utils.http;

public abstract class HttpResponseHandler {
    public abstract void onSuccess(String content) throws Exception;

    public void onFailure(Throwable error) {
    }
}
