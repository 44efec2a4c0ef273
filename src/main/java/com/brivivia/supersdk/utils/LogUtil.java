package com.brivivia.supersdk.utils;

import android.util.Log;

/** The channel SDK's log, under one tag. */
public class LogUtil {
  private static final String TAG = "SuperSDK";

  public static void print(String msg) {
    // Every line is logged at debug level under the one tag, so logcat can filter on it.
    Log.d(TAG, msg);
  }
}
