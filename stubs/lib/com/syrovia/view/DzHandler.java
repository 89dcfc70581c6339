// Missing piece of the com.syrovia SDK (view), written from its callers for running under
// Robolectric: the shared Handler of the main thread.
package com.syrovia.view;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler帮助类
 */
public abstract class DzHandler {
	private static Handler sMainHandler = null;

	/** 获取主线程的Handler，首次调用时创建 */
	public static synchronized Handler getMainHandler() {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}
}
