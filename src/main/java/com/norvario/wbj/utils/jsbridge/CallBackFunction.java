/*
 * Single-method callback that receives a string result.
 */
package com.norvario.wbj.utils.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
