// Plain stand-in for ShareSDK's ShareSDK entry class (cn.sharesdk.framework), for running under
// Robolectric: it hands out the stand-in platforms by name; nothing is sent anywhere.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static Context sContext;

    private ShareSDK() {
    }

    /**
     * 初始化：记下应用的 Context
     */
    public static void initSDK(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 按名称取分享平台；未知名称返回 null
     */
    public static Platform getPlatform(String name) {
        // Only these four names are known; the real SDK knows more platforms.
        if (QQ.NAME.equals(name)) {
            return new QQ();
        } else if (QZone.NAME.equals(name)) {
            return new QZone();
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        }
        return null;
    }

    static boolean isInitialized() {
        return sContext != null;
    }
}
