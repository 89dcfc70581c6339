/*
 * Declares a handler taking a data string and a callback for replying.
 */
package com.norvario.wbj.utils.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);

}
