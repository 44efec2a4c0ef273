/*
 * Robolectric tests of RSDKPlatform running on a PT engine that TestEngine starts against a
 * BiServer, which receives the BI requests the engine sends. Listener proxies log each call's
 * method name and arguments into calls, so the answers for guest login, pay, ads, push, share and
 * custom functions are checked as flat lists. The last test follows analytics calls to the
 * BiServer's records by index. The sub app ids, language and channel in those records come from
 * earlier calls in the same test.
 */
package com.rsdk.framework.controller.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyroza.engine.PTPlatform;
import com.cyroza.engine.manager.impl.AnalyticsManagerImpl;
import com.cyroza.engine.track.AttributionTracker;
import com.cyroza.engine.track.TrackEvent;
import com.rsdk.Util.devicehelper.DeviceHelper;
import com.rsdk.framework.controller.LoginListener;
import com.rsdk.framework.controller.PayListener;
import com.rsdk.framework.controller.PushListener;
import com.rsdk.framework.controller.RSDKPlatformInterface;
import com.rsdk.framework.controller.ShareListener;
import com.rsdk.framework.controller.info.AnalyticsInfo;
import com.rsdk.framework.controller.info.ProductInfo;
import com.rsdk.framework.controller.info.ShareInfo;
import com.rsdk.framework.controller.info.UserInfo;
import com.rsdk.framework.java.RSDKCustomFunctionListener;
import com.rsdk.framework.java.RSDKUser;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rsdk.webgame.cachewebviewlib.utils.MD5Utils;
import standin.BiServer;
import standin.TestEngine;

@RunWith(RobolectricTestRunner.class)
public class RSDKPlatformTest {

    private Activity activity;
    private RSDKPlatform platform;
    /** Every listener call: the method's name, then its arguments. */
    private final List<Object> calls = new ArrayList<Object>();

    /**
     * Receives the engine's BI requests; tests read them by index from awaitRecords.
     */
    private BiServer bi;

    /**
     * The framework starts on a running PT engine: the settings file's engine, pointed at a BI
     * stand-in on a free port.
     */
    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // mChannelID is static; clearing it before the engine starts keeps an earlier test's value
        // out of this run.
        AnalyticsManagerImpl.mChannelID = null;
        // The callback ignores the engine's start code.
        bi = TestEngine.start(activity, code -> { });
        platform = RSDKPlatform.getInstance();
        platform.init(activity, "");
    }

    @After
    public void tearDown() {
        // Releases the engine before its BI server stops.
        PTPlatform.release();
        bi.stop();
    }

    @SuppressWarnings("unchecked")
    private <T> T listener(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            calls.addAll(Arrays.asList(args));
            return null;
        });
    }

    @Test
    public void signsInGuestWithFreshTokenAndSwitchAnswersLastLogin() {
        platform.login("{\"k\":1}", listener(LoginListener.class));
        // The login answers at once, so calls holds the method name followed by the UserInfo.
        UserInfo first = (UserInfo) calls.get(1);
        String udid = DeviceHelper.getUdid(activity);
        assertEquals("onLoginSuccess", calls.get(0));
        // A guest's user id is the device udid, and the custom data passed to login comes back
        // unchanged.
        assertEquals(udid, first.getUserId());
        assertEquals("{\"k\":1}", first.getCustomData());
        // The sign is the MD5 of the udid, channel token, login time and custom data, joined in
        // that order.
        assertEquals(MD5Utils.getMD5(udid + first.getChannelToken() + first.getRsdkLoginTime() + "{\"k\":1}", false),
                first.getRsdkSign());

        calls.clear();
        platform.login("{\"k\":1}", listener(LoginListener.class));
        // A second login issues a new channel token.
        assertNotEquals(first.getChannelToken(), ((UserInfo) calls.get(1)).getChannelToken());

        calls.clear();
        platform.accountSwitch();
        // accountSwitch answers with the user id of the last login.
        assertEquals(Arrays.asList("onAccountSwitchSuccess", udid), calls);
    }

    @Test
    public void payAnswersUnpaidNamingTheProduct() throws Exception {
        ProductInfo product = new ProductInfo();
        product.setProductId("gem_60");
        product.setProductName("60 gems");
        platform.pay(product, listener(PayListener.class));
        // pay fails, with a JSON answer naming the product's id and name.
        assertEquals("onPayFail", calls.get(0));
        JSONObject answer = new JSONObject((String) calls.get(1));
        assertEquals("gem_60", answer.getString("productId"));
        assertEquals("60 gems", answer.getString("productName"));
    }

    @Test
    public void hasNoAdToShow() {
        platform.checkHasAd("{\"adId\":\"a\"}", listener(RSDKPlatformInterface.checkAdListener.class));
        platform.showAd("{\"adId\":\"a\"}", listener(RSDKPlatformInterface.AdListener.class));
        // checkHasAd ends with false, and showAd fails with code 2, echoing the ad JSON it was
        // given.
        assertEquals(Arrays.asList("onCheckEnd", false, "onFail", "2", "{\"adId\":\"a\"}"), calls);
    }

    @Test
    public void startPushAnswersRegistrationWithTagsAndAlias() throws Exception {
        platform.setTags(new ArrayList<String>(Arrays.asList("vip", "eu")));
        platform.setAlias("hero");
        platform.startPush(listener(PushListener.class));
        // Tags and alias set before startPush appear in the registration JSON, whose id is the
        // device udid; tag order is kept.
        assertEquals("onPushInitSuccess", calls.get(0));
        JSONObject registration = new JSONObject((String) calls.get(1));
        assertEquals(DeviceHelper.getUdid(activity), registration.getString("registrationId"));
        assertEquals("[\"vip\",\"eu\"]", registration.getJSONArray("tags").toString());
        assertEquals("hero", registration.getString("alias"));
    }

    @Test
    public void shareShowsSendChooser() {
        ShareInfo info = new ShareInfo();
        info.setCaption("Wanda");
        info.setDescription("Play with me");
        info.setLink("http://localhost/game");
        platform.share(info, listener(ShareListener.class));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // share starts a chooser wrapping an ACTION_SEND intent; the caption is the subject and
        // the text is the description, a newline, then the link. The listener gets success with
        // the link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Wanda", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Play with me\nhttp://localhost/game", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Arrays.asList("onShareSuccess", "http://localhost/game"), calls);
    }

    @Test
    public void callsTheAppsOwnFunctionsAndAnswersOthersEmpty() {
        // sqSDKSetLocalLanguage returns the language it was given, and changedAreaCommonSupAppId
        // takes the sub app id from commonSubAppId.
        assertEquals("fr", platform.callStringFunction("user", "sqSDKSetLocalLanguage", "fr"));
        platform.callFunction("user", "changedAreaCommonSupAppId", "{\"commonSubAppId\":\"2002\",\"gameLanguage\":\"fr\"}");
        assertEquals("2002", platform.getSubAppId());

        // TRACKED is a static list; clearing it makes this event entry 0.
        AttributionTracker.TRACKED.clear();
        platform.callFunction("user", "hyAppFlyerEvent", "{\"eventName\":\"af_level\",\"level\":\"3\"}");
        // hyAppFlyerEvent passes eventName as the event name and level as one of its params.
        TrackEvent event = AttributionTracker.TRACKED.get(0);
        assertEquals("af_level", event.getName());
        assertEquals("3", event.getParams().get("level"));

        // For plugin 600008, unknown functions answer an empty string, either as the return value
        // or through onCallBack, and the plugin id is recorded in RSDKUser.
        assertEquals("", platform.callStringFunction("600008", "startHome", ""));
        platform.callStringFunction("600008", "getFoo", "x", listener(RSDKCustomFunctionListener.class));
        assertEquals(Arrays.asList("onCallBack", ""), calls);
        assertTrue(RSDKUser.getInstance().getPluginId().contains("600008"));
    }

    @Test
    public void analyticsReachTheEngineUnderTheGivenSubAppIds() throws Exception {
        platform.login("", listener(LoginListener.class));
        AnalyticsInfo login = new AnalyticsInfo();
        login.setGameUserID("g1");
        login.setZoneID("s1");
        login.setSubAppId("2002");
        platform.loginAnalytics(login);
        // Waits for three records: entry 1 is set_game_info for the udid with the settings' app id
        // 1001, and entry 2 carries the analytics' sub app id 2002.
        List<BiServer.Record> records = bi.awaitRecords(3, 10000);
        assertEquals("/bi-agent/api/pingback/set_game_info", records.get(1).path);
        assertEquals(DeviceHelper.getUdid(activity), records.get(1).params.getString("user_id"));
        assertEquals("g1", records.get(1).params.getString("game_user_id"));
        assertEquals("1001", records.get(1).params.getString("app_id"));
        assertEquals("2002", records.get(2).params.getString("app_id"));

        platform.callFunction("user", "changedABTestSubAppId", "3003");
        AnalyticsInfo step = new AnalyticsInfo();
        step.setGameUserID("g1");
        step.setStep("3");
        step.setSubStep("1");
        platform.tutorialStepAnalytics(step);
        records = bi.awaitRecords(5, 10000);
        // After changedABTestSubAppId, the tutorial record is entry 3 with step and sub_step, and
        // entry 4 carries 3003 as its channel.
        assertEquals("/bi-agent/v1/user/tutorial", records.get(3).path);
        assertEquals("3", records.get(3).params.getString("step"));
        assertEquals("1", records.get(3).params.getString("sub_step"));
        assertEquals("3003", records.get(4).params.getString("channel"));

        // The language set here reaches the pay event's detail as lang fr.
        platform.callFunction("user", "sqSDKSetLocalLanguage", "fr");
        AnalyticsInfo pay = new AnalyticsInfo();
        pay.setOrderID("o1");
        pay.setPrice("0.99");
        platform.payAnalytics(pay);
        AnalyticsInfo custom = new AnalyticsInfo();
        custom.setCustomEventName("boss_down");
        custom.setCustomEventToken("t1");
        platform.customAnalytics(custom);
        records = bi.awaitRecords(7, 10000);
        // The pay record uses pay as its event name and the price as its value; the custom record
        // maps its name to event_name and its token to event_value.
        assertEquals("pay", records.get(5).params.getString("event_name"));
        assertEquals("0.99", records.get(5).params.getString("event_value"));
        JSONObject detail = new JSONObject(records.get(5).params.getString("event_detail"));
        assertEquals("o1", detail.getString("order_id"));
        assertEquals("fr", detail.getString("lang"));
        assertEquals("boss_down", records.get(6).params.getString("event_name"));
        assertEquals("t1", records.get(6).params.getString("event_value"));
        // The login's heartbeat (5 s on), here rather than in a later test's engine.
        assertEquals("/bi-agent/v1/user/heartbeat", bi.awaitRecords(9, 10000).get(8).path);
    }
}
