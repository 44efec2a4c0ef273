/*
 * A lazily made singleton that routes the game's calls. Sign-in and push go to the GuestUser and
 * LocalPush made in init, while pay, ads and share go to static plugins. Analytics go to the PT
 * engine's analytics manager or sendActionInfo. init must run first, since it sets the activity,
 * user and push objects that login, account switch, share, push and the analytics user id need.
 * The language and sub app id are shared state: callStringFunction stores them from the game's
 * calls, and game events and getSubAppId read them later. callStringFunction handles four function
 * names itself and passes every other one to PlainPlugin.
 */
package com.rsdk.framework.controller.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.cyroza.engine.PTPlatform;
import com.cyroza.engine.PTRunConfig;
import com.cyroza.engine.controller.PTController;
import com.cyroza.engine.manager.impl.AnalyticsManagerImpl;
import com.cyroza.engine.track.TrackEvent;
import com.cyroza.manager.AnalyticsManager;
import com.rsdk.framework.controller.LoginListener;
import com.rsdk.framework.controller.PayListener;
import com.rsdk.framework.controller.PushListener;
import com.rsdk.framework.controller.RSDKPlatformInterface;
import com.rsdk.framework.controller.ShareListener;
import com.rsdk.framework.controller.info.AnalyticsInfo;
import com.rsdk.framework.controller.info.ProductInfo;
import com.rsdk.framework.controller.info.ShareInfo;
import com.rsdk.framework.java.RSDKCustomFunctionListener;
import com.rsdk.framework.plugin.GuestUser;
import com.rsdk.framework.plugin.LocalPush;
import com.rsdk.framework.plugin.NoAds;
import com.rsdk.framework.plugin.PlainPlugin;
import com.rsdk.framework.plugin.SystemShare;
import com.rsdk.framework.plugin.UnpaidPay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The framework under the game bridge. Sign-in, pay, ads, push, share and the channel's plugins go
 * to the channel's services; analytics go to the PT engine, which init starts.
 */
public class RSDKPlatform {
    private static final String TAG = "RSDKPlatform";

    //本应用自己发给插件的方法
    public static final String FUNC_SET_LOCAL_LANGUAGE = "sqSDKSetLocalLanguage";
    public static final String FUNC_CHANGED_AREA_SUB_APP_ID = "changedAreaCommonSupAppId";
    public static final String FUNC_AB_TEST_SUB_APP_ID = "changedABTestSubAppId";
    /**
     * Its params are a JSON object with an eventName key, and they go to the engine's track
     * manager.
     */
    public static final String FUNC_APPSFLYER_EVENT = "hyAppFlyerEvent";

    /**
     * Made on the first getInstance call, under the class lock, so two threads cannot make two
     * instances.
     */
    private static RSDKPlatform sInstance;

    /**
     * Null until init. Share and push use it, and RSDKUser reads resources through it.
     */
    private Activity mActivity;
    private GuestUser mUser;
    private LocalPush mPush;
    //所在区域的公共 sub_app_id，空时为引擎的 appId
    private String mSubAppId = "";
    //游戏设置的语言，随游戏事件上报
    private String mLanguage = "";

    public static synchronized RSDKPlatform getInstance() {
        if (sInstance == null) {
            sInstance = new RSDKPlatform();
        }
        return sInstance;
    }

    /**
     * Starts the framework and under it the PT engine, whose appId is the saved area sub app id
     * when there is one ("" when not).
     */
    public void init(Activity activity, String subAppId) {
        // Every call replaces the activity, user and push objects, even when the engine is already
        // running.
        mActivity = activity;
        mUser = new GuestUser(activity);
        mPush = new LocalPush();
        mSubAppId = subAppId;
        // The language resets to "" on each init, so game events carry no lang until the game sets
        // it again.
        mLanguage = "";
        // An empty subAppId leaves PTRunConfig.SUBAPPID as it was.
        if (!TextUtils.isEmpty(subAppId)) {
            PTRunConfig.SUBAPPID = subAppId;
        }
        // The engine runs once a process: a game screen created again keeps the running one.
        if (PTController.getInstance() != null) {
            // Only the engine start is skipped; the fields above are already renewed.
            return;
        }
        PTPlatform.init(activity, new PTPlatform.PlatformInitCompleteCallback() {
            @Override
            public void onPlatformInitComplete(int errorCode) {
                // The result is only logged, and init does not wait for it.
                Log.d(TAG, "PT engine init: " + errorCode);
            }
        });
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void login(String customData, LoginListener listener) {
        // Needs init first, as mUser is only set there.
        mUser.login(customData, listener);
    }

    public void accountSwitch() {
        mUser.accountSwitch();
    }

    public void checkHasAd(String data, RSDKPlatformInterface.checkAdListener listener) {
        NoAds.checkHasAd(data, listener);
    }

    public void showAd(String data, RSDKPlatformInterface.AdListener listener) {
        NoAds.showAd(data, listener);
    }

    public void pay(ProductInfo productInfo, PayListener listener) {
        UnpaidPay.pay(productInfo, listener);
    }

    public void share(ShareInfo shareInfo, ShareListener listener) {
        SystemShare.share(mActivity, shareInfo, listener);
    }

    public void startPush(PushListener listener) {
        mPush.startPush(mActivity, listener);
    }

    public void setTags(ArrayList<String> tags) {
        mPush.setTags(tags);
    }

    public void setAlias(String alias) {
        mPush.setAlias(alias);
    }

    //登录：玩家信息与平台用户id
    public void loginAnalytics(AnalyticsInfo info) {
        PTPlatform.getInstance().getAnalyticsManager().analyticsUser(0, toGameUserInfo(info));
    }

    //新手引导（含AB测试子步骤）
    public void tutorialStepAnalytics(AnalyticsInfo info) {
        PTPlatform.getInstance().getAnalyticsManager().analyticsBI(11, toGameUserInfo(info));
    }

    //新手引导老协议：游戏不设子步骤
    public void tutorialAnalytics(AnalyticsInfo info) {
        // Same path as tutorialStepAnalytics. A game without sub steps sends "" for subStep, since
        // get gives "" for unset values.
        tutorialStepAnalytics(info);
    }

    public void registAnalytics(AnalyticsInfo info) {
        sendGameEvent("regist", "", info);
    }

    public void payAnalytics(AnalyticsInfo info) {
        // The event value is the price text, or "" when the game set none.
        sendGameEvent("pay", info.get(AnalyticsInfo.PRICE), info);
    }

    public void updateAnalytics(AnalyticsInfo info) {
        sendGameEvent("update", "", info);
    }

    public void customAnalytics(AnalyticsInfo info) {
        // Name and token come from the info itself, each "" when unset.
        sendGameEvent(info.get(AnalyticsInfo.CUSTOM_EVENT_NAME), info.get(AnalyticsInfo.CUSTOM_EVENT_TOKEN), info);
    }

    /**
     * The event's sub app id, when the game gave one, becomes the engine's game channel, so the
     * engine's reports go out under it as well.
     */
    private AnalyticsManager.GameUserInfo toGameUserInfo(AnalyticsInfo info) {
        // Called on every event, with "" when the info has no sub app id. Whichever event or
        // function call set the channel last decides it.
        AnalyticsManagerImpl.setGameChannelID(info.get(AnalyticsInfo.SUB_APP_ID));
        AnalyticsManager.GameUserInfo gameUserInfo = new AnalyticsManager.GameUserInfo();
        gameUserInfo.gameUserId = info.get(AnalyticsInfo.GAME_USER_ID);
        // The user id comes from the GuestUser, not from the game's info.
        gameUserInfo.userId = mUser.getUserId();
        gameUserInfo.gameUserName = info.get(AnalyticsInfo.GAME_USER_NAME);
        gameUserInfo.serverId = info.get(AnalyticsInfo.ZONE_ID);
        gameUserInfo.registTime = info.get(AnalyticsInfo.REGIST_TIME);
        gameUserInfo.firstexperienceStep = info.get(AnalyticsInfo.STEP);
        gameUserInfo.subStep = info.get(AnalyticsInfo.SUB_STEP);
        return gameUserInfo;
    }

    private void sendGameEvent(String eventName, String eventValue, AnalyticsInfo info) {
        // A copy, so adding lang leaves the game's info unchanged.
        Map<String, String> details = info.toMap();
        if (!TextUtils.isEmpty(mLanguage)) {
            details.put("lang", mLanguage);
        }
        PTPlatform.getInstance().sendActionInfo(eventName, eventValue, details);
    }

    public void callFunction(String pluginId, String function, String params) {
        // The returned text is dropped.
        callStringFunction(pluginId, function, params);
    }

    public void callStringFunction(String pluginId, String function, String params, RSDKCustomFunctionListener listener) {
        // The listener runs on the calling thread before this method returns.
        listener.onCallBack(callStringFunction(pluginId, function, params));
    }

    /**
     * The functions this app sends itself are done here; any other goes to the channel's plugin.
     */
    public String callStringFunction(String pluginId, String function, String params) {
        Log.d(TAG, "callStringFunction " + pluginId + "." + function + ": " + params);
        switch (function) {
            case FUNC_SET_LOCAL_LANGUAGE:
                // Stored and echoed back, and later game events carry it as lang.
                mLanguage = params;
                return mLanguage;
            case FUNC_CHANGED_AREA_SUB_APP_ID:
                try {
                    // A missing key gives "", which clears the area id, so getSubAppId falls back
                    // to the engine's appId. For example, {"commonSubAppId":"1001"} stores and
                    // returns "1001".
                    mSubAppId = new JSONObject(params).optString("commonSubAppId");
                } catch (JSONException e) {
                    Log.e(TAG, "changedAreaCommonSupAppId: " + e.getMessage());
                    // On bad JSON, the stored id and the engine's channel stay as they were.
                    return "";
                }
                AnalyticsManagerImpl.setGameChannelID(mSubAppId);
                return mSubAppId;
            case FUNC_AB_TEST_SUB_APP_ID:
                // params is the raw id, not JSON, and it sets only the engine's channel.
                // mSubAppId, and so getSubAppId, stay unchanged.
                AnalyticsManagerImpl.setGameChannelID(params);
                return params;
            case FUNC_APPSFLYER_EVENT:
                try {
                    PTPlatform.getInstance().getTrackManager().trackEvent(toTrackEvent(new JSONObject(params)));
                } catch (JSONException e) {
                    Log.e(TAG, "hyAppFlyerEvent: " + e.getMessage());
                }
                // Returns "" whether the event was tracked or its JSON failed to parse.
                return "";
            default:
                return PlainPlugin.callFunction(pluginId, function, params);
        }
    }

    /**
     * The game's event {"eventName": name, other keys: its values} as the trackers take it.
     */
    private static TrackEvent toTrackEvent(JSONObject event) {
        // Every value is read with optString, so numbers and booleans become their text.
        Map<String, String> values = new HashMap<String, String>();
        Iterator<String> keys = event.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            values.put(key, event.optString(key));
        }
        // eventName is taken out of the values, so it names the event and is not sent as one of
        // its values. For example, {"eventName":"level_up","level":5} gives the name level_up with
        // values {level="5"}.
        return new TrackEvent(values.remove("eventName"), values);
    }

    /**
     * The area's common sub app id once the game changed area, else the appId the engine runs under.
     */
    public String getSubAppId() {
        // The running engine's appId is read only when no area id is stored.
        return TextUtils.isEmpty(mSubAppId) ? PTController.getInstance().getAppId() : mSubAppId;
    }
}
