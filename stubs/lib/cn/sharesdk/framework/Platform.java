// Plain stand-in for ShareSDK's Platform (cn.sharesdk.framework), for running under Robolectric:
// no share target app or server is here, so every share is reported as cancelled by the user
// (listener.onCancel on the main thread), never as done.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    /** 分享操作 */
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    /** 平台名称，如 QQ.NAME */
    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * 分享：没有目标应用可打开，结果总是"用户取消"；未调用 ShareSDK.initSDK 时报错。
     */
    public void share(ShareParams params) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        final boolean initialized = ShareSDK.isInitialized();
        // Never calls onComplete, unlike the real platform, which opens the target app or server
        // and can report success.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (initialized) {
                    l.onCancel(Platform.this, ACTION_SHARE);
                } else {
                    l.onError(Platform.this, ACTION_SHARE, new IllegalStateException("ShareSDK 未初始化"));
                }
            }
        });
    }

    /**
     * 分享内容
     */
    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<String, Object>();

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

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }
    }
}
