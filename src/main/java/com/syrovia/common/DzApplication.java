/*
 * Keeps a process-wide handle to the Application, tracks whether the app is hidden, visible or
 * behind the lock screen, and holds a set of global flag bits. Screen broadcasts and activity
 * lifecycle callbacks, or a polling runnable on old platforms, call refreshVisibility. That method
 * coalesces requests onto the main handler and announces changes of visibility or active activity
 * through GlobalIntent, where flag changes are announced too. Static helpers also resolve package
 * info, version strings, data paths and debug status.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;

import com.syrovia.view.DzHandler;
import com.syrovia.view.DzResource;
import com.syrovia.view.DzWindow;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

@SuppressLint("NewApi")
public class DzApplication extends Application {

	public static final DzLog Log = DzLog.getLog("DzApplication");

	public static enum Visibility {
		Hidden, Visible, Locked
	}
	
	protected static Application sApp = null;

	/**
	 * When no instance has been constructed, falls back to reflection on
	 * ActivityThread.currentApplication and caches the result; on failure it logs and returns
	 * null.
	 */
	public static Application getApplication() {
		if (sApp == null) {
			try {
				final Method method = DzClass.getMethod(Class.forName("android.app.ActivityThread"), "currentApplication", null);
				if (method == null) {
					Log.e("Get method android.app.ActivityThread.currentApplication failed!");
				} else {
					sApp = (Application) method.invoke(null, new Object[0]);
				}
			} catch (final ClassNotFoundException e) {
				Log.e("ClassNotFoundException: android.app.ActivityThread");
			} catch (final Throwable e) {
				Log.e("", "DzApplication.getApplication() failed for %s", e.toString());
			}
		}
		return sApp;
	}
	
	public static Context getContext() {
		return getApplication();
	}
	
	public static String getDataPath(boolean external) {
		String result = null;
		// External paths use the app_path string, or app_name if that is empty, appended to the
		// external storage root. Any failure, including the resource lookup, falls back to the
		// internal files directory.
		if (external) {
			try {
				result = DzResource.getString(R.string.app_path);
				if (TextUtils.isEmpty(result)) {
					result = DzResource.getString(R.string.app_name);
				}
				result = DzFile.getSafePath(Environment.getExternalStorageDirectory().getAbsolutePath()) + result;
			} catch (final Throwable e) {
				result = getContext().getFilesDir().getAbsolutePath();
			}
		} else {
			result = getContext().getDir("data", 0).getAbsolutePath();
		}
		return DzFile.getSafePath(result);
	}

	public static PackageInfo getPackageInfo() {
		return getPackageInfo(getContext());
	}

	public static PackageInfo getPackageInfo(Context context) {
		return context == null ? null : getPackageInfo(context, context.getPackageName());
	}

	public static PackageInfo getPackageInfo(String packageName) {
		return getPackageInfo(null, packageName);
	}

	/**
	 * Returns null for an empty package name, when no context can be found, or when the package is
	 * not installed.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		PackageInfo result = null;
		do {
			if (TextUtils.isEmpty(packageName))
				break;
			if (context == null && (context = getContext()) == null)
				break;
			try {
				final PackageManager pManager = context.getPackageManager();
				result = pManager.getPackageInfo(packageName, 0);
			} catch (final PackageManager.NameNotFoundException e) {
				Log.e("", "DzApplication.getPackageInfo(%s) failed for NameNotFoundException", packageName);
			}
		} while (false);
		return result;
	}

	/**
	 * 获取应用当前版本号
	 */
	public static String getVersion(boolean withVerCode) {
		final PackageInfo localPackageInfo = getPackageInfo();
		// With the code appended the result looks like 1.2(34); it is null when package info is
		// unavailable.
		return localPackageInfo == null ? null : !withVerCode ? localPackageInfo.versionName : localPackageInfo.versionName +
			"(" + localPackageInfo.versionCode + ")";
	}

	/**
	 * Bit set shared by hasFlag, setFlag and resetFlag; every change is broadcast with
	 * WhatGI_FlagsChanged.
	 */
	protected static volatile int sFlags = 0;
	public static final ProcessIntent GlobalIntent = new ProcessIntent();
	public static final int WhatGI_FlagsChanged = 1;
	public static final int WhatGI_VisibilityChanged = 2;
	public static final int WhatGI_ActActivityChanged = 3;
	protected static Visibility sVisibility = Visibility.Visible;

	/**
	 * Get application visibility.
	 * 
	 * @return application visibility.
	 */
	public static Visibility getVisibility() {
		return sVisibility;
	}

	/**
	 * 当前设备的系统是否支持BLE蓝牙
	 * 
	 * @return 是否支持
	 */
	public static boolean isSupportBLE() {
		return getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * Requires every requested bit to be set, so hasFlag(0) is always true.
	 */
	public static synchronized boolean hasFlag(int flags) {
		return (sFlags & flags) == flags;
	}

	public static synchronized void setFlag(int flags) {
		final int oldFlags = sFlags;
		sFlags |= flags;
		// Only the bits that actually changed are broadcast. With flags 0101, setFlag(0110) yields
		// 0111 and sends 0010 as the set bits.
		if (oldFlags != sFlags) {
			GlobalIntent.sendBroadcast(WhatGI_FlagsChanged, sFlags & ~oldFlags, 0);// set
		}
	}

	public static synchronized void resetFlag(int flags) {
		final int oldFlags = sFlags;
		sFlags &= ~flags;
		if (oldFlags != sFlags) {
			// The cleared bits travel in the second argument, so listeners can tell a set from a
			// reset.
			GlobalIntent.sendBroadcast(WhatGI_FlagsChanged, 0, ~sFlags & oldFlags);// reset
		}
	}

	public static boolean isDebuggable() {
		if (sApp == null)
			return false;
		// Any one of these makes the app debuggable: the manifest debuggable flag, the
		// DzCommon_debuggable config value, or a debug signing certificate. All three read sApp
		// and return false without it.
		if (isAppInfoDebuggable() || isStringDebuggable() || isSignKeyDebuggable())
			return true;
		return false;
	}

	public static boolean isAppInfoDebuggable() {
		boolean debuggable = false;
		if (sApp != null) {
			try {
				final ApplicationInfo appInf = sApp.getApplicationInfo();
				debuggable = (appInf.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			} catch (final Throwable e) {
			}
		}
		return debuggable;
	}

	public static boolean isStringDebuggable() {
		return sApp == null ? false : DzConfig.getBool(R.string.DzCommon_debuggable);
	}

	protected static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

	public static boolean isSignKeyDebuggable() {
		boolean debuggable = false;
		if (sApp != null) {
			try {
				// Each signing certificate's subject is compared with the standard Android debug
				// key name; any exception leaves the result false.
				final PackageInfo pinfo = sApp.getPackageManager().getPackageInfo(sApp.getPackageName(), PackageManager.GET_SIGNATURES);
				final Signature signatures[] = pinfo.signatures;
				for (int i = 0; i < signatures.length; i++) {
					final CertificateFactory cf = CertificateFactory.getInstance("X.509");
					final ByteArrayInputStream stream = new ByteArrayInputStream(signatures[i].toByteArray());
					final X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
					if (cert.getSubjectX500Principal().equals(DEBUG_DN))
						return true;
				}
			} catch (final Throwable e) {
			}
		}
		return debuggable;
	}

	public DzApplication() {
		super();
		// Setting the instance here lets getApplication skip reflection once the framework
		// constructs this class.
		sApp = this;
		Log.d("Application initialized.");
	}

	public static void registerVisibilityChanged(Handler handler) {
		// Registration runs first, so the handler receives visibility broadcasts from then on.
		registerVisibilityChanged();
		GlobalIntent.registerReceiver(handler);
	}

	protected static final int DELAY_MILLIS_CHANGEVISIBILITY = 20;
	protected static boolean sVisibilityRegistered = false;

	public static void registerVisibilityChanged() {
		synchronized (GlobalIntent) {
			// The flag is set under the lock so that only one caller installs the receivers. When
			// no application exists the flag stays unset, and a later call can retry.
			if (sVisibilityRegistered)
				return;
			if (getApplication() == null)
				return;
			sVisibilityRegistered = true;
		}

		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (Log.vEnabled())
					Log.v("On screen action: " + intent.getAction());
				refreshVisibility(DELAY_MILLIS_CHANGEVISIBILITY);
			}
		}, filter);

		// API 14 and later report activity transitions through lifecycle callbacks; older versions
		// instead start the polling runnable, which then reschedules itself.
		if (Build.VERSION.SDK_INT >= 14) {
			getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

				@Override
				public void onActivityStopped(Activity activity) {
					refreshVisibility(DELAY_MILLIS_CHANGEVISIBILITY);
				}

				@Override
				public void onActivityStarted(Activity activity) {
					refreshVisibility(DELAY_MILLIS_CHANGEVISIBILITY);
				}

				@Override
				public void onActivityResumed(Activity activity) {
					refreshVisibility(DELAY_MILLIS_CHANGEVISIBILITY);
				}

				@Override
				public void onActivityPaused(Activity activity) {
					refreshVisibility(DELAY_MILLIS_CHANGEVISIBILITY);
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}

				@Override
				public void onActivityDestroyed(Activity activity) {
				}

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				}
			});
		} else if (sRefreshVisibilityRunnable != null) {
			DzHandler.getMainHandler().postDelayed(sRefreshVisibilityRunnable, DELAY_MILLIS_CHANGEVISIBILITY);
		}
	}

	/**
	 * Exists only below API 14, where it refreshes visibility every second (20 ms times 50).
	 */
	protected static Runnable sRefreshVisibilityRunnable = Build.VERSION.SDK_INT >= 14 ? null : new Runnable() {
		@Override
		public void run() {
			refreshVisibility(DELAY_MILLIS_CHANGEVISIBILITY);
			DzHandler.getMainHandler().postDelayed(this, DELAY_MILLIS_CHANGEVISIBILITY * 50);
		}
	};

	protected static boolean sRefreshVisibility = false;

	/**
	 * Requests are coalesced: while one refresh is pending, further calls return at once. The flag
	 * is cleared at the start of the run, so events during the run schedule another one.
	 */
	public static void refreshVisibility(long delayMillis) {
		synchronized (GlobalIntent) {
			if (sRefreshVisibility)
				return;
			sRefreshVisibility = true;
		}
		DzHandler.getMainHandler().postDelayed(new Runnable() {
			public void run() {
				synchronized (GlobalIntent) {
					sRefreshVisibility = false;
				}
				try {
					// Background importance gives Hidden; otherwise anything but a visible,
					// unlocked screen counts as Locked, including a screen that is off.
					final Visibility nowVisibility = isAppBackground() ? Visibility.Hidden :
						(getScreenVisibility() == Visibility.Visible ? Visibility.Visible : Visibility.Locked);
					if (nowVisibility != sVisibility) {
						sVisibility = nowVisibility;
						if (Log.dEnabled())
							Log.d("Application's visibility is changed to " + nowVisibility);
						GlobalIntent.sendBroadcast(WhatGI_VisibilityChanged, nowVisibility);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// The active activity is checked separately, so its broadcast fires even when
					// visibility is unchanged, and a failure in one check does not skip the other.
					final Activity act = DzWindow.getActiveActivity();
					if (act != sActiveActivity) {
						sActiveActivity = act;
						if (Log.dEnabled())
							Log.d("Active activity is changed to " + act);
						GlobalIntent.sendBroadcast(WhatGI_ActActivityChanged, act);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, delayMillis);
	}

	/**
	 * Finds the process named after the package and reports background only for
	 * IMPORTANCE_BACKGROUND; other importance levels, or no matching process, give false.
	 */
	public static boolean isAppBackground() {
		final Context context = getContext();
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		final Iterator<ActivityManager.RunningAppProcessInfo> i = appProcesses.iterator();
		while (i.hasNext()) {
			final ActivityManager.RunningAppProcessInfo appProcess = i.next();
			if (appProcess.processName.equals(context.getPackageName())) {
				return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
			}
		}
		return false;
	}

	protected static Activity sActiveActivity = null;

	public static Visibility getScreenVisibility() {
		final PowerManager powerManager = (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);
		// A screen that is off counts as Hidden before the keyguard is checked.
		if (!powerManager.isScreenOn())
			return Visibility.Hidden;
		final KeyguardManager keyguardManager = (KeyguardManager) getApplication().getSystemService(Context.KEYGUARD_SERVICE);
		if (keyguardManager.inKeyguardRestrictedInputMode())
			return Visibility.Locked;
		return Visibility.Visible;
	}

	@Override
	public void onCreate() {
		// Log levels are initialised first, so every later step logs at the configured level.
		DzLog.initDefaultLogLevel();
		super.onCreate();
		Log.d("Application onCreate()");
		DzCrashHandler.install();
		// The first refresh waits two seconds (20 ms times 100), while the receivers are
		// registered right away.
		refreshVisibility(DELAY_MILLIS_CHANGEVISIBILITY * 100);
		registerVisibilityChanged();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d("Application onLowMemory()");
	}

	@Override
	public void onTerminate() {
		Log.d("Application onTerminate()");
		super.onTerminate();
	}
}
