package com.norvario.wbj.utils;

import com.hyphenate.chat.EMClient;

/**
 * 环信聊天的全局帮助类：登录状态、新消息红点回调
 */
public class DemoHelper {

    /**
     * 有新消息、需要显示红点时回调（首页、司机首页设置）
     */
    public interface DisplayRedDotCallBack {
        void onCallBack();
    }

    private static DemoHelper instance;

    private static DisplayRedDotCallBack displayRedDotCallBack;

    private DemoHelper() {
    }

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    /**
     * 设置红点回调；后设置的页面替换先前的
     */
    public static void setDisplayRedDotCallBack(DisplayRedDotCallBack callBack) {
        displayRedDotCallBack = callBack;
    }

    /**
     * 是否已登录环信
     */
    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }
}
