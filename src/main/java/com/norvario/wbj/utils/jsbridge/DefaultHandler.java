/*
 * Echoes the received data back through the response function, so a page's send callback gets its
 * own data back.
 */
package com.norvario.wbj.utils.jsbridge;

/**
 * 默认处理方法：页面用 send 发来的、没有指定处理方法名的消息交给它，
 * 它把收到的数据原样回传给页面，表示已收到。
 */
public class DefaultHandler implements BridgeHandler {

	@Override
	public void handler(String data, CallBackFunction function) {
		if (function != null) {
			function.onCallBack(data);
		}
	}
}
