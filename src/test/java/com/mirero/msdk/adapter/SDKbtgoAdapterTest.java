/*
 * Robolectric tests that run the adapter from AdapterRegistry under MSDKApplication against a
 * local OrderServer, whose URL goes into the msdk_server_url setting. An MSDKListener set on
 * SaveLocalHelper turns each callback into one string in calls. Each test compares that list, the
 * server's records, SdkContext state and SuperSDK log lines. setUp builds the server, settings and
 * listener before the activity and adapter hooks, and initSDK's init 3 is the first entry the
 * login tests expect. await pumps the main looper while work on other threads finishes.
 */
package com.mirero.msdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brivivia.supersdk.common.bean.UserInfo;
import com.brivivia.supersdk.core.SdkContext;
import com.brivivia.supersdk.floatball.FloatBall;
import com.mirero.msdk.MSDKApplication;
import com.mirero.msdk.baseadapter.AdapterRegistry;
import com.mirero.msdk.baseadapter.BaseAdapter;
import com.mirero.msdk.bean.GameRoleInfo;
import com.mirero.msdk.listener.MSDKListener;
import com.mirero.msdk.mhelper.SaveLocalHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.OrderServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = MSDKApplication.class)
public class SDKbtgoAdapterTest {

    private OrderServer server;
    private Activity activity;
    private BaseAdapter adapter;
    /**
     * One entry per listener callback, in arrival order, with the type and codes joined by spaces.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Opened on port 0; the settings URL below uses whatever port getPort reports.
        server = new OrderServer(0);
        SaveLocalHelper.getInstance().getSettings().setProperty("msdk_server_url", "http://127.0.0.1:" + server.getPort());
        SaveLocalHelper.getInstance().setUsListener(new MSDKListener() {
            public void onInitSuccess(int type) { calls.add("init " + type); }
            public void onLoginSuccess(int type, String account) { calls.add("login " + type + " " + account); }
            public void onLoginFailed(int type, int code, String msg) { calls.add("loginFailed " + type + " " + code); }
            public void onLogout(int type) { calls.add("logout " + type); }
            public void onPaySuccess(int type) { calls.add("paid " + type); }
            public void onPayFailed(int type, int code, String msg) { calls.add("payFailed " + type + " " + code + " " + msg); }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = (BaseAdapter) AdapterRegistry.getAdapter();
        // onCreate and onResume run before initSDK, in activity lifecycle order.
        adapter.onCreate(activity, null);
        adapter.onResume(activity);
        adapter.initSDK(activity);
    }

    @After
    public void tearDown() {
        // Logging out clears SdkContext's current user and hides the float ball before the next
        // test; the server stops last.
        adapter.logout(activity);
        adapter.onDestroy(activity);
        server.stop();
    }

    /**
     * Polls up to 500 times, about 5 seconds: each round runs everything posted to the main
     * looper, then sleeps 10 ms so other threads can answer. The final assert fails the test on
     * timeout.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void login() throws InterruptedException {
        adapter.login(activity, "btgo");
        // Two entries are expected: init 3 from setUp, then the login result.
        await(() -> calls.size() == 2);
    }

    @Test
    public void msdksApplicationHandsItsHooksToTheSettingsListenerAfterKeepingItself() {
        // SaveLocalHelper holds the running application instance.
        assertSame(RuntimeEnvironment.getApplication(), SaveLocalHelper.getInstance().getMSDKApplication());
        List<String> logs = ShadowLog.getLogsForTag("SuperSDK").stream().map(l -> l.msg).collect(Collectors.toList());
        // The first three SuperSDK log lines show both application hooks running before the
        // activity's create hook.
        assertEquals(List.of("onAttachBaseContext", "onApplicationCreate", "onActivityCreate"), logs.subList(0, 3));
        assertSame(activity, adapter.getAppActivity());
    }

    @Test
    public void initAndLoginReachTheGameAfterTheServersCheck() throws Exception {
        login();
        String userId = SdkContext.getCurrentUser().getUserId();
        String token = SdkContext.getCurrentUser().getToken();
        // The account handed to the game is JSON: the channel user id prefixed with msdk_, and the
        // channel token.
        assertEquals(List.of("init 3", "login 3 {\"uid\":\"msdk_" + userId + "\",\"token\":\"" + token + "\"}"), calls);
        // The server saw exactly one login check, for this user.
        assertEquals(List.of("login " + userId), server.records());
        assertTrue(FloatBall.isVisible());

        // With the server gone, the check fails and the game gets loginFailed with code -1 as the
        // third entry.
        server.stop();
        adapter.login(activity, "btgo");
        await(() -> calls.size() == 3);
        assertEquals("loginFailed 3 -1", calls.get(2));
    }

    @Test
    public void aSwitchLogsOutThenLogsTheNewAccountInASecondLater() throws Exception {
        login();
        UserInfo user = SdkContext.getCurrentUser();
        // Calls the channel's switch callback directly: logout is reported at once, with no looper
        // work in between.
        SdkContext.getStateChangeCallback().onSwitchAccount(user.getUserId(), user.getToken());
        assertEquals("logout 3", calls.get(2));
        // At 999 ms the new login has not started; one more millisecond starts it, and the game
        // gets the same login string again because the user and token are unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(3, calls.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        await(() -> calls.size() == 4);
        assertEquals(calls.get(1), calls.get(3));
    }

    @Test
    public void roleReportsReachTheChannelByTheirDataType() {
        GameRoleInfo role = new GameRoleInfo();
        role.setRole_id("r1");
        role.setServer_id("s1");
        role.setRole_level(3);
        // Levels run 3, 4, 5 and 6 for roleCreate, enterGame, roleUplevel and roleLogout. Only the
        // first three produce log lines, one create and two updates, and SdkContext keeps level 5,
        // so roleLogout changes neither.
        for (String type : new String[] {"roleCreate", "enterGame", "roleUplevel", "roleLogout"}) {
            role.setDataType(type);
            adapter.submitGameRoleInfo(activity, role);
            role.setRole_level(role.getRole_level() + 1);
        }
        assertEquals("5", SdkContext.getRoleInfo().getRoleLevel());
        assertEquals("s1", SdkContext.getRoleInfo().getServerId());
        List<String> logs = ShadowLog.getLogsForTag("SuperSDK").stream().map(l -> l.msg)
                .filter(m -> m.contains("role")).collect(Collectors.toList());
        assertEquals(List.of("create role s1 r1 null 3", "update role s1 r1 null 4", "update role s1 r1 null 5"), logs);
    }

    @Test
    public void logoutTheActivityHooksAndExitReachTheChannel() throws Exception {
        login();
        adapter.onPause(activity);
        // onPause hides the float ball and onResume shows it again.
        assertFalse(FloatBall.isVisible());
        adapter.onResume(activity);
        assertTrue(FloatBall.isVisible());

        adapter.logout(activity);
        assertEquals("logout 3", calls.get(2));
        assertNull(SdkContext.getCurrentUser());
        assertFalse(FloatBall.isVisible());

        // exit finishes the game's activity.
        adapter.exit(activity);
        assertTrue(activity.isFinishing());
    }
}
