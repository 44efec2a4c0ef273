/*
 * Wraps an event name and its params, with the app's package name, into a JSON body and posts it
 * to /event through MSDKRequest. The caller gets nothing back, and the server's answer is only
 * logged.
 */
package com.mirero.msdk.util;

import android.app.Activity;

import com.mirero.msdk.interfaces.IMRequestCallback;
import com.mirero.msdk.request.MSDKRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * Sends an event (such as start_pay) with its params to the MSDK server (/event).
 */
public final class EventReporter {

    private EventReporter() {
    }

    public static void report(Activity activity, final String event, Map<String, Object> params) {
        final JSONObject body = new JSONObject();
        try {
            body.put("package", activity.getPackageName());
            body.put("event", event);
            // Each map entry becomes a key of the nested params object.
            body.put("params", new JSONObject(params));
        } catch (Exception e) {
            WDLogUtils.e("埋点参数错误 " + event, e);
        }
        MSDKRequest.post("/event", body, new IMRequestCallback() {
            @Override
            public void onMSDKRequestCallback(int code, String msg, JSONObject data) {
                // Runs on the main thread. Code -1 here means the request or parse failed, or the
                // reply had no code.
                WDLogUtils.d("埋点上报 " + event + " " + code + " " + msg);
            }
        });
    }
}
