// Missing piece of the com.syrovia SDK (view), written from its callers for running under
// Robolectric: finds the Activity in the foreground.
package com.syrovia.view;

import android.app.Activity;

import com.syrovia.common.DzClass;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 窗口帮助类
 */
public abstract class DzWindow {

	/**
	 * 获取当前处于前台（未暂停）的Activity，没有时返回null。
	 * <p>
	 * 通过反射读取 android.app.ActivityThread 中记录的各个Activity及其暂停状态。
	 */
	public static Activity getActiveActivity() {
		try {
			Class<?> clsThread = Class.forName("android.app.ActivityThread");
			Method currentThread = DzClass.getMethod(clsThread, "currentActivityThread");
			Object thread = currentThread == null ? null : currentThread.invoke(null);
			Field fieldActivities = thread == null ? null : DzClass.getField(clsThread, "mActivities");
			Object activities = fieldActivities == null ? null : fieldActivities.get(thread);
			if (activities instanceof Map) {
				for (Object record : ((Map<?, ?>) activities).values()) {
					if (record == null) continue;
					Object act = DzClass.getFieldObject(record, "activity");
					if (act instanceof Activity && !DzClass.getFieldBoolean(record, "paused", true)
							&& !((Activity) act).isFinishing()) {
						return (Activity) act;
					}
				}
			}
		} catch (Throwable e) {
		}
		return null;
	}
}
