/*
 * Static helpers used by the push setup: a blank check, alias and tag validation, reading the push
 * app key from manifest metadata, and a connectivity check.
 */
package com.norvario.wbj.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 极光推送用到的工具方法
 */
public class ExampleUtil {

    private static final String KEY_APP_KEY = "JPUSH_APPKEY";

    private ExampleUtil() {
    }

    /**
     * 为 null 或只有空白时返回 true
     */
    public static boolean isEmpty(String s) {
        // trim removes characters up to and including space, so "  \t" counts as empty.
        return s == null || s.trim().length() == 0;
    }

    /**
     * 别名、标签只允许字母、数字、下划线、汉字和 !@#$&*+=.|
     */
    public static boolean isValidTagAndAlias(String s) {
        // The pattern is compiled on each call. An empty string fails because + needs at least one
        // character, and a null argument throws.
        Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");
        Matcher m = p.matcher(s);
        return m.matches();
    }

    /**
     * 读取 AndroidManifest 里配置的极光 AppKey（meta-data JPUSH_APPKEY），没有配置时为 null
     */
    public static String getAppKey(Context context) {
        String appKey = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null) {
                appKey = metaData.getString(KEY_APP_KEY);
                // 极光的 AppKey 是 24 位
                if (TextUtils.isEmpty(appKey) || appKey.length() != 24) {
                    appKey = null;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the error is logged and null is returned.
            MyLog.e(e);
        }
        return appKey;
    }

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, which is reported as
        // disconnected.
        return info != null && info.isConnected();
    }
}
