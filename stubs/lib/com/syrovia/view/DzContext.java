// Missing piece of the com.syrovia SDK (view), written from its callers for running under
// Robolectric: where the SDK's helpers get their Context from.
package com.syrovia.view;

import android.app.Activity;
import android.content.Context;

import com.syrovia.common.DzApplication;

/**
 * Context帮助类
 */
public abstract class DzContext {

	/** 应用程序的Context */
	public static Context getApplicationContext() {
		return DzApplication.getContext();
	}

	/** 主Context：当前显示的Activity，没有时为应用程序的Context */
	public static Context getMainContext() {
		Activity act = DzWindow.getActiveActivity();
		return act != null ? act : getApplicationContext();
	}
}
