package com.cyroza.engine.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyroza.engine.PTRunConfig;
import com.cyroza.engine.pingback.StatisticManager;
import com.cyroza.engine.thirdplatform.ThirdPlatformManager;
import com.cyroza.engine.track.TrackManagerImpl;
import com.cyroza.manager.TrackManager;
import com.cyroza.network.NetworkUtil;
import com.rsdk.Util.devicehelper.DeviceHelper;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * The running engine: the run config, the BI hosts, the device ids and the managers.
 */
public class PTController {

    /**
     * These static flags are copied from the config on each init and keep their values after
     * release.
     */
    public static boolean GAME_DEBUG = false;
    public static boolean foreign = false;
    public static Handler mainThreadHandler;

    public static String udidAndroidIdRaw;
    /** The android id as a name-based UUID; "" without an android id. */
    public static String udidAndroidIdTurned;
    /** A random UUID made on the first run and kept in the app's preferences. */
    public static String udidUuid;
    /** The advertising id; "" as no advertising id service is in this build. */
    public static String udidAdid = "";

    private static PTController instance;

    private final PTRunConfig config;
    private final DeviceInfo systemInfo;
    private final StatisticManager statisticManager = new StatisticManager();
    private final TrackManager trackManager = new TrackManagerImpl();
    private final ThirdPlatformManager thirdPlatformManager = new ThirdPlatformManager();

    private PTController(PTRunConfig config) {
        this.config = config;
        this.systemInfo = new DeviceInfo(config.getContext());
    }

    /**
     * Points the network at the config's BI hosts, starts the managers and sends the OPEN
     * pingback once.
     */
    public static void init(PTRunConfig config) {
        NetworkUtil.setHostAddress(config);
        GAME_DEBUG = config.isDebug();
        foreign = config.isForeign();
        mainThreadHandler = new Handler(Looper.getMainLooper());
        Context context = config.getContext();
        udidAndroidIdRaw = DeviceHelper.getAndroidId(context);
        // Example: the android id "abc" always maps to the same type 3 (MD5) UUID. The id stays
        // stable without exposing the raw value.
        udidAndroidIdTurned = TextUtils.isEmpty(udidAndroidIdRaw) ? ""
                : UUID.nameUUIDFromBytes(udidAndroidIdRaw.getBytes(StandardCharsets.UTF_8)).toString();
        SharedPreferences sp = context.getSharedPreferences("PTController", Context.MODE_PRIVATE);
        // The id is read before anything is written, so only the first run of this install makes a
        // new one. Clearing the app data makes another.
        udidUuid = sp.getString("udid_uuid", null);
        if (udidUuid == null) {
            udidUuid = UUID.randomUUID().toString();
            // apply() writes in the background. The value is already in the field for this run.
            sp.edit().putString("udid_uuid", udidUuid).apply();
        }
        // The instance is set before the managers start, so getInstance is not null inside their
        // init.
        instance = new PTController(config);
        instance.statisticManager.init(config);
        instance.trackManager.init(config);
        instance.thirdPlatformManager.init(config);
        // OPEN goes out on every init call, after all three managers have started.
        instance.statisticManager.sendActionInfo(StatisticManager.OPEN);
    }

    /** null before init and after release. */
    public static PTController getInstance() {
        return instance;
    }

    /**
     * A second call does nothing. After release, getInstance is null and isNetworkAvailable
     * answers true.
     */
    public static void release() {
        if (instance != null) {
            instance.statisticManager.release();
            instance.trackManager.release();
            instance.thirdPlatformManager.release();
            instance = null;
        }
    }

    public Context getContext() {
        return config.getContext();
    }

    public String getAppId() {
        return config.getAppId();
    }

    public String getAppKey() {
        return config.getAppKey();
    }

    public String getSecretKey() {
        return config.getSecretKey();
    }

    public String getChannelId() {
        return config.getChannelId();
    }

    /** The config's language, else the device's. */
    public String getAppLanguage() {
        Locale locale = config.getLocale();
        // Example: a config locale of zh_CN gives "zh". With no config locale, the device locale's
        // language is used.
        return (locale != null ? locale : Locale.getDefault()).getLanguage();
    }

    /** The attribution SDK's device id; "" as no attribution SDK reports one in this build. */
    public String getAdjustAdidData() {
        return "";
    }

    public StatisticManager getStatisticManager() {
        return statisticManager;
    }

    public TrackManager getTrackManager() {
        return trackManager;
    }

    public DeviceInfo getSystemInfo() {
        return systemInfo;
    }
}
