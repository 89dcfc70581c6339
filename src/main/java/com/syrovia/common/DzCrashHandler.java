/*
 * Process-wide handler for uncaught exceptions; install registers it as the default. On a crash it
 * copies a resource-formatted report to the clipboard, covering the root cause, time, device, app
 * version and thread. It can then show a toast for a few seconds and kill the process, as set by
 * two flags fixed at construction.
 */
package com.syrovia.common;

import android.os.Build;
import android.os.Looper;

import com.syrovia.view.DzResource;

/**
 * Android应用程序异常类，将应用程序中未捕捉异常的详细信息复制到剪切板，并可提示异常信息和关闭程序
 */
public class DzCrashHandler implements Thread.UncaughtExceptionHandler {


	/**
	 * 安装DzCrashHandler
	 * <p>
	 * 当程序出现未捕捉异常时，提示异常信息后关闭程序。
	 */
	public static void install() {
		DzCrashHandler crashHandler = new DzCrashHandler();
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
	}

	/**
	 * 安装DzCrashHandler
	 * <p>
	 * 当程序出现未捕捉异常时，视具体情况，根据参数，是否提示，以及是否直接关闭。
	 * 
	 * @param showMessage 是否提示异常信息
	 * @param exitApplication 是否直接关闭程序
	 */
	public static void install(boolean showMessage, boolean exitApplication) {
		DzCrashHandler crashHandler = new DzCrashHandler(showMessage, exitApplication);
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
	}

	/** 是否提示 */
	protected final boolean mShowMessage;
	/** 是否直接关闭 */
	protected final boolean mExitApplication;

	/**
	 * 构造函数
	 * <p>
	 * 当程序出现未捕捉异常时，提示异常信息后关闭程序。
	 */
	public DzCrashHandler() {
		this(true, true);
	}

	/**
	 * 构造函数
	 * <p>
	 * 当程序出现未捕捉异常时，视具体情况，根据参数，是否提示，以及是否直接关闭。
	 * 
	 * @param showMessage 是否提示异常信息
	 * @param exitApplication 是否直接关闭程序
	 */
	public DzCrashHandler(boolean showMessage, boolean exitApplication) {
		mShowMessage = showMessage;
		mExitApplication = exitApplication;
	}

	/**
	 * 当发生未捕获的异常时，由运行时调用此方法。
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Only the innermost cause is reported, not the exceptions wrapping it.
			ex = getRootCause(ex);
			String detailInfo = DzResource.getStringT(R.string.DzCommon_uncaughtExceptionDetail, DzTime.getShownNowTime(), Build.MODEL, Build.VERSION.SDK, Build.VERSION.RELEASE, DzApplication.getVersion(true), thread.toString(), getExceptionDetail(ex), DzResource.getString(R.string.app_name));
			DzClipboard.setContent(detailInfo);

			if (mShowMessage) {
				final String info = DzResource.getStringT(R.string.DzCommon_uncaughtExceptionMessage, ex.toString());
				// A toast needs a Looper on the posting thread, and the crashing thread may be the
				// main one, so a fresh thread prepares its own.
				new Thread(){

					@Override
					public void run() {
						Looper.prepare();
						DzToast.show(info, 1);
						Looper.loop();
					}
				}.start();
				// Holds the crashing thread for 4.5 seconds so the toast can appear before the
				// process ends.
				Thread.sleep(4500);
			}

			// With exitApplication false the handler simply returns.
			if (mExitApplication)
				exitProcess();
		} catch (Throwable e) {
			// Any failure while reporting still ends the process, whatever the flags.
			exitProcess();
		}
	}

	public static Throwable getRootCause(Throwable t) {
		if (t != null) {
			// Follows getCause to the deepest link; a null argument stays null.
			while (t.getCause() != null)
				t = t.getCause();
		}
		return t;
	}

	/* 根据异常获取异常信息 **/
	public static String getExceptionDetail(Throwable t) {
		t = getRootCause(t);
		StringBuilder sb = new StringBuilder();
		// The layout is a line break, the exception text, then one stack frame per line.
		sb.append("\n" + t.toString() + "\n");
		StackTraceElement[] stes = t.getStackTrace();
		if (stes != null && stes.length > 0) {
			for (StackTraceElement ste : stes)
				sb.append(ste.toString() + "\n");
		}
		return sb.toString();
	}

	/* 退出程序 */
	public static void exitProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
		// Reached only if killProcess returns.
		System.exit(1);
	}
}
