// Plain stand-in for ShareSDK's PlatformActionListener (cn.sharesdk.framework), for running under Robolectric.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 分享结果回调
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> data);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
