// Plain stand-in for the Hyphenate (Easemob) chat SDK's EMConversation (com.hyphenate.chat), for
// running under Robolectric: the messages exchanged with one chat partner, in memory, oldest first.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String conversationId;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation(String conversationId) {
        this.conversationId = conversationId;
    }

    /** 会话 id，即对方的环信账号 */
    public String conversationId() {
        return conversationId;
    }

    /** 会话中的全部消息，按时间先后 */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    /** 最后一条消息，没有时为 null */
    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    synchronized void appendMessage(EMMessage message) {
        messages.add(message);
    }
}
