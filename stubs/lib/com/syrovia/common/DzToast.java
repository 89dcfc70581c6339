// Missing piece of the com.syrovia SDK (common), written from its callers for running under
// Robolectric: shows a text as an android.widget.Toast of the application.
package com.syrovia.common;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.syrovia.view.DzHandler;

/**
 * 提示信息帮助类
 */
public abstract class DzToast {

	/** 短时间显示提示信息 */
	public static void show(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示提示信息，{@code duration}为Toast.LENGTH_SHORT或Toast.LENGTH_LONG。
	 * <p>
	 * 当前线程有Looper时直接显示，否则转到主线程显示；空信息不显示。
	 */
	public static void show(final String text, final int duration) {
		if (TextUtils.isEmpty(text)) return;
		final Context context = DzApplication.getContext();
		if (context == null) return;

		if (Looper.myLooper() != null) {
			Toast.makeText(context, text, duration).show();
		} else {
			DzHandler.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}
}
