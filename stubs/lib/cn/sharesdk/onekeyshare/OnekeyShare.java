// Plain stand-in for ShareSDK's OnekeyShare share sheet (cn.sharesdk.onekeyshare), for running
// under Robolectric: no platform can be picked here, so showing the sheet ends as a cancelled
// share, told to the user with the sheet's "分享已取消" toast. Nothing is ever shared; the last
// share's parameters are kept for reading.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.HashMap;

public class OnekeyShare {

    /** 最近一次打开分享面板时的参数（title、url……）；还没打开过时为 null */
    private static HashMap<String, Object> lastShown;

    private final HashMap<String, Object> params = new HashMap<String, Object>();

    public static HashMap<String, Object> lastShown() {
        return lastShown;
    }

    /** 关闭 SSO 授权 */
    public void disableSSOWhenAuthorize() {
        params.put("disableSSO", true);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    /**
     * 打开分享面板：没有可选的平台，面板关闭即取消分享。
     */
    public void show(Context context) {
        lastShown = new HashMap<String, Object>(params);
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Shows only the cancel toast, whereas the real show opens a platform picker and can
        // share.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, "分享已取消", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
