package com.mirero.msdk.interfaces;

import org.json.JSONObject;

/**
 * The answer of a request to the MSDK server: its code (200 for success), message and data, on the main thread.
 */
public interface IMRequestCallback {

    /**
     * BaseAdapter treats any code but 200 as failure.
     */
    void onMSDKRequestCallback(int code, String msg, JSONObject data);
}
