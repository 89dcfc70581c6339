/*
 * Replacement of the xutils library (com.lidroid.xutils), for running under Robolectric: a small
 * working version written from the app's callers.
 * The failure handed to RequestCallBack.onFailure.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    /** A failure the server reported, e.g. "404 Not Found". */
    public HttpException(String message) {
        super(message);
    }

    /**
     * A failure of the connection; the message is the cause's class name and message, e.g.
     * "java.net.UnknownHostException: host", which the callers look for.
     */
    public HttpException(Throwable cause) {
        super(cause);
    }
}
