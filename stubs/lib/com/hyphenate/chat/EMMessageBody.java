// Plain stand-in for the Hyphenate (Easemob) chat SDK's EMMessageBody (com.hyphenate.chat), for running under Robolectric.
package com.hyphenate.chat;

/**
 * 消息体的基类
 */
public abstract class EMMessageBody {
}
