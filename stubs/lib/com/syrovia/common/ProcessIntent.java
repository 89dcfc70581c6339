// Missing piece of the com.syrovia SDK (common), written from its callers for running under
// Robolectric: an in-process broadcast that hands each message to the registered Handlers.
package com.syrovia.common;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 进程内广播：注册的Handler都会收到发送的消息（what/arg1/arg2 或 what/obj）。
 */
public class ProcessIntent {
	protected final List<Handler> mReceivers = new ArrayList<>();

	/** 注册接收者，重复注册只保留一个 */
	public void registerReceiver(Handler handler) {
		if (handler == null) return;
		synchronized (mReceivers) {
			if (!mReceivers.contains(handler)) {
				mReceivers.add(handler);
			}
		}
	}

	/** 向所有接收者发送消息{@code what}，参数放在Message.arg1和Message.arg2中 */
	public void sendBroadcast(int what, int arg1, int arg2) {
		for (Handler handler : getReceivers()) {
			handler.sendMessage(Message.obtain(handler, what, arg1, arg2));
		}
	}

	/** 向所有接收者发送消息{@code what}，参数放在Message.obj中 */
	public void sendBroadcast(int what, Object obj) {
		for (Handler handler : getReceivers()) {
			handler.sendMessage(Message.obtain(handler, what, obj));
		}
	}

	protected List<Handler> getReceivers() {
		synchronized (mReceivers) {
			return new ArrayList<>(mReceivers);
		}
	}
}
