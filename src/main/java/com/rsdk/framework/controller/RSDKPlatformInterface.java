/*
 * Holds the two ad callback types. One answers whether an ad is available, and the other reports
 * how showing it went.
 */
package com.rsdk.framework.controller;

public interface RSDKPlatformInterface {

    //广告检测结果
    interface checkAdListener {
        void onCheckEnd(boolean hasAds);
    }

    //广告播放结果
    interface AdListener {
        void onSuccess(String data);

        void onFail(String code, String data);
    }
}
