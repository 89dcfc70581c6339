/*
 * Static logging wrappers that send every message to android.util.Log under the tag "tag", with
 * each call gated by the allow flag.
 */
package com.norvario.wbj.utils;

import android.util.Log;

public class MyLog {

    /**
     * Set to true both here and in the static block; setting it to false would silence every
     * method.
     */
    private static boolean allow = true;
    private static final String TAG = "tag";

    public MyLog() {
    }

    static {
        allow = true;
    }

    public static void i(String value) {
        if(allow) {
            Log.i("tag", value);
        }

    }

    public static void d(String value) {
        if(allow) {
            Log.d("tag", value);
        }

    }

    public static void v(String value) {
        if(allow) {
            Log.v("tag", value);
        }

    }

    public static void e(String value) {
        if(allow) {
            Log.e("tag", value);
        }

    }

    public static void e(Throwable tr) {
        if(allow) {
            Log.e("tag", tr.getMessage(), tr);
        }

    }
}
