// Plain stand-in for the Hyphenate (Easemob) chat SDK's EMMessageListener (com.hyphenate), for running under Robolectric.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * 新消息监听，注册在 EMChatManager 上
 */
public interface EMMessageListener {
    /**
     * 收到别的账号发给当前账号的消息
     */
    void onMessageReceived(List<EMMessage> messages);
}
