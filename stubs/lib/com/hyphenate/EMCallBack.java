// Plain stand-in for the Hyphenate (Easemob) chat SDK's EMCallBack (com.hyphenate), for running under Robolectric.
package com.hyphenate;

/**
 * 登录、登出、发消息等操作的结果回调
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
