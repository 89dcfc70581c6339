/*
 * Replacement of the xutils library (com.lidroid.xutils), for running under Robolectric: a small
 * working version written from the app's callers.
 * Only the request methods that the app sends.
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

    private HttpRequest() {
    }

    /**
     * Only GET and POST; xutils also has PUT, DELETE and more.
     */
    public enum HttpMethod {
        GET, POST
    }
}
