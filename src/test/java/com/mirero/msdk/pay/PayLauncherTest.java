/*
 * Robolectric tests of PayLauncher.pay, with MSDKApplication and the com.mirero.msdk package
 * instrumented so the pay throttle reads Robolectric's clock. Each test sends pays built by params
 * to a local OrderServer. It then checks the listener strings in calls and the server's records,
 * where order and event lines show which requests arrived. The paths covered are the parameter
 * checks, the 1200 ms throttle, the start_pay event, a refused order, the server path to the
 * channel, the h5 pay dialog, the msdk_wd_platform path and the msdk_invade_fs_pay takeover.
 */
package com.mirero.msdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.brivivia.supersdk.common.model.ChudianSDK;

import com.mirero.msdk.MSDKApplication;
import com.mirero.msdk.bean.GameRoleInfo;
import com.mirero.msdk.dialog.PayDialog;
import com.mirero.msdk.bean.MPayParams;
import com.mirero.msdk.listener.MSDKListener;
import com.mirero.msdk.mhelper.SaveLocalHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.OrderServer;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that PayLauncher's throttle follows the test's clock.
@Config(application = MSDKApplication.class, instrumentedPackages = "com.mirero.msdk")
public class PayLauncherTest {

    private OrderServer server;
    private Activity activity;
    private final List<String> calls = new ArrayList<>();
    /**
     * Raised by params on each call, so every built pay has its own game order number: G1, G2 and
     * so on.
     */
    private int orderNo;

    @Before
    public void setUp() throws Exception {
        server = new OrderServer(0);
        SaveLocalHelper.getInstance().getSettings().setProperty("msdk_server_url", "http://127.0.0.1:" + server.getPort());
        SaveLocalHelper.getInstance().setUsListener(new MSDKListener() {
            public void onInitSuccess(int type) { calls.add("init " + type); }
            public void onLoginSuccess(int type, String account) { calls.add("login " + type + " " + account); }
            public void onLoginFailed(int type, int code, String msg) { calls.add("loginFailed " + type + " " + code + " " + msg); }
            public void onLogout(int type) { calls.add("logout " + type); }
            public void onPaySuccess(int type) { calls.add("paid " + type); }
            public void onPayFailed(int type, int code, String msg) { calls.add("payFailed " + type + " " + code + " " + msg); }
        });
        // The throttle counts from the last pay: start each test well past it.
        ReflectionHelpers.setStaticField(PayLauncher.class, "lastPayTime", 0L);
        // With lastPayTime at 0, the clock now stands at least 10 000 ms past it.
        SystemClock.setCurrentTimeMillis(SystemClock.currentThreadTimeMillis() + 10_000);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a pay that passes every check: amount amt, one gem_60, role r1 at level 12 on server
     * s1, and a fresh game order number.
     */
    private MPayParams params(double amt) {
        MPayParams p = new MPayParams();
        p.setAmt(amt);
        p.setGoodsId("gem_60");
        p.setGoodsName("60 gems");
        p.setGoodsCount(1);
        p.setGameOrderNo("G" + (++orderNo));
        p.setRole_id("r1");
        p.setRole_level("12");
        p.setServer_id("s1");
        return p;
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Counts server records that start with prefix; order lines record orders sent to the server
     * and event lines record reported events.
     */
    private long count(String prefix) {
        return server.records().stream().filter(r -> r.startsWith(prefix)).count();
    }

    @Test
    public void invalidParamsFailWith12007AndDoNotBlockTheNextPay() throws Exception {
        MPayParams p = params(0);
        // Each of the three pays breaks one rule: an amount of 0, an empty goods id, then a goods
        // count of 0. Each fails with 12007 before pay returns, with a message for that rule.
        PayLauncher.pay(activity, p, new GameRoleInfo());
        p.setAmt(6);
        p.setGoodsId("");
        PayLauncher.pay(activity, p, new GameRoleInfo());
        p.setGoodsId("gem_60");
        p.setGoodsCount(0);
        PayLauncher.pay(activity, p, new GameRoleInfo());
        assertEquals(List.of("payFailed 3 12007 支付金额必须大于0", "payFailed 3 12007 商品ID不能为空",
                "payFailed 3 12007 商品数量必须大于0"), calls);

        // The failed checks set no throttle, so an immediate valid pay still reaches the server.
        PayLauncher.pay(activity, params(6), new GameRoleInfo());
        await(() -> count("order ") == 1);
    }

    @Test
    public void aSecondPayWithin1200msIsIgnored() throws Exception {
        PayLauncher.pay(activity, params(6), new GameRoleInfo());
        // 1100 ms after the first pay is within the 1200 ms gap, so the second pay sends neither
        // an order nor an event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        PayLauncher.pay(activity, params(6), new GameRoleInfo());
        await(() -> count("order ") == 1 && count("event ") == 1);
        // Another 100 ms makes 1200 ms since the first accepted pay, and the third goes through;
        // the ignored pay at 1100 ms did not restart the gap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PayLauncher.pay(activity, params(6), new GameRoleInfo());
        await(() -> count("order ") == 2);
    }

    @Test
    public void startPayEventCarriesTheRoundedCentsAndLeavesOutZeroLevels() throws Exception {
        MPayParams p = params(0.29);
        // A level of 0 is left out of the event rather than sent; the vip level comes from the
        // GameRoleInfo and the role id from the params.
        p.setRole_level("0");
        GameRoleInfo role = new GameRoleInfo();
        role.setRole_vip("3");
        PayLauncher.pay(activity, p, role);
        await(() -> count("event ") == 1);
        JSONObject event = new JSONObject(server.records().stream()
                .filter(r -> r.startsWith("event start_pay ")).findFirst().get().substring(16));
        // 0.29 * 100 is 28.999999999999996 in double: rounded, it is 29.
        assertEquals(29, event.getInt("price"));
        assertEquals("3", event.getString("vip_level"));
        assertEquals("r1", event.getString("role_id"));
        assertFalse(event.has("role_level"));
    }

    @Test
    public void aRefusedOrderShowsItsReasonAndFailsWith11004() throws Exception {
        MPayParams p = params(6);
        // The first pay with this order number is accepted; waiting for its answer and then
        // clearing calls leaves only the retry's result.
        PayLauncher.pay(activity, p, new GameRoleInfo());
        await(() -> !calls.isEmpty());
        calls.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // Same params, so the same game order number: the server refuses it with 11004, and its
        // reason goes into both the failure message and a toast.
        PayLauncher.pay(activity, p, new GameRoleInfo());
        await(() -> !calls.isEmpty());
        assertEquals("payFailed 3 11004 订单号重复: " + p.getGameOrderNo(), calls.get(0));
        assertEquals("订单号重复: " + p.getGameOrderNo(), ShadowToast.getTextOfLatestToast());
    }

    private String lastOrderNo() {
        // Finds the last order record whose order number starts with MS; its second
        // space-separated token is that number.
        String last = server.records().stream().filter(record -> record.startsWith("order MS")).reduce((first, second) -> second).get();
        return last.split(" ")[1];
    }

    @Test
    public void theServerPathHandsPartnerDataToTheChannelAndReportsItsAnswer() throws Exception {
        GameRoleInfo role = new GameRoleInfo();
        // Unless ChudianSDK is set to test-paid, the channel reports the server's order number
        // with 13007. The pay also copies the params' role level and id into the GameRoleInfo.
        PayLauncher.pay(activity, params(6), role);
        await(() -> !calls.isEmpty());
        assertEquals(List.of("payFailed 3 13007 " + lastOrderNo()), calls);
        assertEquals(12, role.getRole_level());
        assertEquals("r1", role.getRole_id());

        // With test-paid on, the channel answers success; the flag is static, so finally turns it
        // off for later tests.
        ChudianSDK.setTestPaid(true);
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
            PayLauncher.pay(activity, params(6), role);
            await(() -> calls.size() == 2);
            assertEquals("paid 3", calls.get(1));
        } finally {
            ChudianSDK.setTestPaid(false);
        }
    }

    @Test
    public void aStatusPageShowsThePayDialogWhosePagePaysThroughTheChannelAndWhoseCloseCancels() throws Exception {
        MPayParams p = params(30);
        // With the h5 pay type, the result is a showing PayDialog and no listener call.
        p.setPayType("h5");
        PayLauncher.pay(activity, p, new GameRoleInfo());
        await(() -> ShadowDialog.getLatestDialog() instanceof PayDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(calls.isEmpty());
        // The dialog's page is the WebView that is the first child of its content view, loaded
        // from data that holds the order id.
        WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("\"orderid\":\"" + lastOrderNo() + "\""));
        ((PayAdapterCallback) shadowOf(page).getJavascriptInterface("msdk")).pay("{\"orderid\":\"" + lastOrderNo() + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // Calling pay on the page's msdk JavaScript object, a PayAdapterCallback, sent the pay
        // through the channel, giving 13007 with the order id, and the dialog closed.
        assertEquals(List.of("payFailed 3 13007 " + lastOrderNo()), calls);
        assertFalse(PayLauncher.payDialog.isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // A new game order number keeps the server from refusing this order as a repeat;
        // cancelling its dialog fails the pay with 13006.
        p.setGameOrderNo("G-cancel");
        PayLauncher.pay(activity, p, new GameRoleInfo());
        await(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("payFailed 3 13006 支付取消", calls.get(1));
    }

    @Test
    public void theWdPlatformPaysStraightThroughTheChannelAndParsesTheRoleLevel() throws Exception {
        // With msdk_wd_platform on, pay calls the channel straight away: there is no server record
        // and an immediate 13007 with an empty order number.
        SaveLocalHelper.getInstance().getSettings().setProperty("msdk_wd_platform", "true");
        MPayParams p = params(6);
        p.setRole_level("");
        GameRoleInfo role = new GameRoleInfo();
        role.setRole_level(5);
        PayLauncher.pay(activity, p, role);
        assertEquals(List.of("payFailed 3 13007 "), calls);
        // The empty role level became 0 in the GameRoleInfo, replacing its 5.
        assertEquals(0, role.getRole_level());
        assertTrue(server.records().isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        // A level that is not a whole number makes pay throw NumberFormatException.
        p.setRole_level("12a");
        assertThrows(NumberFormatException.class, () -> PayLauncher.pay(activity, p, role));
    }

    @Test
    public void aChannelTakeoverCarriesOnWithTheCachedParamsAndRole() throws Exception {
        // With msdk_invade_fs_pay on, pay logs the takeover under WDMSDK and then finishes with
        // the params and role it kept, giving the same 13007 and level 12 as the server path.
        SaveLocalHelper.getInstance().getSettings().setProperty("msdk_invade_fs_pay", "true");
        GameRoleInfo role = new GameRoleInfo();
        PayLauncher.pay(activity, params(6), role);
        assertTrue(ShadowLog.getLogsForTag("WDMSDK").stream().anyMatch(l -> l.msg.startsWith("当前渠道工程介入聚合支付")));
        await(() -> !calls.isEmpty());
        assertEquals(List.of("payFailed 3 13007 " + lastOrderNo()), calls);
        assertEquals(12, role.getRole_level());
    }
}
