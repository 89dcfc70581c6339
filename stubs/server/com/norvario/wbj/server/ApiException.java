/*
 * Replacement of the app's backend server, for running under Robolectric and for trying the app:
 * plain Java on the JDK's com.sun.net.httpserver, state in memory.
 */
package com.norvario.wbj.server;

/**
 * 接口拒绝请求：应答 {"ret":ret,"message":message}
 */
public class ApiException extends Exception {

    /** 业务错误（参数不对、密码错误……） */
    public static final int FAIL = 1;
    /** 未登录或令牌失效 */
    public static final int NOT_LOGGED_IN = 2;

    private final int ret;

    public ApiException(String message) {
        this(FAIL, message);
    }

    public ApiException(int ret, String message) {
        super(message);
        this.ret = ret;
    }

    public int getRet() {
        return ret;
    }
}
