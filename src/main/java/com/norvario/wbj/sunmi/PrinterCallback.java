/*
 * Declares a getter for a result string and a method that receives one.
 */
package com.norvario.wbj.sunmi;

public interface PrinterCallback {
    String getResult();

    void onReturnString(String result);
}
