/*
 * Declares sending a data string, optionally with a callback for the response.
 */
package com.norvario.wbj.utils.jsbridge;

public interface WebViewJavascriptBridge {
	void send(String data);

	void send(String data, CallBackFunction responseCallback);
}
