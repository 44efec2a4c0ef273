/*
 * Holds the SDK's init settings, filled either from constructor arguments and setters or by
 * reading an XML asset through initFromXML, which defaults to CyroZaSDK.xml. The parser reads the
 * attributes of the RunConfig element into identity keys, flags, screen orientation and the
 * biagent, biSecret and crashSight values. It keeps attributes it does not know in a string map
 * and turns enabled children of ThirdPlatform and Tracker sections into ThirdPlatformConfig and
 * TrackerConfig entries. The static SUBAPPID, when non-empty before parsing, replaces the XML
 * appId. The getters hand back the list and map objects the config holds, so whatever a caller
 * adds to them becomes part of this config.
 */
package com.cyroza.engine;

import android.content.Context;
import android.widget.Toast;

import com.cyroza.engine.thirdplatform.ThirdPlatformConfig;
import com.cyroza.engine.track.TrackerConfig;
import com.cyroza.utils.PTDebug;
import com.cyroza.utils.PTNotProguard;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Init params
 */
public final class PTRunConfig implements PTNotProguard {

    /**
     * Filled by addThirdPlatformSupport and by enabled children of a ThirdPlatform element; each
     * call or element adds one entry, so a repeated name gives a repeated entry.
     */
    private List<ThirdPlatformConfig> thirdPlatformList;
    /**
     * Filled during XML parsing by enabled children of a Tracker element, or by callers adding to
     * the list that getTrackerList returns.
     */
    private List<TrackerConfig> trackerList;
    private String appId;
    private String appKey;
    private String secretKey;
    private String channelId;
    private boolean debug;
    private boolean foreign;
    /**
     * The public constructor sets this true, but the XML path leaves it false unless the file sets
     * getIMEI, so the two ways of building a config differ here.
     */
    private boolean getIMEI;
    private boolean miitSwitch;
    private boolean checkVersion;
    private Context context;
    /**
     * 指定横竖屏，默认不指定。
     */
    private int screenOrientation = SCREEN_ORIENTATION_AUTO;
    private String biagent;
    private String biSecret;
    private String biagent_backup;
    private Locale locale;
    /**
     * Starts as an empty string rather than null, so a file without crashSightAppId yields ""
     * while crashSightServerUrl stays null.
     */
    private String crashSightAppId = "";
    private String crashSightServerUrl;
    public static final int SCREEN_ORIENTATION_AUTO = 0;
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 2;

    /**
     * Used only by initFromXML; unlike the public constructor it leaves every identity field null
     * and every flag false until the file supplies them.
     */
    private PTRunConfig(Context context) {
        this.context = context;
        thirdPlatformList = new ArrayList<>();
        trackerList = new ArrayList<>();
        extraAttrMap = new HashMap<>();
    }

    /**
     * Every flag except getIMEI starts false, and locale and the biagent and biSecret fields stay
     * null, so setters must fill them if they are needed.
     */
    public PTRunConfig(Context context, String appId, String appKey, String secretKey, String channelId) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.channelId = channelId;
        thirdPlatformList = new ArrayList<>();
        trackerList = new ArrayList<>();
        extraAttrMap = new HashMap<>();
        this.debug = false;
        this.foreign = false;
        this.miitSwitch = false;
        this.getIMEI = true;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Static and shared by every config. When it is non-empty before initFromXML runs, it wins
     * over the appId attribute: SUBAPPID "sub" with appId="main" in the file gives getAppId()
     * "sub". It has no effect on the public constructor or on setAppId.
     */
    public static String SUBAPPID = "";

    /**
     * Holds RunConfig attributes the parser does not recognise as well as values from
     * setExtraAttribute; a later put with the same key replaces the earlier value.
     */
    private Map<String, String> extraAttrMap;

    public void setExtraAttribute(String key, String value) {
        extraAttrMap.put(key, value);
    }

    public String getExtraAttribute(String key) {
        return extraAttrMap.get(key);
    }

    /**
     * Returns the live map, not a copy, so changes made through it show up in getExtraAttribute.
     */
    public Map<String, String> getExtraAttributeMap() {
        return extraAttrMap;
    }

    public void addThirdPlatformSupport(String platformName) {
        // Registers the platform with a null attribute map, so ThirdPlatformConfig receives null
        // rather than an empty map.
        addThirdPlatformSupport(platformName, null);
    }

    public void addThirdPlatformSupport(String platformName, Map<String, String> attrMap) {
        thirdPlatformList.add(new ThirdPlatformConfig(platformName, attrMap));
    }

    public List<ThirdPlatformConfig> getThirdPlatformList() {
        return thirdPlatformList;
    }

    public List<TrackerConfig> getTrackerList() {
        return trackerList;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * 默认返回null
     */
    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public boolean enableCheckVersion() {
        return checkVersion;
    }

    public void setCheckVersion(boolean checkVersion) {
        this.checkVersion = checkVersion;
    }

    public Context getContext() {
        return context;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(int orientation) {
        this.screenOrientation = orientation;
    }

    public static PTRunConfig initFromXML(Context context) {
        // Delegates with the fixed asset name CyroZaSDK.xml.
        return initFromXML(context, "CyroZaSDK.xml");
    }

    public String getBiagent() {
        return biagent;
    }

    public String getBiSecret() {
        return biSecret;
    }

    public String getBiagent_backup() {
        return biagent_backup;
    }

    public boolean isForeign() {
        return foreign;
    }

    public boolean getIMEI() {
        return getIMEI;
    }

    public String getCrashSightAppId() {
        return crashSightAppId;
    }

    public String getCrashSightServerUrl() {
        return crashSightServerUrl;
    }

    public boolean isMiitSwitch() {
        return miitSwitch;
    }

    public static PTRunConfig initFromXML(Context context, String fileName) {
        // Starts from an empty config, so any attribute the file lacks keeps its Java default, and
        // after a failure the fields filled so far are kept.
        PTRunConfig config = new PTRunConfig(context);
        try {
            // These flags track whether the parser is inside a ThirdPlatform or Tracker element.
            // Only the matching end tag clears them, so every start tag nested inside, at any
            // depth, is treated as an entry.
            boolean isThirdPlatform = false, isTracker = false;
            XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = xppf.newPullParser();
            // Opens the file from the app's assets; a missing file throws and lands in the catch,
            // which returns the empty config.
            InputStream is = context.getAssets().open(fileName);
            xpp.setInput(is, "UTF-8");

            int event = xpp.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                event = xpp.getEventType();
                if (event == XmlPullParser.START_TAG) {
                    if (xpp.getName().equals("RunConfig")) {
                        int attrCount = xpp.getAttributeCount();
                        for (int i = 0; i < attrCount; i++) {
                            String name = xpp.getAttributeName(i);
                            String realValue = xpp.getAttributeValue(i);
                            if ("appId".equals(name)) {
                                config.appId = SUBAPPID.isEmpty() ? realValue : SUBAPPID;
                            } else if ("appKey".equals(name)) {
                                config.appKey = realValue;
                            } else if ("secretKey".equals(name)) {
                                config.secretKey = realValue;
                            } else if ("channelId".equals(name)) {
                                config.channelId = realValue;
                            } else if ("language".equals(name)) {
                                // Only the language is given, so the locale is built from this
                                // single string; when the attribute is absent getLocale stays
                                // null.
                                config.locale = new Locale(realValue);
                            } else if ("foreign".equals(name)) {
                                // Boolean.parseBoolean gives true only for "true" in any case;
                                // other text such as "yes" or "1" gives false.
                                config.foreign = Boolean.parseBoolean(realValue);
                            } else if ("miitSwitch".equals(name)) {
                                config.miitSwitch = Boolean.parseBoolean(realValue);
                            } else if ("checkVersion".equals(name)) {
                                config.checkVersion = Boolean.parseBoolean(realValue);
                            } else if ("debug".equals(name)) {
                                config.debug = Boolean.parseBoolean(realValue);
                            } else if ("getIMEI".equals(name)) {
                                config.getIMEI = Boolean.parseBoolean(realValue);
                            } else if ("screenOrientation".equals(name)) {
                                // Matching ignores case, and any value other than LANDSCAPE or
                                // PORTRAIT falls back to SCREEN_ORIENTATION_AUTO.
                                if ("LANDSCAPE".equalsIgnoreCase(realValue)) {
                                    config.screenOrientation = SCREEN_ORIENTATION_LANDSCAPE;
                                } else if ("PORTRAIT".equalsIgnoreCase(realValue)) {
                                    config.screenOrientation = SCREEN_ORIENTATION_PORTRAIT;
                                } else {
                                    config.screenOrientation = SCREEN_ORIENTATION_AUTO;
                                }
                            } else if ("biagent".equals(name)) {
                                config.biagent = realValue;
                            } else if ("biagentBackup".equals(name)) {
                                config.biagent_backup = realValue;
                            } else if ("biSecret".equals(name)) {
                                config.biSecret = realValue;
                            } else if ("crashSightAppId".equals(name)) {
                                config.crashSightAppId = realValue;
                            } else if ("crashSightServerUrl".equals(name)) {
                                config.crashSightServerUrl = realValue;
                            } else {
                                // Unrecognised attribute names are kept as raw strings rather than
                                // dropped; a later attribute with the same name overwrites the
                                // stored one.
                                config.extraAttrMap.put(name, realValue);
                            }
                        }
                    } else if ("ThirdPlatform".equals(xpp.getName())) {
                        isThirdPlatform = true;
                    } else if ("Tracker".equals(xpp.getName())) {
                        isTracker = true;
                    } else {
                        // An element counts as an entry only while a section flag is set, and
                        // unknown tags outside both sections are ignored. An enabled element that
                        // sits inside both sections is added to both lists.
                        if (isThirdPlatform) {
                            Map<String, String> attrMap = new HashMap<String, String>();
                            int attrCount = xpp.getAttributeCount();
                            boolean enabled = false;
                            for (int i = 0; i < attrCount; i++) {
                                String name = xpp.getAttributeName(i);
                                String value = xpp.getAttributeValue(i);
                                // The enabled attribute decides inclusion and is left out of the
                                // map that is passed on; without it, or with any value other than
                                // true, the element is skipped. Example: <Foo enabled="true"
                                // key="k"/> adds platform Foo with the map {key=k}, using the
                                // element's tag name as the platform name.
                                if ("enabled".equals(name)) {
                                    enabled = Boolean.parseBoolean(value);
                                } else {
                                    attrMap.put(name, value);
                                }
                            }
                            if (enabled) {
                                config.addThirdPlatformSupport(xpp.getName(), attrMap);
                            }
                        }
                        if (isTracker) {
                            Map<String, String> attrMap = new HashMap<String, String>();
                            int attrCount = xpp.getAttributeCount();
                            boolean enabled = false;
                            for (int i = 0; i < attrCount; i++) {
                                String name = xpp.getAttributeName(i);
                                String value = xpp.getAttributeValue(i);
                                if ("enabled".equals(name)) {
                                    enabled = Boolean.parseBoolean(value);
                                } else {
                                    attrMap.put(name, value);
                                }
                            }
                            if (enabled) {
                                config.getTrackerList().add(new TrackerConfig(xpp.getName(), attrMap));
                            }
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // Clearing the flags here ends section membership, so elements after
                    // </ThirdPlatform> or </Tracker> are no longer registered.
                    if ("ThirdPlatform".equals(xpp.getName())) {
                        isThirdPlatform = false;
                    }
                    if ("Tracker".equals(xpp.getName())) {
                        isTracker = false;
                    }
                }
                xpp.next();
            }
            is.close();
        } catch (Exception e) {
            // A parsing or I/O failure is logged and shown to the user as a short toast, and the
            // method still returns a config instead of throwing.
            PTDebug.log_warning(e);
            Toast.makeText(context, "Cannot init RunConfig from XML.", Toast.LENGTH_SHORT).show();
        }
        return config;
    }

}
