// Plain stand-in for the Hyphenate (Easemob) chat SDK's EMConnectionListener (com.hyphenate), for running under Robolectric.
package com.hyphenate;

/**
 * 与聊天服务器的连接状态监听
 */
public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
