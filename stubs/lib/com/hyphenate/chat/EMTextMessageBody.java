// Plain stand-in for the Hyphenate (Easemob) chat SDK's EMTextMessageBody (com.hyphenate.chat), for running under Robolectric.
package com.hyphenate.chat;

/**
 * 文本消息体
 */
public class EMTextMessageBody extends EMMessageBody {

    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
