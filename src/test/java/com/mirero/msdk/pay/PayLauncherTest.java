package com.mirero.msdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import com.mirero.msdk.MSDKApplication;
import com.mirero.msdk.bean.GameRoleInfo;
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
        SystemClock.setCurrentTimeMillis(SystemClock.currentThreadTimeMillis() + 10_000);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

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

    private long count(String prefix) {
        return server.records().stream().filter(r -> r.startsWith(prefix)).count();
    }

    @Test
    public void invalidParamsFailWith12007AndDoNotBlockTheNextPay() throws Exception {
        MPayParams p = params(0);
        PayLauncher.pay(activity, p, new GameRoleInfo());
        p.setAmt(6);
        p.setGoodsId("");
        PayLauncher.pay(activity, p, new GameRoleInfo());
        p.setGoodsId("gem_60");
        p.setGoodsCount(0);
        PayLauncher.pay(activity, p, new GameRoleInfo());
        assertEquals(List.of("payFailed 3 12007 支付金额必须大于0", "payFailed 3 12007 商品ID不能为空",
                "payFailed 3 12007 商品数量必须大于0"), calls);

        PayLauncher.pay(activity, params(6), new GameRoleInfo());
        await(() -> count("order ") == 1);
    }

    @Test
    public void aSecondPayWithin1200msIsIgnored() throws Exception {
        PayLauncher.pay(activity, params(6), new GameRoleInfo());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        PayLauncher.pay(activity, params(6), new GameRoleInfo());
        await(() -> count("order ") == 1 && count("event ") == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PayLauncher.pay(activity, params(6), new GameRoleInfo());
        await(() -> count("order ") == 2);
    }

    @Test
    public void startPayEventCarriesTheTruncatedCentsAndLeavesOutZeroLevels() throws Exception {
        MPayParams p = params(0.29);
        p.setRole_level("0");
        GameRoleInfo role = new GameRoleInfo();
        role.setRole_vip("3");
        PayLauncher.pay(activity, p, role);
        await(() -> count("event ") == 1);
        JSONObject event = new JSONObject(server.records().stream()
                .filter(r -> r.startsWith("event start_pay ")).findFirst().get().substring(16));
        // 0.29 * 100 is 28.999999999999996 in double: the cast makes it 28.
        assertEquals(28, event.getInt("price"));
        assertEquals("3", event.getString("vip_level"));
        assertEquals("r1", event.getString("role_id"));
        assertFalse(event.has("role_level"));
    }

    @Test
    public void aRefusedOrderShowsItsReasonAndFailsWith11004() throws Exception {
        MPayParams p = params(6);
        PayLauncher.pay(activity, p, new GameRoleInfo());
        await(() -> !calls.isEmpty());
        calls.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        PayLauncher.pay(activity, p, new GameRoleInfo());
        await(() -> !calls.isEmpty());
        assertEquals("payFailed 3 11004 订单号重复: " + p.getGameOrderNo(), calls.get(0));
        assertEquals("订单号重复: " + p.getGameOrderNo(), ShadowToast.getTextOfLatestToast());
    }
}
