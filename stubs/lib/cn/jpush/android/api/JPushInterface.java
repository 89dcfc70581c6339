// Plain stand-in for JPush's JPushInterface (cn.jpush.android.api), for running under Robolectric:
// no push server is reached. It keeps the alias and tags the app registered (a test can read them)
// and answers each registration with success on the main thread. The backend replacement hands it a
// custom message for an alias (pushMessage); when that alias is the one the app set, the message
// reaches the app as the message-received broadcast to the app's package, on the main thread.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

public class JPushInterface {

    /** 收到自定义消息的广播 */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** 自定义消息的内容 */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** 自定义消息的附加字段（JSON 字符串） */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPushInterface";
    /** 系统属性里登记正在运行的应用收消息入口的键 */
    private static final String RUNNING_APP = JPushInterface.class.getName() + ".runningApp";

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
        // Keeps only the context here; the real init also starts the push service and connects to
        // JPush.
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // 推送由替代服务器在同一个 JVM 里交来，但服务器可能是在另一个类加载器（Robolectric 的另一个沙箱）里
        // 启动的，它那里的 JPushInterface 是另一个类。所以 init 把本类收消息的入口登记在整个 JVM 共有的系统属性里，
        // 只用 JDK 的类型：最近 init 的应用就是正在运行的应用，pushMessage 从哪个类加载器调用都交给它。
        System.getProperties().put(RUNNING_APP, (Consumer<String[]>) JPushInterface::receive);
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
            // Always reports code 0 without reaching a server, whereas the real call can fail with
            // nonzero codes.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }

    /**
     * 推送服务一侧（替代服务器调用）：给别名 alias 发一条自定义消息。正在运行的应用设的是这个别名时，
     * 它在主线程收到 ACTION_MESSAGE_RECEIVED 广播（发给应用的包），带 EXTRA_MESSAGE 和 EXTRA_EXTRA；
     * 别的别名的设备不在这里，消息不送达。
     */
    @SuppressWarnings("unchecked")
    public static void pushMessage(String alias, String message, String extras) {
        Object app = System.getProperties().get(RUNNING_APP);
        if (app != null) {
            ((Consumer<String[]>) app).accept(new String[]{alias, message, extras});
        }
    }

    /** 本应用收到一条推送：alias、message、extras */
    private static void receive(String[] push) {
        final Context context;
        synchronized (JPushInterface.class) {
            if (sAppContext == null || !push[0].equals(sAlias)) {
                return;
            }
            context = sAppContext;
        }
        final Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, push[1]);
        intent.putExtra(EXTRA_EXTRA, push[2]);
        if (sDebugMode) {
            Log.d(TAG, "message for " + push[0] + ": " + push[2]);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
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
