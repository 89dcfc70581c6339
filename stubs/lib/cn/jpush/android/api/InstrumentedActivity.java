// Plain stand-in for JPush's InstrumentedActivity (cn.jpush.android.api), for running under
// Robolectric: there is no push service here, so the base class is an ordinary Activity.
package cn.jpush.android.api;

import android.app.Activity;

/**
 * 极光推送的 Activity 基类替身：推送服务不存在，只是普通的 Activity。
 */
public class InstrumentedActivity extends Activity {
}
