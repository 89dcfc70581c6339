/*
 * Process-wide singleton linking the chat SDK to the home screens. init registers one message
 * listener and an incoming-call receiver. The listener posts to the main thread and calls
 * whichever red-dot callback is in the static field at that moment, or does nothing if none is
 * set.
 */
package com.norvario.wbj.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.norvario.wbj.receiver.CallReceiver;

import java.util.List;

/**
 * 环信聊天的全局帮助类：登录状态、新消息红点回调、来电广播
 */
public class DemoHelper {

    /**
     * 有新消息、需要显示红点时回调（首页、司机首页设置）
     */
    public interface DisplayRedDotCallBack {
        void onCallBack();
    }

    private static DemoHelper instance;

    /**
     * Static and strongly held, so the last screen to set it keeps getting calls until another
     * screen replaces it or null is set.
     */
    private static DisplayRedDotCallBack displayRedDotCallBack;

    /**
     * 收到新消息时显示红点（环信在自己的线程回调，红点在主线程设置）
     */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (displayRedDotCallBack != null) {
                        displayRedDotCallBack.onCallBack();
                    }
                }
            });
        }
    };

    private DemoHelper() {
    }

    /**
     * synchronized so two threads calling at the same time cannot create two instances.
     */
    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /**
     * 应用启动时调用：监听新消息（登录环信后才会收到），注册来电广播
     */
    public void init(Context context) {
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        // The action string comes from the SDK's call manager, so the receiver matches whatever
        // action the SDK broadcasts for incoming calls.
        IntentFilter callFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
        context.registerReceiver(new CallReceiver(), callFilter);
    }

    /**
     * 设置红点回调；后设置的页面替换先前的
     */
    public static void setDisplayRedDotCallBack(DisplayRedDotCallBack callBack) {
        displayRedDotCallBack = callBack;
    }

    /**
     * 是否已登录环信
     */
    public boolean isLoggedIn() {
        // Reports the SDK's saved login state rather than a live connection check.
        return EMClient.getInstance().isLoggedInBefore();
    }
}
