package rsdk.webgame;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.fenriro.wanda.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

import com.cyroza.engine.PTRunConfig;

import standin.BiServer;
import standin.GameServer;

/**
 * The app's start: launches RunTimeActivity as Android would, answers its permission request (input
 * "&lt;calls file&gt; deny" denies once first), follows its intent into MainActivity, then plays the game page:
 * each line of the calls file is a bridge method and its arguments ("name arg1 | arg2"), called on the object
 * MainActivity registered; every URL the WebView then loads is printed. Other lines: "request &lt;url&gt;" (the
 * web engine asks MainActivity's WebViewClient), "taps &lt;12..&gt;" and "password &lt;text&gt;" (the secret taps),
 * "wait &lt;ms&gt;". ${ws} stands for the game server's WebSocket address, ${closed} for a closed port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.RecordingWebView.class)
public class StartApp {

    /** Keeps every URL a WebView loads, javascript: ones included. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so it collects loads from every WebView for the whole test; settle prints from
         * index shown onward and never clears the list.
         */
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // The shadow's usual handling runs first; the URL is then recorded whatever its
            // scheme.
            super.loadUrl(url);
            loaded.add(url);
        }
    }

    private BiServer bi;
    private MainActivity main;
    private WebView webView;
    private View splash;
    /**
     * The last printed screen summary; starting empty makes the first settle always print one.
     */
    private String state = "";
    /**
     * Count of entries in RecordingWebView.loaded already printed.
     */
    private int shown;
    /**
     * The last dialog reported, so settle reports each dialog only once.
     */
    private AlertDialog seenDialog;

    @Test
    public void start() throws Exception {
        // Word 0 is the calls file and the optional word 1 is "deny"; an empty property gives a
        // single empty word.
        String[] input = System.getProperty("example.input", "").trim().split("\\s+");
        Application app = RuntimeEnvironment.getApplication();
        URL gameUrl = new URL(app.getString(R.string.webgame_game_url));
        // Listens on the port of the game URL resource; its WebSocket port is what ${ws} is
        // replaced with.
        GameServer gameServer = new GameServer(new File("stubs/standin/game"), gameUrl.getPort(), 0);
        gameServer.start();
        bi = BiServer.start(PTRunConfig.initFromXML(app));
        // Binding port 0 and closing it at once yields a port with nothing listening, used for
        // ${closed}.
        ServerSocket closed = new ServerSocket(0);
        String closedAddress = "127.0.0.1:" + closed.getLocalPort();
        closed.close();

        System.out.println("== launch: RunTimeActivity");
        RunTimeActivity runtime = Robolectric.buildActivity(RunTimeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(runtime).getLastRequestedPermission();
        System.out.println("permission request: " + Arrays.toString(request.requestedPermissions));
        if (input.length > 1 && "deny".equals(input[1])) {
            // Marks each permission as one whose rationale should be shown, so the denial goes
            // through the activity's rationale branch, whose dialog is read below.
            for (String permission : request.requestedPermissions) {
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
            }
            System.out.println("user denies");
            runtime.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers(request, PackageManager.PERMISSION_DENIED));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + " -> user taps " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Running the looper lets the repeated permission request be made before it is read
            // again.
            idle();
            request = shadowOf(runtime).getLastRequestedPermission();
            System.out.println("permission request again: " + Arrays.toString(request.requestedPermissions));
        }
        System.out.println("user grants");
        // Grants the permissions in the shadow application before the callback, so permission
        // checks inside the activity see them granted.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        runtime.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers(request, PackageManager.PERMISSION_GRANTED));
        Intent next = shadowOf(runtime).getNextStartedActivity();
        System.out.println("started " + next.getComponent().getClassName() + ", RunTimeActivity finishing: " + runtime.isFinishing());
        // Drains the other intents RunTimeActivity started, so only the first one is used to build
        // MainActivity.
        while (shadowOf(runtime).getNextStartedActivity() != null) {
            // the permission requests' own activities
        }

        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The root layout's first child is the WebView and its second is the splash view.
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        webView = (WebView) root.getChildAt(0);
        splash = root.getChildAt(1);
        // The object MainActivity registered under JS_INTERFACE_NAME; call() invokes its public
        // methods by reflection.
        Object bridge = shadowOf(webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME);
        System.out.println("== game screen: " + webView.getClass().getSimpleName() + ", bridge " + MainActivity.JS_INTERFACE_NAME);
        settle();

        for (String line : Files.readAllLines(new File(input[0]).toPath())) {
            line = line.replace("${ws}", "127.0.0.1:" + gameServer.getWebSocketPort()).replace("${closed}", closedAddress);
            if (line.isBlank()) {
                continue;
            }
            if (line.startsWith("#")) {
                System.out.println("==" + line.substring(1));
                continue;
            }
            System.out.println("> " + line);
            // Splits at the first space only, so the argument keeps its inner spaces.
            String[] words = line.split(" ", 2);
            String arg = words.length > 1 ? words[1] : "";
            if (words[0].equals("wait")) {
                for (long end = System.currentTimeMillis() + Long.parseLong(arg); System.currentTimeMillis() < end; ) {
                    Thread.sleep(20);
                    idle();
                }
            } else if (words[0].equals("request")) {
                // Calls the WebViewClient directly, as the web engine would; null means the
                // WebView would load the URL itself.
                WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, arg);
                String body = response == null ? "" : new String(response.getData().readAllBytes());
                System.out.println(response == null ? "  request: not intercepted (the WebView loads it itself)"
                        : "  request: " + response.getMimeType() + ", " + body.length() + " bytes: " + body.split("\n")[0]);
            } else if (words[0].equals("taps")) {
                int width = main.getResources().getDisplayMetrics().widthPixels;
                for (char c : arg.toCharArray()) {
                    // Each character sends one ACTION_DOWN at y = 1: '1' taps the left edge (x =
                    // 1) and any other character taps the right edge (width - 1), so "12" taps
                    // left and then right.
                    webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c == '1' ? 1 : width - 1, 1, 0));
                }
            } else if (words[0].equals("password")) {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                ((EditText) shadowOf(dialog).getView()).setText(arg);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                if (words[0].equals("forceAppExit")) {
                    // BI records are printed first because this call may end the process; the
                    // shutdown hook then reports the System.exit and whether killProcess was
                    // called for this pid.
                    printBiRecords();
                    int pid = android.os.Process.myPid();
                    Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("  process ended by System.exit"
                            + (ShadowProcess.wasKilled(pid) ? ", after killProcess(" + pid + ")" : ""))));
                }
                // Arguments are separated by " | "; an empty argument passes none, so only
                // zero-parameter bridge methods match.
                call(bridge, words[0], arg.isEmpty() ? new String[0] : arg.split(" \\| "));
            }
            settle();
        }
        printBiRecords();
        gameServer.stop();
        bi.stop();
    }

    private void printBiRecords() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(30);
            idle();
        }
        System.out.println("== the BI stand-in recorded:");
        for (BiServer.Record record : bi.getRecords()) {
            System.out.println("  " + record);
        }
    }

    /**
     * Gives every requested permission the same result.
     */
    private static int[] answers(ShadowActivity.PermissionsRequest request, int answer) {
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, answer);
        return results;
    }

    private void call(Object bridge, String name, String[] args) throws Exception {
        // Uses the first public method with a matching name and argument count; long parameters
        // are parsed from the text and every other parameter receives the string as it is.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = method.getParameterTypes()[i] == long.class ? Long.parseLong(args[i]) : args[i];
                }
                Object result = method.invoke(bridge, values);
                if (method.getReturnType() != void.class) {
                    System.out.println("  returned: " + result);
                }
                return;
            }
        }
        System.out.println("  no bridge method " + name + " with " + args.length + " arguments");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the call posted, then prints the URLs the WebView loaded and what else changed on screen. */
    private void settle() throws InterruptedException {
        // Three rounds of running the looper and sleeping 20 ms, then a final run, so work posted
        // from other threads during the call also executes.
        for (int i = 0; i < 3; i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
        List<String> loaded = RecordingWebView.loaded;
        for (; shown < loaded.size(); shown++) {
            System.out.println("  webview: " + loaded.get(shown));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Prints only logs tagged RSDKPlatform or PlainPlugin or containing "tracked", then
            // clears the log so each settle shows only new entries.
            if (item.tag.equals("RSDKPlatform") || item.tag.equals("PlainPlugin") || item.msg.contains("tracked")) {
                System.out.println("  log " + item.tag + ": " + item.msg);
            }
        }
        ShadowLog.clear();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Summarises the splash visibility, the keep-screen-on flag, the clipboard text and
        // whether MainActivity is finishing; it is printed only when it differs from the last
        // summary.
        String now = "splash " + (splash.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", keepScreenOn " + ((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0)
                + ", clipboard " + (clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : "empty")
                + ", game screen " + (main.isFinishing() ? "finished" : "open");
        if (!now.equals(state)) {
            System.out.println("  screen: " + now);
            state = now;
        }
        // Drains every activity MainActivity started; when an intent wraps another in
        // EXTRA_INTENT, that inner intent's action and extras are printed too.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("  started activity: " + started.getAction() + " " + started.getData()
                    + (inner == null ? "" : " of " + inner.getAction() + " " + inner.getExtras()));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog is reported only while it is showing and only the first time it is seen.
        if (dialog != null && dialog != seenDialog && dialog.isShowing()) {
            System.out.println("  dialog shown: " + shadowOf(dialog).getTitle());
            seenDialog = dialog;
        }
    }
}
