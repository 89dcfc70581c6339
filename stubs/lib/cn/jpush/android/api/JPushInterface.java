// Plain stand-in for JPush's JPushInterface (cn.jpush.android.api), for running under Robolectric:
// no push server is reached. It keeps the alias and tags the app registered (a test can read them)
// and answers each registration with success on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    private static boolean sDebugMode;
    private static Context sAppContext;
    private static String sAlias;
    private static Set<String> sTags = Collections.emptySet();

    private JPushInterface() {
    }

    /**
     * 打开调试日志
     */
    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    /**
     * 初始化推送：这里只记下应用的 Context
     */
    public static void init(Context context) {
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sDebugMode) {
            Log.d(TAG, "init " + sAppContext.getPackageName());
        }
    }

    /**
     * 设置别名和标签。null 表示不改动这一项，空字符串或空集合表示清除。
     * 结果在主线程回调 gotResult(0, alias, tags)。
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            if (alias != null) {
                sAlias = alias.length() == 0 ? null : alias;
            }
            if (tags != null) {
                sTags = Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
            }
        }
        if (sDebugMode) {
            Log.d(TAG, "setAliasAndTags alias=" + alias + " tags=" + tags);
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }

    /**
     * 当前登记的别名（没有则为 null）
     */
    public static synchronized String getAlias() {
        return sAlias;
    }

    /**
     * 当前登记的标签
     */
    public static synchronized Set<String> getTags() {
        return sTags;
    }
}
