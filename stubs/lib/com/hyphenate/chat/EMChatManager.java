// Plain stand-in for the Hyphenate (Easemob) chat SDK's EMChatManager (com.hyphenate.chat), for
// running under Robolectric: there is no chat server, so a sent message is kept in memory, in the
// sender's conversation with its receiver and in the receiver's conversation with its sender, and
// reported as sent. When the receiver is the account logged in here, the message listeners hear of
// it on the main thread.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    /** 未登录时发消息的错误码 */
    private static final int USER_NOT_LOGIN = 201;

    private final EMClient client;
    /** 每个环信账号自己的会话，按会话 id */
    private final Map<String, Map<String, EMConversation>> conversationsByAccount =
            new HashMap<String, Map<String, EMConversation>>();
    /** 已载入会话的账号，未载入时为 null */
    private String loadedAccount;
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /**
     * 载入当前登录账号的全部会话
     */
    public synchronized void loadAllConversations() {
        // This only records the account whose in-memory conversations getAllConversations returns;
        // the real SDK loads the conversations from its local database here.
        loadedAccount = client.getCurrentUser();
    }

    /**
     * 已载入的会话，按会话 id
     */
    public synchronized Map<String, EMConversation> getAllConversations() {
        if (loadedAccount == null || !conversationsByAccount.containsKey(loadedAccount)) {
            return Collections.emptyMap();
        }
        return new LinkedHashMap<String, EMConversation>(conversationsByAccount.get(loadedAccount));
    }

    /**
     * 当前账号与 username 的会话，没有时为 null
     */
    public synchronized EMConversation getConversation(String username) {
        String account = client.getCurrentUser();
        if (account == null || !conversationsByAccount.containsKey(account)) {
            return null;
        }
        return conversationsByAccount.get(account).get(username);
    }

    /**
     * 新消息监听（同一个监听只注册一次）
     */
    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * 发送消息：发送方是消息上设的账号，没设时是当前登录账号。有发送方时存入双方各自与对方的会话并报成功，
     * 否则报失败。结果在主线程回调；接收方正是当前登录账号时，在主线程通知新消息监听。
     */
    public void sendMessage(final EMMessage message) {
        final boolean sent;
        final boolean received;
        synchronized (this) {
            String account = message.getFrom() != null ? message.getFrom() : client.getCurrentUser();
            sent = account != null && message.getTo() != null;
            received = sent && message.getTo().equals(client.getCurrentUser());
            if (sent) {
                message.markSent(account, EMMessage.Status.SUCCESS);
                conversation(account, message.getTo()).appendMessage(message);
                // The receiver's conversation holds the same EMMessage object, so later changes
                // show on both sides; the real SDK gives the receiver a separate message.
                conversation(message.getTo(), account).appendMessage(message);
                if (account.equals(client.getCurrentUser()) || received) {
                    loadedAccount = client.getCurrentUser();
                }
            } else {
                message.markSent(account, EMMessage.Status.FAIL);
            }
        }
        final EMCallBack callback = message.getMessageStatusCallback();
        if (callback != null) {
            // The send result is posted to the main thread here; the real SDK reports it from a
            // background thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (sent) {
                        callback.onSuccess();
                    } else {
                        callback.onError(USER_NOT_LOGIN, "User is not logged in");
                    }
                }
            });
        }
        if (received) {
            // Listeners run on the main thread here, whereas the real SDK calls onMessageReceived
            // on a background thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (EMMessageListener listener : messageListeners) {
                        listener.onMessageReceived(Collections.singletonList(message));
                    }
                }
            });
        }
    }

    /**
     * account 与 username 的会话，没有时新建
     */
    private EMConversation conversation(String account, String username) {
        Map<String, EMConversation> conversations = conversationsByAccount.get(account);
        if (conversations == null) {
            conversations = new LinkedHashMap<String, EMConversation>();
            conversationsByAccount.put(account, conversations);
        }
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /**
     * 登出时清空已载入的会话（消息仍按账号保留在内存中）
     */
    synchronized void unloadConversations() {
        loadedAccount = null;
    }
}
