package com.cyroza;

import android.content.Context;

import com.cyroza.engine.controller.DataHandle;

/**
 * Readies what the engine needs before PTController starts.
 */
public class PTCommonPlatform {

    /**
     * Call this before PTController.init. The getInstance call is made only for what it sets up.
     */
    public static void init(Context context) {
        // The client log traces (DataHandle.traceGooglePay, ...) need its sender first.
        DataHandle.getInstance(context);
    }
}
