/*
 * Callback pair through which HttpUtil delivers a successful response body or an error.
 */
package com.hyphenate.easeui.http;

public interface HttpResponseHandler {

    public void onSuccess(final String strResponse) throws Exception;

    public void onFailure(final Throwable throwable);
}
