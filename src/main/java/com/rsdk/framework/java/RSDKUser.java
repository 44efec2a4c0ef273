package com.rsdk.framework.java;

import android.content.Context;

import com.rsdk.Util.ResourcesUtil;
import com.rsdk.framework.controller.impl.RSDKPlatform;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The channel's user plugins: their ids come from the framework's settings (the string array
 * rsdk_plugin_ids), and their functions are reached through RSDKPlatform.
 */
public class RSDKUser {
    private static RSDKUser sInstance;

    public static synchronized RSDKUser getInstance() {
        if (sInstance == null) {
            sInstance = new RSDKUser();
        }
        return sInstance;
    }

    /**
     * RSDKPlatform.init must have run, since its activity supplies the resources. Without the
     * array the id is 0 and getStringArray throws.
     */
    public ArrayList<String> getPluginId() {
        Context context = RSDKPlatform.getInstance().getActivity();
        int id = ResourcesUtil.getId(context, "rsdk_plugin_ids", "array");
        // A new list on every call, so the caller may change it freely.
        return new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(id)));
    }

    public void callFunction(String pluginId, String function) {
        // The params are always "" and the function's result is dropped.
        RSDKPlatform.getInstance().callFunction(pluginId, function, "");
    }
}
