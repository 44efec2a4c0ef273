/*
 * Small helpers: whether the msdk_wd_platform setting is on, a Map-to-JSON conversion, and a short
 * toast that can be requested from any thread.
 */
package com.mirero.msdk.util;

import android.app.Activity;
import android.widget.Toast;

import com.mirero.msdk.mhelper.SaveLocalHelper;

import org.json.JSONObject;

import java.util.Map;

public final class WDUtil {

    private WDUtil() {
    }

    /** WD平台：不经MSDK服务器下单，直接走渠道支付（配置 msdk_wd_platform） */
    public static boolean isWDPlatform() {
        // parseBoolean is true only for "true" in any letter case. A missing setting (null) or any
        // other text counts as false.
        return Boolean.parseBoolean(SaveLocalHelper.getInstance().getSettings().getProperty("msdk_wd_platform"));
    }

    public static JSONObject getJsonObjectMap(Map<String, String> map) {
        return new JSONObject(map);
    }

    public static void showTip(final Activity activity, final String msg) {
        // Toasts must be made on the UI thread. Called from another thread, this posts the toast
        // there and it shows after showTip returns.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
