package com.rsdk.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs plugin work on the main thread, where the channel's UI (dialogs, share sheets) must be shown.
 */
public class PluginWrapper {

    private static final Handler sMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * post always queues, even from the main thread, so the runnable runs later and never inline.
     */
    public static void runOnMainThread(Runnable runnable) {
        sMainThreadHandler.post(runnable);
    }
}
