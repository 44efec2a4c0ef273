/*
 * Thin wrappers over android.util.Log that put every message under the one tag WDMSDK, so
 * filtering on that tag shows all of this SDK's log lines.
 */
package com.mirero.msdk.util;

import android.util.Log;

/**
 * The aggregate SDK's log, under one tag.
 */
public final class WDLogUtils {

    private static final String TAG = "WDMSDK";

    private WDLogUtils() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
