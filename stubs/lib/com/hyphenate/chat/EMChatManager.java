// Plain stand-in for the Hyphenate (Easemob) chat SDK's EMChatManager (com.hyphenate.chat), for
// running under Robolectric: there is no chat server, so a sent message is kept in memory, in the
// sending account's conversation with its receiver, and reported as sent; nothing arrives.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {

    /** 未登录时发消息的错误码 */
    private static final int USER_NOT_LOGIN = 201;

    private final EMClient client;
    /** 每个环信账号自己的会话，按会话 id */
    private final Map<String, Map<String, EMConversation>> conversationsByAccount =
            new HashMap<String, Map<String, EMConversation>>();
    /** 已载入会话的账号，未载入时为 null */
    private String loadedAccount;

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /**
     * 载入当前登录账号的全部会话
     */
    public synchronized void loadAllConversations() {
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
     * 发送消息：登录后存入与接收方的会话并报成功，未登录时报失败。结果在主线程回调。
     */
    public void sendMessage(final EMMessage message) {
        final boolean sent;
        synchronized (this) {
            String account = client.getCurrentUser();
            sent = account != null && message.getTo() != null;
            if (sent) {
                Map<String, EMConversation> conversations = conversationsByAccount.get(account);
                if (conversations == null) {
                    conversations = new LinkedHashMap<String, EMConversation>();
                    conversationsByAccount.put(account, conversations);
                }
                EMConversation conversation = conversations.get(message.getTo());
                if (conversation == null) {
                    conversation = new EMConversation(message.getTo());
                    conversations.put(message.getTo(), conversation);
                }
                message.markSent(account, EMMessage.Status.SUCCESS);
                conversation.appendMessage(message);
                loadedAccount = account;
            } else {
                message.markSent(account, EMMessage.Status.FAIL);
            }
        }
        final EMCallBack callback = message.getMessageStatusCallback();
        if (callback != null) {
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
    }

    /**
     * 登出时清空已载入的会话（消息仍按账号保留在内存中）
     */
    synchronized void unloadConversations() {
        loadedAccount = null;
    }
}
