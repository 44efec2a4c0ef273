package com.rsdk.framework.plugin;

import android.util.Log;

import com.rsdk.framework.controller.RSDKPlatformInterface;

/**
 * Stand-in for the channel's ad service, which is not in this project: there is never an ad to
 * show, so checkHasAd answers no and showAd fails with NO_AD and the data it got.
 */
public class NoAds {
    private static final String TAG = "NoAds";
    public static final String NO_AD = "2";

    public static void checkHasAd(String data, RSDKPlatformInterface.checkAdListener listener) {
        Log.d(TAG, "checkHasAd: " + data);
        listener.onCheckEnd(false);
    }

    public static void showAd(String data, RSDKPlatformInterface.AdListener listener) {
        Log.d(TAG, "showAd: " + data);
        listener.onFail(NO_AD, data);
    }
}
