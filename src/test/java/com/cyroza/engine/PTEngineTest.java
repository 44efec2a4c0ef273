/*
 * Robolectric tests that start the engine against a local BI server and check what arrives there;
 * the server records each request's path, parameters, trace id and error. Most tests call
 * startEngine, which returns with the init answer and the open pingback already recorded. await
 * then waits for an exact total, so extra or duplicate sends fail. Free ports, bound and released
 * again, act as hosts that refuse connections. tearDown releases the platform singleton and stops
 * the server.
 */
package com.cyroza.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cyroza.engine.controller.DataHandle;
import com.cyroza.engine.controller.PTController;
import com.cyroza.engine.manager.impl.AnalyticsManagerImpl;
import com.cyroza.engine.pingback.StatisticManager;
import com.cyroza.engine.thirdplatform.ThirdPlatformManager;
import com.cyroza.engine.track.AttributionTracker;
import com.cyroza.engine.track.TrackEvent;
import com.cyroza.manager.AnalyticsManager;
import com.cyroza.network.BIRequest;
import com.cyroza.network.NetUtils;
import com.cyroza.network.NetworkUtil;
import com.cyroza.network.PTNetworkClientURLConnectionImpl;
import com.cyroza.network.PTRequest;
import com.cyroza.network.PTRequestCallBackListener;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BiServer;
import standin.GameServer;
import standin.TestEngine;

@RunWith(RobolectricTestRunner.class)
public class PTEngineTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> answers = Collections.synchronizedList(new ArrayList<>());
    private BiServer bi;

    @Before
    public void setUp() {
        // These statics outlive a single test, so each is reset here: the channel id, the tracked
        // events and the server-set log status.
        AnalyticsManagerImpl.mChannelID = null;
        AttributionTracker.TRACKED.clear();
        PTNetworkClientURLConnectionImpl.log_status = null;
    }

    @After
    public void tearDown() {
        // Releases the engine singleton so the next test can init it again; the server is stopped
        // only if this test started one.
        PTPlatform.release();
        if (bi != null) {
            bi.stop();
        }
    }

    /** The settings file's engine, pointed at a BI stand-in on a free port; waits for OPEN. */
    private void startEngine() throws Exception {
        bi = TestEngine.start(context, answers::add);
        // Exactly one answer, SUCCESS, is present when start returns, and the first record is the
        // open pingback, so later records start at index 1.
        assertEquals(Collections.singletonList(PTPlatform.PlatformInitCompleteCallback.SUCCESS), answers);
        assertEquals("/bi-agent/api/pingback/open", bi.getRecords().get(0).path);
    }

    private List<BiServer.Record> await(int count) throws InterruptedException {
        // Waits up to 10 s for count records and then 300 ms more, so a late extra send makes the
        // exact count check fail; the failure message lists every record.
        List<BiServer.Record> records = bi.awaitRecords(count, 10000);
        Thread.sleep(300);
        assertEquals(bi.getRecords().toString(), count, bi.getRecords().size());
        return records;
    }

    private static int free() throws Exception {
        // Port 0 asks the OS for a free port. The socket is closed on return, so connections to
        // that port are refused while nothing else takes it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void initFromSettingsFileAnswersSuccessAndSendsOpenWithDetails() throws Exception {
        // Unlike startEngine, init runs directly on the settings file's config, with the server
        // started from that same config.
        bi = BiServer.start(PTRunConfig.initFromXML(context));
        PTPlatform.init(context, answers::add);
        // init answers SUCCESS before it returns; the open pingback can come later, hence await.
        assertEquals(Collections.singletonList(PTPlatform.PlatformInitCompleteCallback.SUCCESS), answers);
        BiServer.Record open = await(1).get(0);
        assertEquals("/bi-agent/api/pingback/open", open.path);
        assertNull(open.error);
        // The open pingback carries the language "en", the channel "1" and the controller's own
        // udid.
        assertEquals("en", open.params.getString("app_lang"));
        assertEquals("1", open.params.getString("channel_id"));
        assertEquals(PTController.getInstance().getSystemInfo().udid, open.params.getString("udid"));
    }

    @Test
    public void actionsAndPingbacksGoThroughTheQueueAndArriveOnce() throws Exception {
        startEngine();
        Map<String, String> detail = new HashMap<>();
        detail.put("stage", "3");
        // A blank event value, here one space, is sent as a JSON null event_value, and the detail
        // map is sent as a JSON string.
        PTPlatform.getInstance().sendActionInfo("level_up", " ", detail);
        StatisticManager statistic = PTController.getInstance().getStatisticManager();
        statistic.sendActionInfo(StatisticManager.HEARTBEAT);
        // Records 1 and 2 follow the open pingback in call order; an empty pingback cache
        // afterwards shows nothing was kept for resending.
        List<BiServer.Record> records = await(3);
        assertEquals("/bi-agentevent", records.get(1).path);
        assertEquals("level_up", records.get(1).params.getString("event_name"));
        assertTrue(records.get(1).params.isNull("event_value"));
        assertEquals("{\"stage\":\"3\"}", records.get(1).params.getString("event_detail"));
        assertEquals("/bi-agent/v1/user/heartbeat", records.get(2).path);
        assertNull(statistic.getPingBackCache().pollEvent());
    }

    @Test
    public void analyticsSendGameInfoHeartbeatAndTutorialMirroredToAnotherChannel() throws Exception {
        startEngine();
        AnalyticsManager.GameUserInfo user = new AnalyticsManager.GameUserInfo();
        user.gameUserId = "g1";
        user.serverId = "s1";
        user.firstexperienceStep = "2";
        user.subStep = "1";
        AnalyticsManager analytics = PTPlatform.getInstance().getAnalyticsManager();
        // The first call goes out before any channel id is set. await(3) counts the open pingback
        // too, and record 2 must carry the 1001 channel set in between.
        analytics.analyticsBI(11, user);
        AnalyticsManagerImpl.setGameChannelID("1001");
        analytics.analyticsBI(12, user);
        analytics.analyticsBI(5, user);
        assertEquals("1001", await(3).get(2).params.getString("channel"));

        AnalyticsManagerImpl.setGameChannelID("2002");
        // Setting an empty id after 2002 leaves 2002 in place, as the heartbeat's channel shows
        // below.
        AnalyticsManagerImpl.setGameChannelID("");
        analytics.analyticsUser(0, user);
        List<BiServer.Record> records = await(5);
        // Records 3 and 4 carry app_id 1001 and 2002; record 4 is set_game_info with the
        // controller's udidUuid.
        assertEquals("1001", records.get(3).params.getString("app_id"));
        assertEquals("2002", records.get(4).params.getString("app_id"));
        assertEquals("/bi-agent/api/pingback/set_game_info", records.get(4).path);
        assertEquals(PTController.udidUuid, records.get(4).params.getString("udid_uuid"));

        // Waits up to 8 s for two more records. Record 6 is a heartbeat on channel 2002, and the
        // heartbeat runnable is still held afterwards.
        records = bi.awaitRecords(7, 8000);
        assertEquals("/bi-agent/v1/user/heartbeat", records.get(6).path);
        assertEquals("2002", records.get(6).params.getString("channel"));
        assertNotNull(AnalyticsManagerImpl.mRunnable);

        // A second user's heartbeat chain replaces the first one.
        AnalyticsManager.GameUserInfo next = new AnalyticsManager.GameUserInfo();
        next.gameUserId = "g2";
        next.serverId = "s1";
        analytics.analyticsUser(0, next);
        bi.awaitRecords(11, 8000);
        // The main looper is paused, so advancing it by one interval runs the pending heartbeat
        // work; an exact total of 13 means the step added two records, and record 11 already
        // belongs to g2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AnalyticsManagerImpl.mIntervalMillis));
        records = await(13);
        assertEquals("g2", records.get(11).params.getString("user_id"));
    }

    @Test
    public void clientLogTracesReachTheLogReportUntilTheServerTurnsThemOff() throws Exception {
        startEngine();
        // A trace produces a client log report as record 1, with a 32-character trace id and, in
        // data, the log as a JSON string marked ERROR.
        DataHandle.traceGooglePay(3, "ITEM_UNAVAILABLE", "launchBillingFlow");
        BiServer.Record report = await(2).get(1);
        assertEquals("/bi-agent/v1/user/game_client_log_report", report.path);
        assertEquals(32, report.traceId.length());
        String log = report.params.getString("data");
        assertTrue(log, log.contains("\"log_level\":\"ERROR\"") && log.contains("\"log_key\":\"GooglePay\""));
        DataHandle.traceApplovinAds("banner", "AppLovin", "onAdDisplayed");
        assertTrue(await(3).get(2).params.getString("data").contains("\"log_key\":\"ApplovinAds\""));

        // After init log_status holds "1". Setting it to "0" mutes traces, so 700 ms later there
        // are still only 3 records.
        assertEquals("1", PTNetworkClientURLConnectionImpl.log_status);
        PTNetworkClientURLConnectionImpl.log_status = "0";
        DataHandle.traceApplovinAds("banner", "AppLovin", "onAdDisplayed");
        Thread.sleep(700);
        assertEquals(3, bi.getRecords().size());
    }

    @Test
    public void aPostThatFailsOrIsRefusedReachesTheListener() throws Exception {
        // Posting to /none on the local game server fails with the text "HTTP 404".
        GameServer game = new GameServer(new File("stubs/standin/game"), 0, 0);
        game.start();
        List<String> failures = Collections.synchronizedList(new ArrayList<>());
        PTRequestCallBackListener listener = new PTRequestCallBackListener() {
            public void onRequestSuccess(String response) { }
            public void onRequestFail(String errorStr) { failures.add(errorStr); }
        };
        PTRequest request = new PTRequest();
        request.setRequestAddress("http://127.0.0.1:" + game.getHttpPort() + "/none");
        NetUtils.getInstance().post(request, listener);
        // Polls every 50 ms for up to 5 s.
        for (int i = 0; i < 100 && failures.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(Collections.singletonList("HTTP 404"), failures);
        // With the server stopped, the same post fails on connect, and the listener gets the
        // exception's text.
        game.stop();
        NetUtils.getInstance().post(request, listener);
        for (int i = 0; i < 100 && failures.size() < 2; i++) {
            Thread.sleep(50);
        }
        assertTrue(failures.toString(), failures.get(1).startsWith("java.net.ConnectException"));
    }

    @Test
    public void eventsReachTheTrackerAndThePlatformIsFoundByName() throws Exception {
        startEngine();
        // trackEvent reaches the tracker's recorded list with no wait.
        PTPlatform.getInstance().getTrackManager().trackEvent(new TrackEvent("purchase", null));
        assertEquals("purchase", AttributionTracker.TRACKED.get(0).getName());

        PTRunConfig config = PTRunConfig.initFromXML(context);
        ThirdPlatformManager platforms = new ThirdPlatformManager();
        platforms.init(config);
        // Lookup is by the platform's name: a configured name returns its platform, and a name not
        // in the config returns null.
        assertEquals("SocialPlatform", platforms.getThirdPlatformByName("SocialPlatform").getName());
        assertNull(platforms.getThirdPlatformByName("Facebook"));
        // Support for a name with no platform class makes init throw. The AssertionError in the
        // try is not a RuntimeException, so the catch cannot swallow it.
        config.addThirdPlatformSupport("Missing");
        try {
            new ThirdPlatformManager().init(config);
            throw new AssertionError("a platform with no class must fail init");
        } catch (RuntimeException e) {
            assertEquals("Cannot init this Platform : Missing", e.getMessage());
        }
    }

    /** Sends a BIRequest and returns how it ended: "ok code msg" or "fail code msg", once. */
    private List<String> request(String address) throws InterruptedException {
        List<String> outcome = Collections.synchronizedList(new ArrayList<>());
        new BIRequest(address, new HashMap<>()) {
            @Override
            protected void onSuccess(int code, String msg) {
                outcome.add("ok " + code + " " + msg);
            }

            @Override
            protected void onFailed(int code, String msg) {
                outcome.add("fail " + code + " " + msg);
            }
        }.connect();
        // Waits up to 5 s for the first outcome, then 300 ms more, so a second callback would show
        // up as a second list entry.
        for (int i = 0; i < 100 && outcome.isEmpty(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        return outcome;
    }

    @Test
    public void biRequestSucceedsAndTriesTheBackupHostOnce() throws Exception {
        startEngine();
        String path = "/bi-agent/v1/user/heartbeat";
        // A request straight to the server gives one success and one record.
        assertEquals("[ok 0 success]", request("https://localhost:" + bi.getPort() + path).toString());
        // The primary port refuses connections, yet the request succeeds and the server gets a
        // third record, so the request was retried on the backup host, which reaches the same
        // server.
        assertEquals("[ok 0 success]", request("https://localhost:" + free() + path).toString());
        assertEquals(3, bi.getRecords().size());

        NetworkUtil.sDebug_bi_host_address_backup = "localhost:" + free();
        // With the backup also on a refusing port, the request fails once with code 2; a path
        // without /bi-agent fails the same way.
        assertEquals("[fail 2 Unknown Error]", request("https://localhost:" + free() + path).toString());
        assertEquals("[fail 2 Unknown Error]", request("https://localhost:" + free() + "/v1/user/heartbeat").toString());
        // A port that is not a number ends with code 3 instead of 2.
        assertEquals("[fail 3 Unknown Error]", request("https://localhost:port" + path).toString());
    }

    @Test
    public void failedSendIsKeptAndResentWhenWokenOtherFailuresAreDropped() throws Exception {
        startEngine();
        StatisticManager statistic = PTController.getInstance().getStatisticManager();
        // A statistic host whose port is not a number: the heartbeat fails and is dropped, leaving
        // the cache empty.
        NetworkUtil.sDebug_statistic_host_address = "localhost:port/bi-agent";
        statistic.sendActionInfo(StatisticManager.HEARTBEAT);
        Thread.sleep(700);
        assertNull(statistic.getPingBackCache().pollEvent());

        int port = free();
        NetworkUtil.sDebug_statistic_host_address = "localhost:" + port + "/bi-agent";
        // A refused connection is handled differently: the tutorial pingback is kept, with its
        // full URL on that port.
        statistic.sendActionInfo(StatisticManager.TUTORIAL);
        Thread.sleep(700);
        assertTrue(statistic.getPingBackCache().pollEvent().getRequestURL().endsWith(port + "/bi-agent/v1/user/tutorial"));

        PTRunConfig config = PTRunConfig.initFromXML(context);
        // A server now listens on that port with the config's keys. The next send, aimed at the
        // live BI server, leads to the kept tutorial being resent to its original port exactly
        // once.
        BiServer revived = BiServer.start(port, config.getAppKey(), config.getSecretKey());
        try {
            NetworkUtil.sDebug_statistic_host_address = "localhost:" + bi.getPort() + "/bi-agent";
            statistic.sendActionInfo(StatisticManager.HEARTBEAT);
            assertEquals("/bi-agent/v1/user/tutorial", revived.awaitRecords(1, 10000).get(0).path);
            assertEquals("/bi-agent/v1/user/heartbeat", await(2).get(1).path);
            assertEquals(1, revived.getRecords().size());
        } finally {
            revived.stop();
        }
    }

    @Test
    public void dataStringAddsOnlyMissingDefaultsAndDetailsOverwrite() throws Exception {
        startEngine();
        Map<String, String> params = new HashMap<>();
        params.put("sdk_version", "9");
        params.put("model", "mine");
        // Without details, keys already present win, such as sdk_version "9" and model "mine".
        // Missing defaults are added, such as app_lang, channel_id and a timestamp in seconds, and
        // testing stays absent.
        StatisticManager.makeDataString(params, false);
        assertEquals("9", params.get("sdk_version"));
        assertEquals("en", params.get("app_lang"));
        assertEquals("1", params.get("channel_id"));
        assertEquals(String.valueOf(System.currentTimeMillis() / 1000), params.get("timestamp"));
        assertEquals("mine", params.get("model"));
        assertNull(params.get("testing"));

        // GAME_DEBUG is static, so it is reset in finally even if makeDataString throws.
        PTController.GAME_DEBUG = true;
        try {
            StatisticManager.makeDataString(params, true);
        } finally {
            PTController.GAME_DEBUG = false;
        }
        // With details and debug on, testing becomes "1", device details overwrite model with
        // "robolectric", and the udid is added.
        assertEquals("1", params.get("testing"));
        assertEquals("robolectric", params.get("model"));
        assertEquals(PTController.getInstance().getSystemInfo().udid, params.get("udid"));
    }
}
