package com.brivivia.supersdk.core;

import android.os.Handler;
import android.os.Looper;

/** Runs the SDK's delayed work on the main looper, where its views live. */
public class TaskScheduler {
  public static void postDelayed(Runnable runnable, long delayMillis) {
    // Each call makes a new Handler. Posts from any thread run on the main thread.
    new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
  }
}
