/*
 * Stand-in for MSDK's hand-off to its third-party plugins (attribution, analytics), which this project
 * does not carry: with no plugin to reach, it logs the order each would be given.
 */
package com.mirero.msdk.util;

import android.app.Activity;

import com.mirero.msdk.bean.MOrderInfo;

public final class WDThirdPluginsUtil {

    private static final WDThirdPluginsUtil INSTANCE = new WDThirdPluginsUtil();

    private WDThirdPluginsUtil() {
    }

    public static WDThirdPluginsUtil getInstance() {
        return INSTANCE;
    }

    public void onPayRequest(Activity activity, MOrderInfo orderInfo) {
        WDLogUtils.i("onPayRequest (no third-party plugins) " + orderInfo);
    }
}
