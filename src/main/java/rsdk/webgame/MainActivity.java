/*
 * Hosts the game in a full-screen WebView. It picks the live or test URL from a saved debug flag,
 * and serves requests first from CustomWebViewCache and then, when enabled, from CacheWebView's
 * disk cache. onCreate reads the resource settings and the saved area language before it builds
 * the views, so the static fields are filled before the page loads. Area, A/B test and debug
 * changes first save or set state, then call reloadGame, which reruns loadGame on the UI thread.
 * The static helpers read the same saved area id and language and pass them to the SDK's "user"
 * plugin.
 */
package rsdk.webgame;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyroza.engine.PTPlatform;
import com.rsdk.Util.ResourcesUtil;
import com.rsdk.framework.controller.impl.RSDKPlatform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rsdk.webgame.cache.CustomWebViewCache;
import rsdk.webgame.cachewebviewlib.CacheWebView;
import rsdk.webgame.util.DealGameInfo;
import rsdk.webgame.util.GetPackageInfo;

/**
 * 游戏界面：WebView 加载游戏页面，闪屏盖在上面直到页面通知 onDOMContentLoaded，
 * 页面通过 RSDKPlatformAppInterface（JS 名同类名）调用 SDK。
 */
public class MainActivity extends Activity {

    private static final String TAG = "MainActivity";
    /** 游戏页面通过这个名字调用 RSDKPlatformAppInterface */
    public static final String JS_INTERFACE_NAME = "RSDKPlatformAppInterface";

    /**
     * Set by each loadGame and read by the request interceptor on every request, so the
     * interceptor sees the URL of the last load.
     */
    public static String gameMainUrl = "";
    public static boolean CROSS_ZONE_SWITCH = false;
    public static String crossZoneDefaultCountryCode = "";
    /**
     * onCreate compares this with "true" exactly, so any other resource value, "True" included,
     * gives a plain WebView with no disk cache.
     */
    public static String USE_CACHE = "true";
    public static String abTestSubAppId = "";
    public static JSONArray allSubs = null;
    public static boolean isLogin = false;
    public static String country = "";
    public static String language = "";

    /**
     * Static so the static getKeyAreaCommonSupAppId can reach it; it stays null until the first
     * onCreate, and that method then returns "".
     */
    private static DealGameInfo dealGameInfo;
    private String gameUrl;
    private String testGameUrl;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dealGameInfo = new DealGameInfo(getApplicationContext());
        gameUrl = getString(ResourcesUtil.getStringId(this, "webgame_game_url"));
        testGameUrl = getString(ResourcesUtil.getStringId(this, "webgame_test_game_url"));
        USE_CACHE = getString(ResourcesUtil.getStringId(this, "webgame_use_cache"));
        CROSS_ZONE_SWITCH = Boolean.parseBoolean(getString(ResourcesUtil.getStringId(this, "webgame_cross_zone_switch")));
        crossZoneDefaultCountryCode = getString(ResourcesUtil.getStringId(this, "webgame_cross_zone_default_country_code"));

        country = GetPackageInfo.getDeviceCountryCode(this);
        // 切换过区域时使用该区域的语言
        String areaLanguage = dealGameInfo.getGameInfo("LatsLoginInfo", "deviceLanguage");
        language = areaLanguage.isEmpty() ? GetPackageInfo.getDeviceLanguage() : areaLanguage;
        CustomWebViewCache.initCustomWebViewCache(this);

        webView = "true".equals(USE_CACHE) ? new CacheWebView(this) : new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        ImageView splash = new ImageView(this);
        splash.setImageResource(getResources().getIdentifier("webgame_splash", "drawable", getPackageName()));
        splash.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout root = new FrameLayout(this);
        root.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added after the WebView, so the FrameLayout draws it on top; the same view is passed to
        // the JS interface below.
        root.addView(splash, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root);
        AndroidBug5497WorkaroudNew.assistActivity(this);
        // 暗号点击 WebView（触摸先经过它的监听），输入密码后开启测试环境
        HandlingEventsImple.setHandlingEventsOnClickListener(this, webView, new HandlingEventsImple.HandlingEventsCallback() {
            @Override
            public void handlingEventsListener() {
                setDebugEnabled();
            }
        });
        // The "setting" preference "setDisableCache" set to "1" turns the disk cache off, and the
        // default "0" leaves it on; a plain WebView skips this check.
        if (webView instanceof CacheWebView && "1".equals(getSharedPreferences("setting", Context.MODE_PRIVATE).getString("setDisableCache", "0"))) {
            ((CacheWebView) webView).setEnableCache(false);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // WebView calls shouldInterceptRequest on a background thread, which lets
                // CacheWebView download a missing file synchronously; returning null lets the
                // WebView fetch the URL itself.
                WebResourceResponse response = CustomWebViewCache.shouldInterceptRequest(view, url, gameMainUrl);
                if (response == null && view instanceof CacheWebView) {
                    response = ((CacheWebView) view).getCacheResponse(url);
                }
                return response;
            }
        });
        // Registered before loadGame, so the first page load already exposes the interface to
        // JavaScript.
        webView.addJavascriptInterface(new RSDKPlatformAppInterface(this, webView, splash), JS_INTERFACE_NAME);

        // The SDK init needs dealGameInfo, created at the start of onCreate, to read the saved
        // area id; without it the id reads as "".
        RSDKPlatform.getInstance().init(this, getKeyAreaCommonSupAppId());
        loadGame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PTPlatform.getInstance().onActivityResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PTPlatform.getInstance().onActivityStop();
    }

    /** 调试模式加载测试环境地址 */
    private void loadGame() {
        // The debug flag is read on every load, so setDebugEnabled and disposeDebugEnabled take
        // effect on the next reload.
        gameMainUrl = dealGameInfo.ifDebugEnabled() ? testGameUrl : gameUrl;
        Log.d(TAG, "load game " + gameMainUrl);
        webView.loadUrl(gameMainUrl);
    }

    private void reloadGame() {
        // Callers may be off the UI thread, and WebView.loadUrl must run on the UI thread, so the
        // load is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadGame();
            }
        });
    }

    public void setKeepScreenOn() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    public void goExit() {
        finish();
    }

    public void setDebugEnabled() {
        // The flag is saved before the reload because loadGame reads it to choose testGameUrl.
        dealGameInfo.setDebugEnabled();
        reloadGame();
    }

    public void disposeDebugEnabled() {
        dealGameInfo.disposeDebugEnabled();
        reloadGame();
    }

    /** 切换区域：保存区域的 subAppId 和语言，重新加载游戏 */
    public void reLoadWebviewByGameChangeArea(String subAppId, String language) {
        // Saved under the same keys that onCreate and getKeyAreaCommonSupAppId read, so the area
        // and its language also hold after a restart.
        dealGameInfo.saveGameInfo("LatsLoginInfo", "areaCommonSupAppId", subAppId);
        dealGameInfo.saveGameInfo("LatsLoginInfo", "deviceLanguage", language);
        // The parameter shadows the static field, hence the class prefix;
        // sendCommonSubAppIdToPlugin reads this value.
        MainActivity.language = language;
        reloadGame();
    }

    public void reLoadWebviewByGameChangeABTestFlag(String subAppId) {
        // Kept only in memory, unlike the area id, so after a restart the A/B id is back to its
        // initial value.
        abTestSubAppId = subAppId;
        reloadGame();
    }

    /** 上次保存的重点经营区 subAppId，没有时为 "" */
    public static String getKeyAreaCommonSupAppId() {
        return dealGameInfo == null ? "" : dealGameInfo.getGameInfo("LatsLoginInfo", "areaCommonSupAppId");
    }

    public static void sendCommonSubAppIdToPlugin() {
        String commonSubAppId = getKeyAreaCommonSupAppId();
        // With no saved area id, nothing is sent to the plugin.
        if (commonSubAppId.isEmpty()) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("commonSubAppId", commonSubAppId);
            data.put("gameLanguage", language);
            // Sends a JSON string such as {"commonSubAppId":"<id>","gameLanguage":"<lang>"} to the
            // "user" plugin's changedAreaCommonSupAppId function.
            RSDKPlatform.getInstance().callFunction("user", "changedAreaCommonSupAppId", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendABTestSubAppIdToPlugin() {
        // Sends the A/B id as a raw string with no JSON wrapping, and unlike the area version it
        // sends even when no A/B id has been set.
        RSDKPlatform.getInstance().callFunction("user", "changedABTestSubAppId", abTestSubAppId);
    }
}
