// Plain stand-in for EaseUI's EaseConstant (com.hyphenate.easeui), for running under Robolectric:
// the chat screen's intent extras and chat types.
package com.hyphenate.easeui;

public class EaseConstant {
    /** 聊天对象的环信账号 */
    public static final String EXTRA_USER_ID = "userId";
    /** 聊天类型 */
    public static final String EXTRA_CHAT_TYPE = "chatType";
    /** 单聊 */
    public static final int CHATTYPE_SINGLE = 1;
}
