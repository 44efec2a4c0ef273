package com.rsdk.Util.devicehelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceHelper {

    /**
     * These name the stored fallback id. Renaming either makes devices without an Android id get a
     * new UUID.
     */
    private static final String PREFS = "rsdk_device";
    private static final String KEY_UDID = "udid";

    /**
     * The device's Android id (Settings.Secure.ANDROID_ID); null or "" when it has none.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The device's unique id: the Android id, or, on a device without one, a random UUID made
     * once and kept in the app's preferences.
     */
    public static synchronized String getUdid(Context context) {
        String androidId = getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String udid = sp.getString(KEY_UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString();
            // apply writes in the background, but a later getString in this process sees the value
            // at once.
            sp.edit().putString(KEY_UDID, udid).apply();
        }
        return udid;
    }
}
