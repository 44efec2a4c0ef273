/*
 * A process-wide store for the aggregate SDK. It keeps MSDK's Application and loads
 * msdk_config.properties from its assets. It also holds the game's listener and the order, params
 * and role cached for pay. Values stay until replaced by their setter. The settings must be loaded
 * through setMSDKApplication before getSettings, isInvadeFsPay or getUsPayExts return anything but
 * defaults.
 */
package com.mirero.msdk.mhelper;

import android.app.Application;

import com.mirero.msdk.bean.GameRoleInfo;
import com.mirero.msdk.bean.MOrderInfo;
import com.mirero.msdk.bean.MPayParams;
import com.mirero.msdk.listener.MSDKListener;
import com.mirero.msdk.util.WDLogUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * What the aggregate SDK keeps while the app runs: MSDK's Application and the settings it ships
 * (assets/msdk_config.properties), the game's listener, and the order, pay params and role of the last pay.
 */
public final class SaveLocalHelper {

    private static final String SETTINGS_FILE = "msdk_config.properties";
    private static final String PAY_EXT_PREFIX = "msdk_pay_ext.";

    /**
     * Built once when the class loads and returned by every getInstance call.
     */
    private static final SaveLocalHelper INSTANCE = new SaveLocalHelper();

    private Application msdkApplication;
    /**
     * Empty until setMSDKApplication, so lookups before then return null.
     */
    private Properties settings = new Properties();
    private MSDKListener usListener;
    private MOrderInfo usOrderInfo;
    private MPayParams csFsPayParams;
    private GameRoleInfo csGameRoleInfo;

    private SaveLocalHelper() {
    }

    public static SaveLocalHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps MSDK's Application and reads the settings from its assets.
     */
    public void setMSDKApplication(Application application) {
        this.msdkApplication = application;
        // Loaded into a fresh object and then swapped in. A missing or unreadable file is logged
        // and leaves empty settings, not null.
        final Properties loaded = new Properties();
        try (InputStream in = application.getAssets().open(SETTINGS_FILE)) {
            loaded.load(in);
        } catch (Exception e) {
            WDLogUtils.e("读取MSDK配置失败 " + SETTINGS_FILE, e);
        }
        this.settings = loaded;
    }

    public Application getMSDKApplication() {
        return msdkApplication;
    }

    public Properties getSettings() {
        return settings;
    }

    /** 渠道工程是否接管聚合支付 */
    public boolean isInvadeFsPay() {
        // True only for the text "true" in any letter case. A missing key gives false.
        return Boolean.parseBoolean(settings.getProperty("msdk_invade_fs_pay"));
    }

    /** The pay extras the settings name (msdk_pay_ext.<key>=<value>), handed to the adapter on the WD platform. */
    public Map<String, String> getUsPayExts() {
        final Map<String, String> exts = new HashMap<String, String>();
        for (String name : settings.stringPropertyNames()) {
            // The line msdk_pay_ext.channel=abc gives the entry channel → abc. Names without the
            // prefix are skipped.
            if (name.startsWith(PAY_EXT_PREFIX)) exts.put(name.substring(PAY_EXT_PREFIX.length()), settings.getProperty(name));
        }
        return exts;
    }

    public MSDKListener getUsListener() {
        return usListener;
    }

    public void setUsListener(MSDKListener usListener) {
        this.usListener = usListener;
    }

    public MOrderInfo getUsOrderInfo() {
        return usOrderInfo;
    }

    public void setUsOrderInfo(MOrderInfo usOrderInfo) {
        this.usOrderInfo = usOrderInfo;
    }

    public MPayParams getCsFsPayParams() {
        return csFsPayParams;
    }

    public void setCsFsPayParams(MPayParams csFsPayParams) {
        this.csFsPayParams = csFsPayParams;
    }

    public GameRoleInfo getCsGameRoleInfo() {
        return csGameRoleInfo;
    }

    public void setCsGameRoleInfo(GameRoleInfo csGameRoleInfo) {
        this.csGameRoleInfo = csGameRoleInfo;
    }
}
