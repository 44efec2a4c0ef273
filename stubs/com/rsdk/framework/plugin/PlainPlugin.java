package com.rsdk.framework.plugin;

import android.util.Log;

/**
 * Stand-in for the channel's plugins, which are not in this project: a function the framework
 * does not do itself is logged and answered empty.
 */
public class PlainPlugin {
    private static final String TAG = "PlainPlugin";

    public static String callFunction(String pluginId, String function, String params) {
        Log.d(TAG, "plugin " + pluginId + " is not here: " + function + "(" + params + ") answered empty");
        return "";
    }
}
