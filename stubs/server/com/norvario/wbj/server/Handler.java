/*
 * Replacement of the app's backend server, for running under Robolectric and for trying the app:
 * plain Java on the JDK's com.sun.net.httpserver, state in memory.
 */
package com.norvario.wbj.server;

import com.google.gson.JsonObject;

/**
 * 一个接口：读请求，返回应答 {"ret":0,"message":...,"result":...}（用 Server.ok 生成）；
 * 拒绝时抛出 ApiException。
 */
public interface Handler {
    JsonObject handle(Request request) throws ApiException;
}
