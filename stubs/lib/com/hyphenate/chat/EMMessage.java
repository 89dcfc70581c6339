// Plain stand-in for the Hyphenate (Easemob) chat SDK's EMMessage (com.hyphenate.chat), for running
// under Robolectric: a sent text message, kept in memory by EMChatManager.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

    /** 消息状态 */
    public enum Status {
        CREATE, INPROGRESS, SUCCESS, FAIL
    }

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final String msgId;
    private final String to;
    private final EMMessageBody body;
    private String from;
    private long msgTime;
    private Status status = Status.CREATE;
    private EMCallBack statusCallback;

    private EMMessage(String to, EMMessageBody body) {
        this.msgId = String.valueOf(NEXT_ID.getAndIncrement());
        this.to = to;
        this.body = body;
        this.msgTime = System.currentTimeMillis();
    }

    /**
     * 创建一条发给 username 的文本消息
     */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(username, new EMTextMessageBody(content));
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public synchronized Status status() {
        return status;
    }

    /**
     * 发送结果的回调
     */
    public synchronized void setMessageStatusCallback(EMCallBack callback) {
        this.statusCallback = callback;
    }

    synchronized EMCallBack getMessageStatusCallback() {
        return statusCallback;
    }

    synchronized void markSent(String from, Status status) {
        this.from = from;
        this.status = status;
        this.msgTime = System.currentTimeMillis();
    }
}
