// Plain stand-in for the Hyphenate (Easemob) chat SDK's EMMessage (com.hyphenate.chat), for running
// under Robolectric: a sent text message, kept in memory by EMChatManager. A message whose sender is
// set before sending goes out as that account (so a run can send as the other side of a chat).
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

    /**
     * 发送方的环信账号；发送前不设置时为当前登录账号
     */
    public synchronized void setFrom(String from) {
        this.from = from;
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
