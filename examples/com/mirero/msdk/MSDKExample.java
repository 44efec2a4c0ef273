/*
 * Drives an MSDK adapter inside Robolectric from a script. run reads the steps from the input
 * file, or splits the input string on ';'. step dispatches each line by its first word to adapter
 * calls, lifecycle hooks, PayLauncher payments, main-looper clock advances, settings changes, or
 * simulated taps on the web cashier dialog and the float-ball menu. After every step, settle waits
 * for threads named msdk-request to finish, runs the main looper, and prints new SuperSDK-tagged
 * logs, the latest toast and new server records. The role field keeps the last submitted role and
 * is copied into each pay order; shownLogs and shownRecords limit the output to what each step
 * added.
 */
package com.mirero.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mirero.msdk.baseadapter.AdapterRegistry;
import com.mirero.msdk.baseadapter.BaseAdapter;
import com.mirero.msdk.bean.GameRoleInfo;
import com.mirero.msdk.bean.MPayParams;
import com.mirero.msdk.listener.MSDKListener;
import com.mirero.msdk.mhelper.SaveLocalHelper;
import com.mirero.msdk.pay.PayAdapterCallback;
import com.mirero.msdk.pay.PayLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.OrderServer;

/**
 * Plays the game and the SDK host for the btgo adapter: MSDK's Application (Robolectric creates it), an
 * activity, the game's MSDKListener, and the adapter from AdapterRegistry, driven by the steps of the input
 * file (see msdk-example.txt). The MSDK server is the stand-in standin.OrderServer at the settings' address.
 * It prints each MSDKListener callback, what ChudianSDK logged, and what the server recorded.
 */
@RunWith(RobolectricTestRunner.class)
// Instrumented so that PayLauncher's 1.2 s throttle follows the example's clock ("wait").
@Config(application = MSDKApplication.class, instrumentedPackages = "com.mirero.msdk")
public class MSDKExample {

    /**
     * Listens on the port taken from the msdk_server_url setting, so the SDK's requests reach it;
     * it is stopped in run's finally block.
     */
    private OrderServer server;
    private Activity activity;
    private BaseAdapter adapter;
    /**
     * One role is reused across all steps: each "role" step overwrites every field (a missing key
     * sets null), and payParams copies it into each order.
     */
    private final GameRoleInfo role = new GameRoleInfo();
    /**
     * Index of the next SuperSDK log entry to print, shared by showLogs, say and settle.
     */
    private int shownLogs;
    /**
     * Index of the next server record to print.
     */
    private int shownRecords;

    @Test
    public void run() throws Exception {
        final String input = System.getProperty("example.input", "");
        final File file = new File(input);
        // When the input names a file, each line is a step; otherwise the input itself is split on
        // ';', so "init;login" gives two steps.
        final List<String> steps = file.isFile() ? Files.readAllLines(file.toPath()) : List.of(input.split(";"));

        server = new OrderServer(URI.create(SaveLocalHelper.getInstance().getSettings().getProperty("msdk_server_url")).getPort());
        // The listener is registered before the activity and the adapter exist, so callbacks from
        // init onward are printed.
        SaveLocalHelper.getInstance().setUsListener(new MSDKListener() {
            public void onInitSuccess(int type) { say("onInitSuccess(" + type + ")"); }
            public void onLoginSuccess(int type, String account) { say("onLoginSuccess(" + type + ", " + account + ")"); }
            public void onLoginFailed(int type, int code, String msg) { say("onLoginFailed(" + type + ", " + code + ", " + msg + ")"); }
            public void onLogout(int type) { say("onLogout(" + type + ")"); }
            public void onPaySuccess(int type) { say("onPaySuccess(" + type + ")"); }
            public void onPayFailed(int type, int code, String msg) { say("onPayFailed(" + type + ", " + code + ", " + msg + ")"); }
        });
        // The example's clock starts at the wall clock's time, as a device's does.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = (BaseAdapter) AdapterRegistry.getAdapter();
        System.out.println("adapter " + adapter.getClass().getName());
        try {
            for (String line : steps) {
                line = line.trim();
                // Blank lines and lines starting with '#' are comments and run nothing, not even
                // settle.
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                // Split on runs of whitespace; the first word selects the step and the rest are
                // its arguments.
                step(line.split("\\s+"));
                settle();
            }
        } finally {
            server.stop();
        }
    }

    private void step(String[] w) throws Exception {
        final Map<String, String> kv = new HashMap<>();
        // Collects key=value words after the first; words without '=' or starting with '=' are
        // left out of kv, but positional steps still read them as w[1]. For example, "pay amt=6
        // order=A1" gives {amt=6, order=A1}.
        for (int i = 1; i < w.length; i++) {
            final int eq = w[i].indexOf('=');
            if (eq > 0) kv.put(w[i].substring(0, eq), w[i].substring(eq + 1));
        }
        switch (w[0]) {
            case "lifecycle": lifecycle(w[1]); break;
            case "init": adapter.initSDK(activity); break;
            case "login": adapter.login(activity, "btgo"); break;
            case "logout": adapter.logout(activity); break;
            case "exit":
                adapter.exit(activity);
                showLogs();
                System.out.println("  activity finishing: " + activity.isFinishing());
                break;
            case "role":
                role.setDataType(w[1]);
                role.setRole_id(kv.get("role_id"));
                role.setRole_name(kv.get("role_name"));
                // A missing role_level becomes 0; a non-numeric value throws and ends the run.
                role.setRole_level(Integer.parseInt(kv.getOrDefault("role_level", "0")));
                role.setServer_id(kv.get("server_id"));
                role.setServer_name(kv.get("server_name"));
                role.setRole_vip(kv.get("role_vip"));
                role.setRole_fightvalue(kv.get("role_fightvalue"));
                adapter.submitGameRoleInfo(activity, role);
                break;
            case "pay": PayLauncher.pay(activity, payParams(kv), role); break;
            // Advances Robolectric's main-looper clock by w[1] milliseconds and runs what falls
            // due, with no real time passing; the instrumented package makes PayLauncher's
            // throttle use this clock.
            case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1]))); break;
            // Only the first '=' separates key from value, so the value may itself contain '='; a
            // word without '=' makes indexOf return -1 and substring throw.
            case "set": SaveLocalHelper.getInstance().getSettings().setProperty(w[1].substring(0, w[1].indexOf('=')), w[1].substring(w[1].indexOf('=') + 1)); break;
            case "cashier": cashier(w[1]); break;
            case "switch": switchAccount(); break;
            default: System.out.println("  unknown step " + w[0]);
        }
    }

    private MPayParams payParams(Map<String, String> kv) {
        final MPayParams p = new MPayParams();
        // Defaults are amount 0 and count 1; the role fields are copied from the current role, so
        // a role never set gives a level of "0".
        p.setAmt(Double.parseDouble(kv.getOrDefault("amt", "0")));
        p.setGoodsId(kv.get("goods_id"));
        p.setGoodsName(kv.get("goods_name"));
        p.setGoodsDesc(kv.get("goods_desc"));
        p.setGoodsCount(Integer.parseInt(kv.getOrDefault("goods_count", "1")));
        p.setGameOrderNo(kv.get("order"));
        p.setPayType(kv.get("pay_type"));
        p.setRole_id(role.getRole_id());
        p.setRole_name(role.getRole_name());
        p.setRole_level(String.valueOf(role.getRole_level()));
        p.setServer_id(role.getServer_id());
        p.setServer_name(role.getServer_name());
        return p;
    }

    /**
     * Maps each hook word to the matching adapter callback; "result" always reports request code 1
     * with RESULT_OK and an empty intent.
     */
    private void lifecycle(String hook) {
        switch (hook) {
            case "create": adapter.onCreate(activity, new Bundle()); break;
            case "start": adapter.onStart(activity); break;
            case "restart": adapter.onRestart(activity); break;
            case "resume": adapter.onResume(activity); break;
            case "pause": adapter.onPause(activity); break;
            case "stop": adapter.onStop(activity); break;
            case "newintent": adapter.onNewIntent(new Intent()); break;
            case "result": adapter.onActivityResult(activity, 1, Activity.RESULT_OK, new Intent()); break;
            case "back": adapter.onBackPressed(); break;
            case "destroy": adapter.onDestroy(activity); break;
            default: System.out.println("  unknown hook " + hook);
        }
    }

    /** Plays the web cashier's page: "pay" is its button (window.msdk.pay with the page's args), "close" backs out. */
    private void cashier(String action) throws Exception {
        // Only the most recent dialog is examined; if it is missing or already dismissed, nothing
        // is done.
        final android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("  no pay dialog showing");
            return;
        }
        // The cashier page is expected as the first child of the dialog's content view.
        final WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        final String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        System.out.println("  pay dialog page: " + html);
        if ("pay".equals(action)) {
            // Takes the text between "JSON.stringify(" (15 characters long) and "))'>" in the
            // page's HTML, which is the argument the page's button passes, and hands it to the
            // registered "msdk" interface directly, in place of a click.
            final String args = html.substring(html.indexOf("JSON.stringify(") + 15, html.indexOf("))'>"));
            ((PayAdapterCallback) shadowOf(page).getJavascriptInterface("msdk")).pay(args);
        } else {
            // Any action other than "pay" cancels the dialog.
            dialog.cancel();
        }
    }

    /** Opens the float ball's menu and taps its "切换小号". */
    private void switchAccount() {
        // The float ball is the first window view whose class is exactly FrameLayout.
        final View ball = window(FrameLayout.class);
        if (ball == null) {
            System.out.println("  no float ball showing");
            return;
        }
        tap(ball);
        // Running the looper lets the menu window be added before it is searched for.
        shadowOf(Looper.getMainLooper()).idle();
        final ViewGroup menu = (ViewGroup) window(LinearLayout.class);
        // The menu's second child is the entry that gets printed and clicked.
        System.out.println("  menu: " + ((android.widget.TextView) menu.getChildAt(1)).getText());
        menu.getChildAt(1).performClick();
    }

    /**
     * Sends a down event and then an up event at (10, 10), the minimal sequence that makes a view
     * see a tap.
     */
    private static void tap(View v) {
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            final android.view.MotionEvent e = android.view.MotionEvent.obtain(0, 0, action, 10, 10, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * Matches the exact class, so subclasses are skipped; returns the first match, or null if none
     * is found.
     */
    private View window(Class<?> type) {
        final WindowManager wm = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.getClass() == type) return v;
        }
        return null;
    }

    /** Lets the MSDK server's answers arrive, then prints what ChudianSDK logged, tips, and what the server recorded. */
    private void settle() throws InterruptedException {
        // Waits while any msdk-request thread is alive, then runs the main looper; the loop
        // repeats because callbacks run by idle can start new request threads.
        do {
            while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "msdk-request".equals(t.getName()))) Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "msdk-request".equals(t.getName())));
        showLogs();
        // Only the latest toast's text is printed; reset makes the next step's count start from
        // zero.
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("  tip: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        final List<String> records = server.records();
        for (; shownRecords < records.size(); shownRecords++) System.out.println("  server: " + records.get(shownRecords));
    }

    private void showLogs() {
        // Entries tagged "SuperSDK" are printed under the label ChudianSDK, from shownLogs onward.
        final List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SuperSDK");
        for (; shownLogs < logs.size(); shownLogs++) System.out.println("  ChudianSDK: " + logs.get(shownLogs).msg);
    }

    private void say(String callback) {
        // Flushes pending logs first, so each callback line appears after the logs that led to it.
        showLogs();
        System.out.println("  MSDKListener." + callback);
    }
}
