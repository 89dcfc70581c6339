// Plain stand-in for the Hyphenate (Easemob) chat SDK's EMClient (com.hyphenate.chat), for running
// under Robolectric: there is no chat server, so a login with a user name and password succeeds
// locally and the client counts as connected until logout. Callbacks come on the main thread.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {

    /** 用户名为空 */
    private static final int INVALID_USER_NAME = 101;
    /** 密码为空 */
    private static final int INVALID_PASSWORD = 102;

    private static EMClient instance;

    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMCallManager callManager = new EMCallManager();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String currentUser;

    private EMClient() {
    }

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    /**
     * 登录环信：用户名和密码都不为空即成功，之后通知连接监听者已连接
     */
    public void login(String username, String password, final EMCallBack callback) {
        final int errorCode;
        final String errorMsg;
        if (TextUtils.isEmpty(username)) {
            errorCode = INVALID_USER_NAME;
            errorMsg = "username is invalid";
        } else if (TextUtils.isEmpty(password)) {
            errorCode = INVALID_PASSWORD;
            errorMsg = "password is invalid";
        } else {
            errorCode = 0;
            errorMsg = null;
            synchronized (this) {
                currentUser = username;
            }
        }
        // The result and onConnected arrive on the main thread here; the real SDK calls them from
        // a background thread after the server answers.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (errorCode != 0) {
                    if (callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess();
                }
                for (EMConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
            }
        });
    }

    /**
     * 登出环信
     */
    public void logout(boolean unbindToken, final EMCallBack callback) {
        // unbindToken is ignored and the user is cleared at once; the real SDK uses the flag to
        // unbind the push token during its asynchronous logout.
        synchronized (this) {
            currentUser = null;
        }
        chatManager.unloadConversations();
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    /** 当前登录的环信账号，未登录时为 null */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /** 是否已登录过（未登出） */
    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /** 是否与聊天服务器保持连接：这里登录即连接 */
    public synchronized boolean isConnected() {
        return currentUser != null;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }
}
