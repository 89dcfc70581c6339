// Plain stand-in for the Hyphenate (Easemob) chat SDK's EMLog (com.hyphenate.util), for running
// under Robolectric: it writes to android.util.Log.
package com.hyphenate.util;

import android.util.Log;

public class EMLog {

    private EMLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
