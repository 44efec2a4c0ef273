/*
 * Robolectric tests of MainActivity's game screen, driven through the JavaScript bridge object it
 * registers on its WebView. Most tests call a bridge method and then read the javascript: URL the
 * activity loads last, which is how answers reach the page. setUp starts the engine against a
 * local BI server, builds the activity, takes the WebView and the splash view from the content
 * layout, and starts a local game server on free ports that serves files for the cache and
 * WebSocket tests. tearDown releases the engine and stops both servers. request() calls the
 * WebView client's interception hook directly, so the cache tests can check what is served without
 * a real page.
 */
package rsdk.webgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenriro.wanda.R;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;

import com.cyroza.engine.PTPlatform;
import com.cyroza.engine.controller.PTController;
import com.cyroza.engine.track.AttributionTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import rsdk.webgame.cachewebviewlib.CacheWebView;
import standin.BiServer;
import standin.GameServer;
import standin.TestEngine;

/** The game page's jobs, each through the bridge MainActivity registers. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;
    private WebView webView;
    private View splash;
    private RSDKPlatformAppInterface bridge;
    private GameServer server;
    private BiServer bi;
    private String base;

    @Before
    public void setUp() throws Exception {
        // The field is static, so it is reset before each test so that earlier sub app ids do not
        // carry over.
        MainActivity.abTestSubAppId = "";
        // The PT engine runs first, pointed at a BI stand-in on a free port; the game screen keeps it.
        bi = TestEngine.start(RuntimeEnvironment.getApplication(), code -> { });
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The WebView must be the first child and the splash the second; the tests rely on this
        // order.
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        webView = (WebView) root.getChildAt(0);
        splash = root.getChildAt(1);
        // The tests call the same object the page would reach under JS_INTERFACE_NAME.
        bridge = (RSDKPlatformAppInterface) shadowOf(webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME);
        // Ports 0 and 0 ask for free ports, which are read back through getHttpPort and
        // getWebSocketPort.
        server = new GameServer(new File("stubs/standin/game"), 0, 0);
        server.start();
        base = "http://127.0.0.1:" + server.getHttpPort() + "/";
    }

    @After
    public void tearDown() throws Exception {
        PTPlatform.release();
        bi.stop();
        server.stop();
    }

    private String js() {
        // Bridge answers may be posted to the main thread, so the looper is drained before the
        // last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    private String request(String url) throws Exception {
        // A null response means the client did not serve the URL itself. The cache tests read null
        // as nothing being served while the server is down.
        WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, url);
        return response == null ? null : new String(response.getData().readAllBytes());
    }

    @Test
    public void gameScreenLoadsTheGameAndHidesTheSplash() {
        assertTrue(webView instanceof CacheWebView);
        assertEquals(main.getString(R.string.webgame_game_url), js());
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The splash stays visible until the page reports DOMContentLoaded. js() then runs the
        // posted change that hides it.
        bridge.onDOMContentLoaded();
        bridge.keepScreenOn();
        js();
        assertEquals(View.GONE, splash.getVisibility());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /** The string the page gets: the javascript: URL decoded as the WebView does, then the literal after prefix read. */
    private static String literal(String js, String prefix) throws Exception {
        // The last character dropped is the closing ')'. Percent escapes are decoded first, and
        // then JSONTokener reads the quoted argument back into a Java string.
        return (String) new JSONTokener(Uri.decode(js.substring(prefix.length(), js.length() - 1))).nextValue();
    }

    @Test
    public void channelServices() throws Exception {
        // The quote, percent sign and backslash must all survive the trip into the javascript: URL
        // and back.
        bridge.login("it's 100% a\\b");
        JSONObject user = new JSONObject(literal(js(), "javascript:RSDKClient.loginCallback(RSDKCode.RET_LOGIN_SUCCESS,"));
        assertEquals("it's 100% a\\b", user.getString("custom_data"));
        assertTrue(MainActivity.isLogin);
        bridge.logout();
        assertTrue(js().startsWith("javascript:RSDKClient.loginCallback(RSDKCode.RET_LOGOUT_SUCCESS,"));
        bridge.pay("{\"productId\":\"gem60\"}");
        // Payment fails in this build, and the callback still carries the product id it was given.
        assertTrue(js().matches("javascript:RSDKClient.payCallback\\(RSDKCode.RET_PAY_FAIL,.*gem60.*"));
        bridge.checkHasAd("{}");
        assertEquals("javascript:RSDKClient.checkHasAdCallback('2')", js());
        bridge.showAd("{}");
        assertTrue(js().startsWith("javascript:RSDKClient.showAdCallback('{\"code\""));
        bridge.share("{\"title\":\"t\",\"desc\":\"d\",\"link\":\"http://localhost/\"}");
        assertTrue(js().startsWith("javascript:RSDKClient.shareCallback(RSDKCode.RET_SHARE_SUCCESS"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        bridge.setPushTags("[\"vip\"]");
        bridge.setPushAlias("hero");
        bridge.startPush();
        assertTrue(js().matches("javascript:RSDKClient.startPushCallback\\(.*vip.*hero.*"));
        // The call returns "" directly and also posts the same empty value to the page's callback.
        assertEquals("", bridge.callStringFunction("user", "getChannelInfo", "{}"));
        assertEquals("javascript:RSDKClient.getChannelInfoCallback('')", js());
        bridge.callCustomFunctionWithCallback("user", "queryCoupons", "{}");
        assertEquals("javascript:RSDKClient.queryCouponsCallback('')", js());
    }

    @Test
    public void deviceAndAppInformation() throws Exception {
        assertEquals("2", bridge.getVersion());
        assertEquals("2", bridge.getVersionCode());
        assertEquals("35", bridge.getAndroidAPILevel());
        assertEquals(MainActivity.country, bridge.countryCode());
        assertEquals(MainActivity.language, bridge.language());
        // The bridge answers "1" while DeviceHelper reports MOBILE.
        assertEquals("1", bridge.getNetworkStatus());
        assertEquals("MOBILE", rsdk.webgame.util.DeviceHelper.getNetworkState(main));
        String deviceId = bridge.getDeviceId();
        bridge.getDeviceInfo();
        // Strips the callback wrapper and the closing quote and parenthesis, leaving only the JSON
        // argument.
        String info = js().replaceAll("^javascript:RSDKClient.getDeviceInfoCallback\\('|'\\)$", "");
        assertEquals(deviceId, new JSONObject(info).getString("deviceId"));
        assertEquals("com.fenriro.wanda", new JSONObject(info).getString("packageName"));
        // With abTestSubAppId empty, the sub app id falls back to the engine's app id.
        assertEquals(PTController.getInstance().getAppId(), bridge.getSubAppId());
    }

    @Test
    public void logEventsReachTheBiStandInUnderTheSubAppIdThatPrevails() throws Exception {
        // Logs in first, which sets MainActivity.isLogin, as channelServices shows.
        bridge.login("{}");
        String user = "{\"gameUserId\":\"u1\",\"serverId\":\"1\",\"step\":\"3\",\"sub_step\":\"2\",\"price\":\"6\"";
        for (int code = 1; code <= 7; code++) {
            bridge.logEvent("-" + code, user + "}");
        }
        // An explicit sub_app_id in the event (4) is kept; both "given" records show 4.
        bridge.logEvent("-8", "{\"customEventName\":\"given\",\"sub_app_id\":\"4\"}");
        bridge.loadUrl("{\"url\":\"about:blank\"}");
        js();
        // The AB flag reloads the game URL, and events logged after it without their own id carry
        // 3.
        bridge.setABTestFlag("{\"sub_app_id\":\"3\"}");
        assertEquals(main.getString(R.string.webgame_game_url), js());
        bridge.logEvent("-8", "{\"customEventName\":\"abtest\"}");
        // The common id 2 leaves getSubAppId at 3, yet the next event without its own id, "area",
        // is recorded with 2.
        bridge.reciveCommonSubAppId("{\"commonSubAppId\":\"2\",\"gameLanguage\":\"de\"}");
        assertEquals("3", bridge.getSubAppId());
        bridge.logEvent("-8", "{\"customEventName\":\"area\"}");
        bridge.logEvent("-8", user + ",\"customEventName\":\"given\",\"sub_app_id\":\"4\"}");
        bridge.hyAppFlyerEvent("{\"eventName\":\"af_level\"}");
        assertTrue(AttributionTracker.TRACKED.toString().contains("af_level"));
        // The first log under PlainPlugin must report that startHome was not found.
        assertTrue(ShadowLog.getLogsForTag("PlainPlugin").get(0).msg.contains("600008 is not here: startHome"));

        List<String> seen = new ArrayList<>();
        // Up to 10 s is allowed for 11 records. They are sorted afterwards because arrival order
        // across the sends is not fixed.
        for (BiServer.Record record : bi.awaitRecords(11, 10000)) {
            // The last path segment names the record. Those ending in "event" carry event_name and
            // a JSON event_detail, and "open" records are skipped.
            String path = record.path.substring(record.path.lastIndexOf('/') + 1);
            if (path.endsWith("event")) {
                String detail = record.params.getString("event_detail");
                seen.add(record.params.getString("event_name") + ":" + new JSONObject(detail).optString("sub_app_id"));
            } else if (!path.equals("open")) {
                // optString gives "" when step is absent, which is why most entries end in ':';
                // only one tutorial record carries step 3.
                seen.add(path + ":" + record.params.optString("step"));
            }
        }
        Collections.sort(seen);
        assertEquals(Arrays.asList("abtest:3", "area:2", "given:4", "given:4", "pay:", "regist:", "set_game_info:",
                "tutorial:", "tutorial:3", "update:"), seen);
    }

    @Test
    public void gameDataInBothForms() {
        bridge.saveData("{\"key\":\"score\",\"value\":\"12\"}");
        assertEquals("12", bridge.getData("score"));
        // getData accepts the key both plain and as a JSON-quoted string, and it also posts a
        // guarded getDataCallback to the page.
        assertEquals("12", bridge.getData("\"score\""));
        assertEquals("javascript:RSDKClient.getDataCallback && RSDKClient.getDataCallback(\"12\")", js());
        bridge.clearData("{\"key\":\"score\"}");
        assertEquals("", bridge.getData("score"));
        bridge.saveData("{\"key\":\"plain\",\"value\":\"x\"}");
        // clearData likewise takes either a JSON object with key or the plain key; a cleared key
        // reads back "".
        bridge.clearData("plain");
        assertEquals("", bridge.getData("plain"));
    }

    @Test
    public void clipboardLinksAndExit() {
        bridge.copyToClipboard("{\"msg\":\"code 7\"}");
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the msg field of the JSON argument is copied.
        assertEquals("code 7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        bridge.openUrl("{\"url\":\"http://localhost/news\"}");
        assertEquals("http://localhost/news", shadowOf(main).getNextStartedActivity().getDataString());
        // An empty URL falls back to the app's own market page.
        bridge.openUrl("{\"url\":\"\"}");
        assertEquals("market://details?id=com.fenriro.wanda", shadowOf(main).getNextStartedActivity().getDataString());
        // From here startActivity fails when nothing can handle the intent, so the market link
        // starts nothing.
        shadowOf(main.getApplication()).checkActivities(true);
        bridge.openUrl("{\"url\":\"market://details?id=com.fenriro.wanda\"}");
        assertNull(shadowOf(main).getNextStartedActivity());
        bridge.loadUrl("{\"url\":\"http://localhost/event\"}");
        // loadUrl opens the link inside the WebView rather than in another app.
        assertEquals("http://localhost/event", js());
        bridge.goExit();
        assertTrue(main.isFinishing());
    }

    @Test
    public void cacheWebViewServesASecondLoadFromItsCache() throws Exception {
        String script = base + "js/main.js";
        // The first request is fetched from the server and cached. After the server stops, the
        // same body must come from the cache.
        String body = request(script);
        server.stop();
        assertEquals(body, request(script));
        bridge.setDisableCache("1");
        assertEquals("1", bridge.getDisableCache());
        // With the cache disabled nothing is intercepted, and the server is down.
        assertNull(request(script));
        bridge.setDisableCache("0");
        bridge.deleteCacheByUrl(script);
        // The cache is back on, but the entry was deleted, so there is nothing to serve.
        assertNull(request(script));
        bridge.setEnableCacheForver("1");
        assertEquals("1", bridge.getEnableCacheForver());
    }

    @Test
    public void crc32ResourcesAreKeptInNewCacheAndCheckedOnTheWayOut() throws Exception {
        String hero = base + "res/hero.txt?crc32=df00bf9";
        // "0" until the file is fetched, then "1"; the quoted form of the URL is also accepted.
        assertEquals("0", bridge.checkHasLocalFile(hero));
        assertEquals("Hero sprite sheet v1\n", request(hero));
        assertEquals("1", bridge.checkHasLocalFile("\"" + hero + "\""));
        String bad = base + "res/level1.json?crc32=1234";
        // level1's crc32 parameter does not agree with its body, so unlike hero it is not kept.
        // With the server down it is not served, and the check answers "0".
        request(bad);
        server.stop();
        assertEquals("Hero sprite sheet v1\n", request(hero));
        assertNull(request(bad));
        assertEquals("0", bridge.checkHasLocalFile(bad));
        bridge.clearFileCache(hero);
        assertEquals("0", bridge.checkHasLocalFile(hero));
    }

    private String awaitJs(String part) throws Exception {
        // Socket callbacks arrive from other threads, so this polls up to 250 × 20 ms = 5 s,
        // draining the main looper on each try.
        for (int i = 0; i < 250 && !js().contains(part); i++) {
            Thread.sleep(20);
        }
        return js();
    }

    @Test
    public void webSocketEchoesAndReportsHowItClosed() throws Exception {
        String url = "ws://127.0.0.1:" + server.getWebSocketPort() + "/";
        bridge.createWebSocket("chat");
        bridge.connectWebSocket("chat", url);
        awaitJs("CONNECT_SUCCEED");
        bridge.sendWebSocketMessage("chat", "hi \"you\" 100%");
        assertEquals("javascript:chat.webSocketCallback(RSDKCode.RET_WEBSOCKET_RECEIVE_MSG_SUCCEED,\"hi \\\"you\\\" 100\\u0025\")",
                awaitJs("RECEIVE_MSG"));
        bridge.disconnectWebSocket("chat");
        // A disconnect asked for by the page is reported with the reason "DisConnect".
        assertTrue(awaitJs("CONNECT_DIS").endsWith("\"DisConnect\")"));
        bridge.connectWebSocket("chat", url);
        awaitJs("CONNECT_SUCCEED");
        // A connect while open moves the socket to the new address: its server's end is reported.
        GameServer other = new GameServer(new File("stubs/standin/game"), 0, 0);
        other.start();
        // Replaces the last URL, so the next awaitJs cannot match the earlier CONNECT_SUCCEED.
        webView.loadUrl("about:blank");
        bridge.connectWebSocket("chat", "ws://127.0.0.1:" + other.getWebSocketPort() + "/");
        awaitJs("CONNECT_SUCCEED");
        other.stop();
        // When the other server stops, its end is reported as RET_WEBSOCKET_CONNECT_TIMEOUT.
        assertTrue(awaitJs("TIMEOUT").contains("RET_WEBSOCKET_CONNECT_TIMEOUT"));
        server.stop();
        bridge.createWebSocket("lost");
        bridge.connectWebSocket("lost", url);
        // With the first server down, connecting the new socket reports RET_WEBSOCKET_ERROR. Each
        // callback is addressed to the socket's own name.
        assertTrue(awaitJs("lost.").startsWith("javascript:lost.webSocketCallback(RSDKCode.RET_WEBSOCKET_ERROR,"));
    }

    @Test
    public void secretTapsAndPasswordSwitchToTheTestEnvironment() {
        String testUrl = main.getString(R.string.webgame_test_game_url);
        bridge.setDebugEnabled();
        // setDebugEnabled loads the test game URL, and disposeDebugEnabled returns to the normal
        // one.
        assertEquals(testUrl, js());
        bridge.disposeDebugEnabled();
        assertEquals(main.getString(R.string.webgame_game_url), js());
        int width = main.getResources().getDisplayMetrics().widthPixels;
        for (char c : "12121122".toCharArray()) {
            // The same tap gesture works on the WebView: '1' taps the left edge and any other
            // character taps the right edge.
            webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c == '1' ? 1 : width - 1, 1, 0));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("ray8888");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The accepted password switches the page to the test game URL.
        assertEquals(testUrl, js());
    }
}
