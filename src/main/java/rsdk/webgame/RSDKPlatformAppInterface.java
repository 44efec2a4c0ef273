/*
 * Connects an H5 game running in a WebView to the native RSDK platform and to the Android device.
 * Page script calls the @JavascriptInterface methods, which read their arguments (mostly JSON
 * strings) and pass them to RSDKPlatform, MainActivity or SharedPreferences, or answer straight
 * away. Results go back to the page as return values, or as javascript: URLs that call
 * RSDKClient.<name>Callback (or a socket object named by the page), posted to the WebView's UI
 * thread. Calls share the WebSocket map, the cache flags in the "setting" preferences and
 * MainActivity's static login and sub app id fields. A socket key must be registered by
 * createWebSocket before connect, send or disconnect use it.
 */
package rsdk.webgame;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import com.rsdk.Util.devicehelper.DeviceHelper;
import com.rsdk.framework.PluginWrapper;
import com.rsdk.framework.controller.LoginListener;
import com.rsdk.framework.controller.PayListener;
import com.rsdk.framework.controller.PushListener;
import com.rsdk.framework.controller.RSDKPlatformInterface;
import com.rsdk.framework.controller.ShareListener;
import com.rsdk.framework.controller.impl.RSDKPlatform;
import com.rsdk.framework.controller.info.AnalyticsInfo;
import com.rsdk.framework.controller.info.ProductInfo;
import com.rsdk.framework.controller.info.ShareInfo;
import com.rsdk.framework.controller.info.UserInfo;
import com.rsdk.framework.java.RSDKCustomFunctionListener;
import com.rsdk.framework.java.RSDKUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rsdk.webgame.cache.CustomWebViewCache;
import rsdk.webgame.cachewebviewlib.CacheWebView;
import rsdk.webgame.util.DealGameInfo;
import rsdk.webgame.util.SharedPreferencesUtil;
import rsdk.webgame.websocket.RWebSocket;
import rsdk.webgame.websocket.RWebSocketCallback;

public class RSDKPlatformAppInterface {
    private static final String TAG = "WebAPI";
    /**
     * Several bridge methods cast this to Activity or MainActivity, so the context passed in must
     * be the MainActivity hosting the WebView.
     */
    private Context mContext;
    private WebView mWebView;
    /**
     * The splash image over the WebView; onDOMContentLoaded sets it to GONE once the page's DOM is
     * ready.
     */
    private ImageView mImageView;
    /**
     * Set by loadUrl to the last URL the page asked to load.
     */
    private String jumpUrl;
    /**
     * getSubAppId reads the saved "LatsLoginInfo"/"areaCommonSupAppId" entry through this helper.
     */
    private DealGameInfo dealGameInfo;
    /**
     * Holds one socket per name given to createWebSocket. The name is both the lookup key for
     * connect, send and disconnect and the JS object that receives its callbacks.
     */
    private Map<String, RWebSocket> mRWebSocketContainner;

    /**
     * Package-private, so only code in rsdk.webgame builds the bridge, passing the WebView it is
     * attached to and the splash view to hide later.
     */
    RSDKPlatformAppInterface(Context context, WebView webView, ImageView imageView) {
        mContext = context;
        mWebView = webView;
        mImageView = imageView;
        mRWebSocketContainner = new HashMap<String, RWebSocket>();
        dealGameInfo = new DealGameInfo(context);
    }

    @JavascriptInterface
    public void onDOMContentLoaded() {
        // Bridge methods run on a WebView background thread, not the UI thread, so the view change
        // is sent through runOnUiThread.
        Log.d(TAG, "DOMContentLoaded event triggered");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            Log.d(TAG, "隐藏闪屏");
                mImageView.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Before the SDK login starts, the cross-zone sub app id is sent to the plugin when
     * MainActivity.CROSS_ZONE_SWITCH is on, and the A/B test one when abTestSubAppId is non-empty.
     * Every listener outcome that answers the page goes to RSDKClient.loginCallback, with an
     * RSDKCode constant as the first argument.
     */
    @JavascriptInterface
    public void login(String customData) {
        //登录数据上报交叉担当
        if (MainActivity.CROSS_ZONE_SWITCH) {
            MainActivity.sendCommonSubAppIdToPlugin();
        }

        //AB测数据上报交叉投放
        if(!MainActivity.abTestSubAppId.isEmpty()){
            MainActivity.sendABTestSubAppIdToPlugin();
        }

        // customData is passed to the SDK unchanged; results arrive asynchronously on the listener
        // below, possibly on a non-UI thread, which is why each reply is posted to the WebView.
        RSDKPlatform.getInstance().login(customData, new LoginListener() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                // MainActivity.isLogin is shared state; logout sets it back to false.
                MainActivity.isLogin = true;
                // Builds one JSON object from the SDK user info; the page receives it as a single
                // quoted string argument, not as a JS object.
                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userId", userInfo.getUserId());
                    jsonObject.put("userType", userInfo.getUserType());
                    jsonObject.put("prefix", userInfo.getPrefix());
                    jsonObject.put("custom_data", userInfo.getCustomData());
                    jsonObject.put("token", userInfo.getChannelToken());
                    jsonObject.put("rsdk_sign", userInfo.getRsdkSign());
                    jsonObject.put("rsdk_login_time", userInfo.getRsdkLoginTime());
                    jsonObject.put("sessionId", userInfo.getTokenRefresh());
                    jsonObject.put("gid", userInfo.getGid());
                    //如果有AB测试的subAppId列表，也传递给H5游戏
                    if (MainActivity.allSubs != null) {
                        // all_ab_subs is added only when MainActivity.allSubs is set, so the page
                        // must treat the key as optional.
                        jsonObject.put("all_ab_subs", MainActivity.allSubs);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //resultRet: RSDKCode.RET_LOGIN_SUCCESS //登录成功回调
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The JSON text goes through toJsStringLiteral so quotes, backslashes and
                        // '%' inside user fields cannot break the javascript: URL or the string
                        // literal.
                        mWebView.loadUrl("javascript:RSDKClient.loginCallback(RSDKCode.RET_LOGIN_SUCCESS," + toJsStringLiteral(jsonObject.toString()) + ")");
                    }
                });
            }

            @Override
            public void onLoginFail(final String data) {
                mWebView.post(new Runnable() {
                    public void run() {
                        //resultRet: RSDKCode.RET_LOGIN_FAIL //登录失败回调
                        mWebView.loadUrl("javascript:RSDKClient.loginCallback(RSDKCode.RET_LOGIN_FAIL," + toJsStringLiteral(data) + ")");
                    }
                });
            }

            @Override
            public void onLoginCancel(final String data) {
                mWebView.post(new Runnable() {
                    public void run() {
                        //resultRet: RSDKCode.RET_LOGIN_CANCEL //登录取消回调
                        mWebView.loadUrl("javascript:RSDKClient.loginCallback(RSDKCode.RET_LOGIN_CANCEL," + toJsStringLiteral(data) + ")");
                    }
                });
            }

            @Override
            public void onAccountSwitchSuccess(final String data) {
                mWebView.post(new Runnable() {
                    public void run() {
                        //resultRet: RSDKCode.RET_LOGOUT_SUCCESS //切换账号成功回调
                        mWebView.loadUrl("javascript:RSDKClient.loginCallback(RSDKCode.RET_LOGOUT_SUCCESS," + toJsStringLiteral(data) + ")");
                    }
                });
            }

            @Override
            public void onAccountSwitchFail(final String data) {
                mWebView.post(new Runnable() {
                    public void run() {
                        //resultRet: RSDKCode.RET_LOGOUT_FAIL //切换账号失败回调
                        mWebView.loadUrl("javascript:RSDKClient.loginCallback(RSDKCode.RET_LOGOUT_FAIL," + toJsStringLiteral(data) + ")");
                    }
                });
            }

            @Override
            public void onCustomFunctionCallbak(final String resultRet, final String msg) {
                // resultRet is placed into the script as-is, so it is evaluated as a JS
                // expression, for example a number or an RSDKCode name; only msg is quoted.
                mWebView.post(new Runnable() {
                    public void run() {
                        //自定义回调，结果码由SDK给出
                        mWebView.loadUrl("javascript:RSDKClient.loginCallback(" + resultRet + "," + toJsStringLiteral(msg) + ")");
                    }
                });
            }

            @Override
            public void onAccountSwitchCancel(String data) {

            }

            @Override
            public void onAntiAddictionQueryAdult(String data) {

            }

            @Override
            public void onAntiAddictionQueryNoAdult(String data) {

            }

            @Override
            public void onAntiAddictionQueryNoCertification(String data) {

            }
        });
    }

    /**
     * Casts the context to MainActivity; whatever MainActivity.setKeepScreenOn does happens there.
     */
    @JavascriptInterface
    public void keepScreenOn() {
        ((MainActivity) mContext).setKeepScreenOn();
    }

    /**
     * Expects JSON like {"msg":"text"}; a missing msg copies an empty string, and text that is not
     * valid JSON is only logged, leaving the clipboard unchanged.
     */
    @JavascriptInterface
    public void copyToClipboard(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String tipsMsg = jsonObject.optString("msg");
            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("Label", tipsMsg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the SDK account switch and marks the app as logged out at once, without waiting for
     * the switch result.
     */
    @JavascriptInterface
    public void logout() {
        RSDKPlatform.getInstance().accountSwitch();
        MainActivity.isLogin = false;
    }

    @JavascriptInterface
    public void goExit() {
        ((MainActivity) mContext).goExit();
    }

    /**
     * The SDK answers through onCheckEnd; the boolean is turned into a code so it matches the
     * numbers the showAd flow uses.
     */
    @JavascriptInterface
    public void checkHasAd(final String data) {
        RSDKPlatform.getInstance().checkHasAd(data, new RSDKPlatformInterface.checkAdListener() {
            @Override
            public void onCheckEnd(final boolean hasAds) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        //hasAd 检测完成结果: true/false
                        //showAd 返回结果: 0, 2
                        int showAdCode = hasAds ? 0 : 2;
                        // hasAds true gives '0' and false gives '2'; the code is sent as a quoted
                        // string, so the page receives "0" or "2", not a number.
                        mWebView.loadUrl("javascript:RSDKClient.checkHasAdCallback('" + showAdCode + "')");
                    }
                });
            }
        });
    }

    /**
     * Success and failure both call RSDKClient.showAdCallback with a JSON string
     * {"code":..,"data":..}; success always uses code "0", and failure uses the SDK's own code.
     */
    @JavascriptInterface
    public void showAd(final String data) {
        Log.d("showAd", data);
        RSDKPlatform.getInstance().showAd(data, new RSDKPlatformInterface.AdListener() {
            @Override
            public void onSuccess(final String data) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // For the same reason as checkHasAd, "0" here means an ad is available or was
                    // shown successfully.
                    jsonObject.put("code", "0");
                    jsonObject.put("data", data);
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            // jsonObject is effectively final, so the Runnable can capture it and
                            // serialise it when it runs on the UI thread.
                            mWebView.loadUrl("javascript:RSDKClient.showAdCallback('"+jsonObject.toString()+"')");
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(final String code, final String data) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", code);
                    jsonObject.put("data", data);
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:RSDKClient.showAdCallback('"+jsonObject.toString()+"')");
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * eventCode picks which analytics call is made: -1 login, -2 tutorial step, -3 register, -4
     * cash purchase, -5 level up, -7 old-protocol tutorial, -8 custom event. Any other code, such
     * as -6, parses the JSON and reports nothing.
     */
    @JavascriptInterface
    public void logEvent(final String eventCode, String data) {
        System.out.println("调用壳子统计方法---->eventCode:" + eventCode + " and eventInfo:" + data);
        try {
            // If data is not valid JSON, the JSONException skips every branch and only a stack
            // trace is printed.
            JSONObject eventInfo = new JSONObject(data);
            //登录相关
            String gameUserID = eventInfo.optString("gameUserId");
            String gameUserName = eventInfo.optString("gameUserName");
            String roleLevel = eventInfo.optString("roleLevel");
            String roleVipLevel = eventInfo.optString("roleVipLevel");
            String zoneID = eventInfo.optString("serverId");
            String zoneName = eventInfo.optString("serverName");
            String registTimestamp = eventInfo.optString("registerTime");
            String tutorialStep = eventInfo.optString("step");
            //购买相关
            String orderID = eventInfo.optString("orderId");
            String price = eventInfo.optString("price");
            String productCount = eventInfo.optString("productCount");
            String coinNum = eventInfo.optString("coinNum");
            String productType = eventInfo.optString("productType");
            String currency = eventInfo.optString("currency");
            //自定义事件统计
            String customEventName = eventInfo.optString("customEventName");
            String customEventToken = eventInfo.optString("customEventToken");
            //公用
            String other = eventInfo.optString("other");
            //sub_app_id
            String sub_app_id = eventInfo.optString("sub_app_id");

           //AB测试用的新手引导子步骤
            String sub_step = eventInfo.optString("sub_step");

            //登录相关
            if ("-1".equals(eventCode)) {
                // The login event fills the full role profile; zone and user id are the required
                // ones.
                AnalyticsInfo userInfo = new AnalyticsInfo();
                // 玩家账号 必填
                userInfo.setGameUserID(gameUserID);
                // 玩家昵称 必填
                userInfo.setGameUserName(gameUserName);
                // 角色等级
                userInfo.setRoleLevel(roleLevel);
                // 角色vip等级
                userInfo.setRoleVipLevel(roleVipLevel);
                // 区服id 必填
                userInfo.setZoneID(zoneID);
                // 区服名称
                userInfo.setZoneName(zoneName);
                //注册时间戳
                userInfo.setRegistTimestamp(registTimestamp);
                //扩展参数，统计平台自拟字段
                userInfo.setOther(other);
                //sub_app_id （不要删除）
                String subAppId = dealAnalyticSubAppId(sub_app_id);
                // subAppId is set on the event only when one of the three sources in
                // dealAnalyticSubAppId gave a value; otherwise the AnalyticsInfo keeps its
                // default.
                if (!"".equals(subAppId)) {
                    userInfo.setSubAppId(subAppId);
                }

                RSDKPlatform.getInstance().loginAnalytics(userInfo);
                // After the login report, the loaded plugin ids are scanned; when plugin 600008 is
                // among them, its startHome function is called once. The loop stops at the first
                // match.
                boolean isMTKStartHome = false;
                Iterator<String> iterator = RSDKUser.getInstance().getPluginId().iterator();
                while (iterator.hasNext()) {
                    String id = iterator.next();
                    //插件600008特殊处理：登录成功后通知该插件
                    if ("600008".equals(id)) {
                        isMTKStartHome = true;
                        break;
                    }
                }
                if(isMTKStartHome){
                    RSDKUser.getInstance().callFunction("600008", "startHome");
                }
            }
            //新手引导
            else if ("-2".equals(eventCode)) {
                // The tutorial step event sends only user, zone, step, the A/B sub step and other,
                // not the role profile.
                AnalyticsInfo userInfo = new AnalyticsInfo();
                // 玩家账号 必填
                userInfo.setGameUserID(gameUserID);
                // 区服id 必填
                userInfo.setZoneID(zoneID);
                //新手引导步骤
                userInfo.setStep(tutorialStep);
                //扩展参数，统计平台自拟字段
                userInfo.setOther(other);
                // AB 测试
                userInfo.setSubStep(sub_step);
                //sub_app_id （不要删除）
                String subAppId = dealAnalyticSubAppId(sub_app_id);
                if (!"".equals(subAppId)) {
                    userInfo.setSubAppId(subAppId);
                }

                RSDKPlatform.getInstance().tutorialStepAnalytics(userInfo);

            }
            //注册相关
            else if ("-3".equals(eventCode)) {
                AnalyticsInfo userInfo = new AnalyticsInfo();
                // 玩家账号 必填
                userInfo.setGameUserID(gameUserID);
                // 玩家昵称 必填
                userInfo.setGameUserName(gameUserName);
                // 角色等级
                userInfo.setRoleLevel(roleLevel);
                // 角色vip等级
                userInfo.setRoleVipLevel(roleVipLevel);
                // 区服id 必填
                userInfo.setZoneID(zoneID);
                // 区服名称
                userInfo.setZoneName(zoneName);
                //注册时间戳
                userInfo.setRegistTimestamp(registTimestamp);
                //扩展参数，统计平台自拟字段
                userInfo.setOther(other);
                //sub_app_id （不要删除）
                String subAppId = dealAnalyticSubAppId(sub_app_id);
                if (!"".equals(subAppId)) {
                    userInfo.setSubAppId(subAppId);
                }

                RSDKPlatform.getInstance().registAnalytics(userInfo);

            }
            //现金购买
            else if ("-4".equals(eventCode)) {
                AnalyticsInfo purchaseInfo = new AnalyticsInfo();
                // 玩家账号 必填
                purchaseInfo.setGameUserID(gameUserID);
                // 玩家昵称 必填
                purchaseInfo.setGameUserName(gameUserName);
                // 角色等级
                purchaseInfo.setRoleLevel(roleLevel);
                // 角色vip等级
                purchaseInfo.setRoleVipLevel(roleVipLevel);
                // 区服id 必填
                purchaseInfo.setZoneID(zoneID);
                // 区服名称
                purchaseInfo.setZoneName(zoneName);
                // 订单id
                purchaseInfo.setOrderID(orderID);
                // Purchases without an orderId get the current epoch milliseconds as an id, so the
                // report still carries one; for example, an empty orderId becomes something like
                // "1700000000000".
                if (TextUtils.isEmpty(orderID)) {
                    purchaseInfo.setOrderID(String.valueOf(System.currentTimeMillis()));
                }
                // 价格
                purchaseInfo.setPrice(price);
                // 商品数量
                purchaseInfo.setProductCount(productCount);
                // 钻石数量
                purchaseInfo.setCoinNum(coinNum);
                // 内购类型：金币、钻石等
                purchaseInfo.setProductType(productType);
                // 币种
                purchaseInfo.setCurrency(currency);
                //扩展参数，统计平台自拟字段
                purchaseInfo.setOther(other);
                //sub_app_id （不要删除）
                String subAppId = dealAnalyticSubAppId(sub_app_id);
                if (!"".equals(subAppId)) {
                    purchaseInfo.setSubAppId(subAppId);
                }

                RSDKPlatform.getInstance().payAnalytics(purchaseInfo);

            }
            //角色升级
            else if ("-5".equals(eventCode)) {
                // Level up sets subAppId before the zone fields; the order of setters does not
                // change what is sent, because all are set before updateAnalytics.
                AnalyticsInfo userInfo = new AnalyticsInfo();
                // 玩家账号 必填
                userInfo.setGameUserID(gameUserID);
                // 玩家昵称 必填
                userInfo.setGameUserName(gameUserName);
                // 角色等级
                userInfo.setRoleLevel(roleLevel);
                // 角色vip等级
                userInfo.setRoleVipLevel(roleVipLevel);
                //扩展参数，统计平台自拟字段
                userInfo.setOther(other);
                //sub_app_id （不要删除）
                String subAppId = dealAnalyticSubAppId(sub_app_id);
                if (!"".equals(subAppId)) {
                    userInfo.setSubAppId(subAppId);
                }

                // 区服id 必填
                userInfo.setZoneID(zoneID);
                // 区服名称
                userInfo.setZoneName(zoneName);
                //注册时间戳
                userInfo.setRegistTimestamp(registTimestamp);

                RSDKPlatform.getInstance().updateAnalytics(userInfo);

            }
            //新手引导使用老协议上报
            else if ("-7".equals(eventCode)) {
                // The old-protocol tutorial event carries no step field, unlike the -2 branch.
                AnalyticsInfo guideInfo = new AnalyticsInfo();
                // 玩家账号 必填
                guideInfo.setGameUserID(gameUserID);
                // 区服id 必填
                guideInfo.setZoneID(zoneID);
                //扩展参数，统计平台自拟字段
                guideInfo.setOther(other);
                //sub_app_id （不要删除）
                String subAppId = dealAnalyticSubAppId(sub_app_id);
                if (!"".equals(subAppId)) {
                    guideInfo.setSubAppId(subAppId);
                }

                RSDKPlatform.getInstance().tutorialAnalytics(guideInfo);
            }
            //自定义事件
            else if ("-8".equals(eventCode)) {
                // Custom events use only the name, token, other and sub app id fields; the user
                // and zone fields are not set.
                AnalyticsInfo customInfo = new AnalyticsInfo();
                // 自定义事件名称 必填
                customInfo.setCustomEventName(customEventName);
                // 自定义事件参数
                customInfo.setCustomEventToken(customEventToken);
                //扩展参数，统计平台自拟字段
                customInfo.setOther(other);
                //sub_app_id （不要删除）
                String subAppId = dealAnalyticSubAppId(sub_app_id);
                if (!"".equals(subAppId)) {
                    customInfo.setSubAppId(subAppId);
                }

                RSDKPlatform.getInstance().customAnalytics(customInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects {"url":"..."}; the URL is also kept in jumpUrl. Navigation happens on the UI thread
     * because WebView.loadUrl must be called there.
     */
    @JavascriptInterface
    public void loadUrl(String data) {
        System.out.println("调用壳子loadUrl---->url:" + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing url field yields "", and the posted loadUrl is then called with an empty
            // string.
            final String url = jumpUrl = jsonObject.optString("url");
            // webview 加载url， 此方法需要在主线程中执行
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(url);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the URL outside the game with an ACTION_VIEW intent; when no app can handle it, the
     * ActivityNotFoundException is caught and only printed.
     */
    @JavascriptInterface
    public void openUrl(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String url = jsonObject.optString("url");
            // An empty or missing url falls back to the store page for this app's own package.
            if (url.equals("")) {
                url = "market://details?id=" + mContext.getPackageName();
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The context is an Activity, so the intent can be started without
            // FLAG_ACTIVITY_NEW_TASK.
            mContext.startActivity(intent);
        } catch (JSONException | ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the analytics sub app id in priority order: the page's value, then MainActivity's
     * key-area common id, then the A/B test id, else "". For example, with page "" and key area ""
     * and A/B "123", the result is "123". The argument comes from optString, so it is never null
     * here.
     */
    private String dealAnalyticSubAppId(String h5_sub_app_id) {
        String sub_app_id = "";
        if (!h5_sub_app_id.isEmpty()) { //如果h5传递了sub_app_id字段
            sub_app_id = h5_sub_app_id;
        } else if (!TextUtils.isEmpty(MainActivity.getKeyAreaCommonSupAppId())) { //其次使用重点经营区的subAppId
            sub_app_id = MainActivity.getKeyAreaCommonSupAppId();
        } else if (!TextUtils.isEmpty(MainActivity.abTestSubAppId)) { //最后使用AB测试的subAppId
            sub_app_id = MainActivity.abTestSubAppId;
        }

        return sub_app_id;
    }

    /**
     * Reads the order fields from JSON (missing ones become "") into a ProductInfo and starts the
     * SDK payment. Each outcome reaches RSDKClient.payCallback with its RSDKCode constant and the
     * SDK data inside single quotes.
     */
    @JavascriptInterface
    public void pay(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String price = jsonObject.optString("price");
            String productId = jsonObject.optString("productId");
            String productName = jsonObject.optString("productName");
            String productCount = jsonObject.optString("productCount");
            String coinNum = jsonObject.optString("coinNum");
            String productType = jsonObject.optString("productType");
            String zoneID = jsonObject.optString("serverId");
            String zoneName = jsonObject.optString("serverName");
            String gameUserID = jsonObject.optString("gameUserId");
            String gameUserName = jsonObject.optString("gameUserName");
            String roleLevel = jsonObject.optString("roleLevel");
            String roleVipLevel = jsonObject.optString("roleVipLevel");
            String currency = jsonObject.optString("currency");
            String privateData = jsonObject.optString("privateData");
            String other = jsonObject.optString("other");

            ProductInfo proInfo = new ProductInfo();
            proInfo.setPrice(price);
            // 商品id 必填
            proInfo.setProductId(productId);
            // 商品名称
            proInfo.setProductName(productName);
            // 购买的钻石、金币数量
            proInfo.setCoinNum(coinNum);
            //商品数量
            proInfo.setProductCount(productCount);
            // 商品类型
            proInfo.setProductType(productType);
            //游戏区服ID，游戏自定义 必填
            proInfo.setZoneId(zoneID);
            //游戏用户ID，游戏自定义 必填
            proInfo.setGameUserId(gameUserID);
            //角色名称
            proInfo.setRoleUserName(gameUserName);
            // 角色等级
            proInfo.setRoleLevel(roleLevel);
            // 角色vip等级
            proInfo.setRoleVipLevel(roleVipLevel);

            //货币种类
            proInfo.setCurrency(currency);
            //privateData 内购补单所需参数，由CP自定义
            proInfo.setPrivateData(privateData);
            //扩展参数，统计平台自拟字段
            proInfo.setOther(other);
            // The server name goes through setmServerName, not a setZoneName-style setter, so
            // ProductInfo names it differently from AnalyticsInfo.
            proInfo.setmServerName(zoneName);
            RSDKPlatform.getInstance().pay(proInfo, new PayListener() {

                @Override
                public void onPaySuccess(final String data) {
                    // Pay results may arrive off the UI thread, so they are posted before loadUrl.
                    mWebView.post(new Runnable() {
                        public void run() {
                            //resultRet: RSDKCode.RET_PAY_SUCCESS //支付成功回调
                            mWebView.loadUrl("javascript:RSDKClient.payCallback(RSDKCode.RET_PAY_SUCCESS,'" + data + "')");
                        }
                    });
                }

                @Override
                public void onPayFail(final String data) {
                    mWebView.post(new Runnable() {
                        public void run() {
                            //resultRet: RSDKCode.RET_PAY_FAIL //支付失败回调
                            mWebView.loadUrl("javascript:RSDKClient.payCallback(RSDKCode.RET_PAY_FAIL,'" + data + "')");
                        }
                    });
                }

                @Override
                public void onPayCancel(final String data) {
                    mWebView.post(new Runnable() {
                        public void run() {
                            //resultRet: RSDKCode.RET_PAY_CANCEL //支付取消回调
                            mWebView.loadUrl("javascript:RSDKClient.payCallback(RSDKCode.RET_PAY_CANCEL,'" + data + "')");
                        }
                    });
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the page keys title, desc, link, imageurl, pictureBase64 and shareChannelType onto
     * ShareInfo; note that the JSON names differ from the setter names.
     */
    @JavascriptInterface
    public void share(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String caption = jsonObject.optString("title");
            String description = jsonObject.optString("desc");
            String link = jsonObject.optString("link");
            String pictureUrl = jsonObject.optString("imageurl");
            String pictureBase64 = jsonObject.optString("pictureBase64");
            String shareChannelType = jsonObject.optString("shareChannelType");
            final ShareInfo shareInfo = new ShareInfo();
            //显示标题
            shareInfo.setCaption(caption);
            //显示描述信息
            shareInfo.setDescription(description);
            //分享链接地址
            shareInfo.setLink(link);
            //分享Pic地址
            shareInfo.setPictureUrl(pictureUrl);
            //分享渠道类型
            shareInfo.setShareChannelType(shareChannelType);
            //分享Pic地址(base64编码)
            shareInfo.setPictureBase64(pictureBase64);

            // The SDK share call itself is run on the main thread through PluginWrapper, and its
            // results are posted back to the WebView to call RSDKClient.shareCallback.
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    RSDKPlatform.getInstance().share(shareInfo, new ShareListener() {
                        @Override
                        public void onShareSuccess(final String data) {
                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.loadUrl("javascript:RSDKClient.shareCallback(RSDKCode.RET_SHARE_SUCCESS,'" + data + "')");
                                }
                            });
                        }

                        @Override
                        public void onShareFail(final String data) {
                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.loadUrl("javascript:RSDKClient.shareCallback(RSDKCode.RET_SHARE_FAIL,'" + data + "')");
                                }
                            });
                        }
                    });
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Success and failure both call RSDKClient.startPushCallback with only the SDK data, so the
     * page cannot tell them apart by function name.
     */
    @JavascriptInterface
    public void startPush( ) {
        //开启push推送
        RSDKPlatform.getInstance().startPush(new PushListener() {
            @Override
            public void onPushInitSuccess(final String data) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:RSDKClient.startPushCallback('" + data + "')");
                    }
                });
            }

            @Override
            public void onPushInitFail(final String data) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:RSDKClient.startPushCallback('" + data + "')");
                    }
                });
            }
        });
    }

    /**
     * Expects a JSON array of strings, for example ["a","b"], which becomes the list [a, b].
     */
    @JavascriptInterface
    public void setPushTags(String data){
        ArrayList<String> tags = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i=0; i < array.length(); i++) {
                tags.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Even when parsing fails, setTags is still called, with whatever tags were added
            // before the error, possibly none.
            e.printStackTrace();
        }
        //设置push的tags
        RSDKPlatform.getInstance().setTags(tags);
    }

    /**
     * The raw argument string is the alias; it is not parsed as JSON.
     */
    @JavascriptInterface
    public void setPushAlias(String data){
        //设置push的alias
        RSDKPlatform.getInstance().setAlias(data);
    }

    /**
     * Calls the plugin function synchronously and delivers the same result twice: as the return
     * value, and as RSDKClient.<customFunction>Callback('...'). For example, customFunction "foo"
     * calls RSDKClient.fooCallback.
     */
    @JavascriptInterface
    public String callStringFunction(String pluginId, final String customFunction, String params) {
        final String jsonData = RSDKPlatform.getInstance().callStringFunction(pluginId, customFunction, params);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:RSDKClient." + customFunction + "Callback('" + jsonData + "')");
            }
        });
        return jsonData;
    }

    @JavascriptInterface
    public void callFunction(String pluginId, final String customFunction, String params) {
        RSDKPlatform.getInstance().callFunction(pluginId, customFunction, params);
    }

    /**
     * The asynchronous form: the result arrives through the listener and is passed to
     * RSDKClient.<customFunction>Callback, with the same naming rule as callStringFunction.
     */
    @JavascriptInterface
    public void callCustomFunctionWithCallback(final String pluginId, final String customFunction, final String params) {
        RSDKPlatform.getInstance().callStringFunction(pluginId, customFunction, params,
                new RSDKCustomFunctionListener() {
                    @Override
                    public void onCallBack(final String data) {
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:RSDKClient." + customFunction + "Callback('" + data + "')");
                            }
                        });
                    }
                });
    }

    //获取sub_app_id：优先AB测试，其次上次登录的区域公共id，最后sdk返回值
    @JavascriptInterface
    public String getSubAppId() {
        // Starts from the SDK's sub app id, is overridden by the saved last-login area common id
        // when non-empty, and then by the A/B test id when non-empty. So with SDK "1", saved "2"
        // and A/B "3", the page gets "3".
        String subAppId = RSDKPlatform.getInstance().getSubAppId();
        // dealGameInfo.getGameInfo's value is compared with "", so a missing entry must come back
        // as an empty string for the SDK id to be kept.
        String commonId = dealGameInfo.getGameInfo("LatsLoginInfo", "areaCommonSupAppId");
        if (!"".equals(commonId)) {
            subAppId = commonId;
        }

        if(!"".equals(MainActivity.abTestSubAppId)){
            subAppId = MainActivity.abTestSubAppId;
        }

        final String finalSubAppId = subAppId;
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:RSDKClient.getSubAppIdCallback('" + finalSubAppId + "')");
            }
        });

        // The value is returned and also sent to RSDKClient.getSubAppIdCallback, so both sync and
        // callback styles see the same id.
        return subAppId;
    }

    /**
     * Kills this app's own process outright; onPause and onDestroy are not guaranteed to run
     * first.
     */
    @JavascriptInterface
    /*强制退出当前App*/
    public void forceAppExit() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /*获取当前versionCode，失败时返回"1"*/
    @JavascriptInterface
    public String getVersion() {
        // Returns "1" when the package lookup throws; the same value goes to the guarded
        // getVersionCallback.
        String versionCode = "1";
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // Before Android P (API 28) only the int versionCode exists; from P on,
            // getLongVersionCode is used, and it includes the major version bits.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                versionCode = packageInfo.versionCode + "";
            } else {
                versionCode = packageInfo.getLongVersionCode() + "";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        final String finalVersionCode = versionCode;
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The "RSDKClient.getVersionCallback && ..." guard skips the call when the page
                // has not defined that callback, instead of raising a JS error.
                mWebView.loadUrl("javascript:RSDKClient.getVersionCallback && RSDKClient.getVersionCallback('" + finalVersionCode + "')");
            }
        });
        return finalVersionCode;
    }

    /*获取当前版本versionCode */
    @JavascriptInterface
    public String getVersionCode() {
        // Same lookup and "1" fallback as getVersion; only the callback name,
        // getVersionCodeCallback, differs.
        String versionCode = "1";

        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                versionCode = packageInfo.versionCode + "";
            } else {
                versionCode = packageInfo.getLongVersionCode() + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String finalVersionCode = versionCode;
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:RSDKClient.getVersionCodeCallback && RSDKClient.getVersionCodeCallback('" + finalVersionCode + "')");
            }
        });
        return finalVersionCode;
    }
    //android API Level
    @JavascriptInterface
    public String getAndroidAPILevel(){
        // The platform API level as a decimal string, for example "33".
        return Build.VERSION.SDK_INT + "";
    }
    //获取设备唯一标识
    @JavascriptInterface
    public String getDeviceId(){
        // The id comes from the com.rsdk DeviceHelper, not the rsdk.webgame.util one used in
        // getDeviceInfo; it is returned and also sent to getDeviceIdCallback.
        final String udid =  DeviceHelper.getUdid(mContext);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:RSDKClient.getDeviceIdCallback('" + udid + "')");
            }
        });
        return udid;
    }

    //获取国家
    @JavascriptInterface
    public String countryCode(){
        // Reads MainActivity's static country field as it is at call time; the callback is guarded
        // in case the page lacks it.
        final String country = MainActivity.country;
        Log.d(TAG, " country: " + country);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:RSDKClient.countryCodeCallback && RSDKClient.countryCodeCallback('" + country + "')");
            }
        });
        return country;
    }

    //获取语言
    @JavascriptInterface
    public String language(){
        // Same pattern as countryCode, using MainActivity.language and languageCallback.
        final String language = MainActivity.language;
        Log.d(TAG, "language :" + language);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:RSDKClient.languageCallback && RSDKClient.languageCallback('" + language + "')");
            }
        });
        return language;
    }


    /* 保存游戏数据，结果不反馈给游戏 key: value:*/
    @JavascriptInterface
    public void saveData(String data) {
        // Expects {"key":..,"value":..}; any failure, including bad JSON, is only logged, and the
        // page is never told.
        Log.e(TAG, "saveData: " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            String save_key = jsonObject.optString("key");
            String value = jsonObject.optString("value");
            Log.d(TAG, "save game Data key : " + save_key + " ,value :" + value);
            // A missing key in the JSON stores the value under the empty-string key.
            SharedPreferencesUtil.putString(mContext, save_key, value);
        } catch (Exception e) {
            Log.d(TAG, "get game Data key : " + e.toString());
        }
    }

    /* 获取游戏数据；key带引号时同时通过js回调返回 */
    @JavascriptInterface
    public String getData(String key) {
        // Returns the stored string, or "" when it is absent or any step throws.
        String value = "";
        try {
            Log.d(TAG, "get game Data key : " + key);
            // A key containing a double quote is treated as a quoted key and also answered through
            // getDataCallback; a plain key is only returned.
            if (key.contains("\"")) {
                // The text between the first and second quote is used as the key: "\"score\""
                // splits to ["", "score"], so "score" is looked up. With no text after the first
                // quote, such as "abc\"", index 1 does not exist, and the exception leads to the
                // catch with "" returned.
                String[] sValueArry = key.split("\"");
                value = SharedPreferencesUtil.getString(mContext, sValueArry[1], "");
                final String finalDataValue = value ;
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:RSDKClient.getDataCallback && RSDKClient.getDataCallback(" + toJsStringLiteral(finalDataValue) + ")");
                    }
                });
            } else {
                value = SharedPreferencesUtil.getString(mContext, key, "");
            }
        } catch (Exception e) {
            Log.d(TAG, "get game Data key : " + e.toString());
        }
        return value;
    }

    /**
     * 清除指定key的游戏数据
     */
    @JavascriptInterface
    public void clearData(String key) {
        // Accepts either {"key":"name"} or a bare key; when the argument is not JSON, the catch
        // block deletes the raw string as the key instead.
        try {
            Log.d(TAG, " game clearData key : " + key);
            JSONObject jsonObject = new JSONObject(key);
            String clear_key = jsonObject.optString("key");
            SharedPreferencesUtil.deleteSingle(mContext, clear_key);
        } catch (Exception e) {
            Log.d(TAG, "get clearData  key error: " + e.toString());
            SharedPreferencesUtil.deleteSingle(mContext, key);
        }
    }

    //连接ws服务器
    @JavascriptInterface
    public void connectWebSocket(String key, String url){
        // The key must already be in the map from createWebSocket; connect's outcome is reported
        // later through that socket's callback.
        mRWebSocketContainner.get(key).connect(url);
    }

    //从ws服务器断开连接
    @JavascriptInterface
    public void disconnectWebSocket(String key){
        // Same precondition as connectWebSocket: the key must have been registered by
        // createWebSocket.
        mRWebSocketContainner.get(key).disconnect();
    }

    //向ws服务器发送消息
    @JavascriptInterface
    public void sendWebSocketMessage(String key, String msg){
        // The message is passed as-is; delivery and errors come back through the socket callback
        // registered for this key.
        mRWebSocketContainner.get(key).sendMessage(msg);
    }

    /**
     * objectName is the JS object whose webSocketCallback(code, message) receives this socket's
     * events. Creating again with the same name replaces the map entry.
     */
    @JavascriptInterface
    public void createWebSocket(final String objectName){
        //创建websocket
        RWebSocket rWebSocket = new RWebSocket(mContext, new RWebSocketCallback() {
            @Override
            public void onCallback(String type, String message ) {
                // The message is quoted once up front because every case passes it as a JS string
                // literal.
                String jsMessage = toJsStringLiteral(message);
                switch (type){
                    case RWebSocket.CODE_CONNECT_SUCCEED:
                        mWebView.loadUrl("javascript:"+objectName+".webSocketCallback(RSDKCode.RET_WEBSOCKET_CONNECT_SUCCEED,"+jsMessage+")");
                        break;
                    case RWebSocket.CODE_CONNECT_FAIL:
                        mWebView.loadUrl("javascript:"+objectName+".webSocketCallback(RSDKCode.RET_WEBSOCKET_CONNECT_FAIL,"+jsMessage+")");
                        break;
                    case RWebSocket.CODE_CONNECT_DIS:
                        mWebView.loadUrl("javascript:"+objectName+".webSocketCallback(RSDKCode.RET_WEBSOCKET_CONNECT_DIS,"+jsMessage+")");
                        break;
                    case RWebSocket.CODE_RECEIVE_MSG_SUCCEED:
                        mWebView.loadUrl("javascript:"+objectName+".webSocketCallback(RSDKCode.RET_WEBSOCKET_RECEIVE_MSG_SUCCEED,"+jsMessage+")");
                        break;
                    case RWebSocket.CODE_ERROR:
                        mWebView.loadUrl("javascript:"+objectName+".webSocketCallback(RSDKCode.RET_WEBSOCKET_ERROR,"+jsMessage+")");
                        break;
                    case RWebSocket.CODE_CONNECT_TIMEOUT:
                        mWebView.loadUrl("javascript:"+objectName+".webSocketCallback(RSDKCode.RET_WEBSOCKET_CONNECT_TIMEOUT,"+jsMessage+")");
                        break;
                    // Callback types not listed above are dropped, and the page hears nothing for
                    // them.
                    default:
                        break;
                }

            }
        });
        // Registration happens after construction, so the key works for connect, send and
        // disconnect only after this call returns.
        mRWebSocketContainner.put(objectName,rWebSocket);
    }

    /*把文本转成可放入javascript: URL 的 JS 字符串字面量*/
    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    @JavascriptInterface
    public void setEnableCacheForver(String enable) {
        // Stores the page's string as given in the "setting" preferences; commit writes
        // synchronously before the call returns.
        mContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("setEnableCacheForver",enable).commit();
    }

    @JavascriptInterface
    public void setDisableCache(String disable) {
        // Does nothing unless MainActivity.USE_CACHE is "true"; in that mode the WebView must be a
        // CacheWebView for the casts below.
        if(!"true".equals(MainActivity.USE_CACHE)) return;
        // Only "1" disables the cache; any other value, including "0" or "", enables it.
        if("1".equals(disable)){
            ((CacheWebView)mWebView).setEnableCache(false);
        }else{
            ((CacheWebView)mWebView).setEnableCache(true);
        }
        // The flag is persisted only after it has been applied, and only when the early return did
        // not happen.
        mContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("setDisableCache",disable).commit();
    }
    @JavascriptInterface
    public String getEnableCacheForver() {
        // Defaults to "0" when nothing was saved; the value is whatever string
        // setEnableCacheForver stored.
        return mContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("setEnableCacheForver","0");
    }
    @JavascriptInterface
    public String getDisableCache() {
        return mContext.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("setDisableCache","0");
    }

    /*检测网络是否可达*/
    @JavascriptInterface
    public String getNetworkStatus(){
        // "1" when an active network reports itself available, otherwise "0"; this says nothing
        // about whether a particular server can be reached.
        if(networkReachable(mContext)){
            return "1";
        }else{
            return "0";
        }
    }

    /*1是清除缓存并reload   其他只清除缓存*/
    @JavascriptInterface
    public void clearCache(final String reloadFlag){
        // Same USE_CACHE gate as setDisableCache; when it passes, the clear and the reload run on
        // the UI thread because both act on the WebView.
        if(!"true".equals(MainActivity.USE_CACHE)) return;
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                ((CacheWebView)mWebView).clearCache();
                //刷新页面
                if("1".equals(reloadFlag)){
                    // Only reloadFlag "1" reloads the page after clearing.
                    mWebView.reload();
                }
            }
        });

    }

    /*删除指定url的缓存*/
    @JavascriptInterface
    public void deleteCacheByUrl(String url){
        // Same USE_CACHE gate; an IOException from deleting the cached entry is only printed.
        if(!"true".equals(MainActivity.USE_CACHE)) return;
        try {
            ((CacheWebView)mWebView).deleteCacheByUrl(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public Boolean isEscapeJavaScript(){
        return true;
    }

    /**
     * Expects {"commonSubAppId":..,"gameLanguage":..}. The user plugin is told the language first,
     * then receives the whole raw JSON, and only after that MainActivity is asked to reload for
     * the new area.
     */
    @JavascriptInterface
    public void reciveCommonSubAppId(String data) {
        Log.d(TAG, data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            String abAreaSubAppId = jsonObject.optString("commonSubAppId");
            String gameLangugage = jsonObject.optString("gameLanguage");

            // 通知sdk-area
            RSDKPlatform.getInstance().callFunction("user", "sqSDKSetLocalLanguage", gameLangugage);
            // The full original data string is forwarded, not just commonSubAppId, so the plugin
            // sees every field the page sent.
            RSDKPlatform.getInstance().callFunction("user", "changedAreaCommonSupAppId", data);

            ((MainActivity) mContext).reLoadWebviewByGameChangeArea(abAreaSubAppId, gameLangugage);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads sub_app_id from the JSON and hands it to
     * MainActivity.reLoadWebviewByGameChangeABTestFlag; with bad JSON, MainActivity is not called.
     */
    @JavascriptInterface
    public void setABTestFlag(String data) {
        Log.d(TAG, data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            String abTestSubAppId = jsonObject.optString("sub_app_id");
            ((MainActivity) mContext).reLoadWebviewByGameChangeABTestFlag(abTestSubAppId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*开启调试模式*/
    @JavascriptInterface
    public void setDebugEnabled(){
        // Forwards to MainActivity.setDebugEnabled; disposeDebugEnabled below is its counterpart.
        Log.d(TAG, "setDebugEnabled");
        ((MainActivity)mContext).setDebugEnabled();
    }

    @JavascriptInterface
    public void disposeDebugEnabled(){
        Log.d(TAG, "disposeDebugEnabled");
        ((MainActivity)mContext).disposeDebugEnabled();
    }

    /**
     * Answers only through RSDKClient.getDeviceInfoCallback, with no return value, and stops at
     * once if the context is null.
     */
    @JavascriptInterface
    public void getDeviceInfo() {
        if(mContext == null) {
            return;
        }

        final JSONObject deviceInfo=new JSONObject();
        // Most values come from rsdk.webgame.util.DeviceHelper, written fully qualified because
        // the imported com.rsdk DeviceHelper has the same simple name; deviceId uses the imported
        // one.
        try {
            //运营商
            String operatorName = rsdk.webgame.util.DeviceHelper.getOperatorName(mContext);
            //检测当前设备网络连接状态
            String networkState = rsdk.webgame.util.DeviceHelper.getNetworkState(mContext);
            //设备型号
            String systemModel = rsdk.webgame.util.DeviceHelper.getSystemModel();
            //设备品牌
            String deviceBrand = rsdk.webgame.util.DeviceHelper.getDeviceBrand();
            //系统版本
            String systemVersion = rsdk.webgame.util.DeviceHelper.getSystemVersion();
            //包名
            String packageName = rsdk.webgame.util.DeviceHelper.getPackageName(mContext);
            //游戏版本
            String versionName = rsdk.webgame.util.DeviceHelper.getVersionName(mContext);
            //游戏版本号
            int versionCode = rsdk.webgame.util.DeviceHelper.getVersionCode(mContext);
            String deviceId = DeviceHelper.getUdid(mContext);

            //存入json
            deviceInfo.put("operatorName",operatorName);
            deviceInfo.put("networkState",networkState);
            deviceInfo.put("systemModel",systemModel);
            deviceInfo.put("deviceBrand",deviceBrand);
            deviceInfo.put("systemVersion", systemVersion);
            deviceInfo.put("packageName",packageName);
            deviceInfo.put("versionName",versionName);
            // versionCode is put as an int, so it appears as a JSON number, while the other fields
            // are strings.
            deviceInfo.put("versionCode",versionCode);
            deviceInfo.put("deviceId",deviceId);

            // The JSON is placed inside single quotes unescaped, so the page must parse the string
            // it receives.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:RSDKClient.getDeviceInfoCallback('"+deviceInfo.toString()+"')");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /*判断网络是否可达*/
    private boolean networkReachable(Context context) {
        // Returns false when there is no active network or when the lookup throws, so callers see
        // only "reachable" or "not".
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            return info.isAvailable();
        } catch (Exception e) {
            Log.e("RSDKH5Game", e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    @JavascriptInterface
    public void clearDirCache(){
        // Delegates to CustomWebViewCache's static state, not the CacheWebView, so it does not
        // depend on MainActivity.USE_CACHE.
        CustomWebViewCache.clearDirCache();
    }

    @JavascriptInterface
    public void clearFileCache(String url){
        // Removes one leading and one trailing double quote, so a JSON-quoted argument such as
        // "\"a.js\"" becomes a.js before lookup.
        url = url.replaceAll("^\"|\"$","");
        CustomWebViewCache.clearFileCache(url);
    }

    @JavascriptInterface
    public void closeCustomCache() {
        CustomWebViewCache.closeCustomCache();
    }

    @JavascriptInterface
    public void openCustomCache(long effectiveTime){

        // effectiveTime is passed straight to CustomWebViewCache; its unit is whatever that class
        // expects.
        CustomWebViewCache.openCustomCache(effectiveTime);
    }

    @JavascriptInterface
    public String checkHasLocalFile(String url){
        // Strips the quotes as clearFileCache does; the existence answer is returned and also sent
        // to the guarded checkHasLocalFileCallback.
        url = url.replaceAll("^\"|\"$","");
        final String exist = CustomWebViewCache.isFileExists(url);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:RSDKClient.checkHasLocalFileCallback && RSDKClient.checkHasLocalFileCallback('" + exist + "')");
            }
        });
        return exist;
    }

    @JavascriptInterface
    public void hyAppFlyerEvent(String data) {
        // The raw data string is forwarded to the user plugin's hyAppFlyerEvent function without
        // parsing.
        RSDKPlatform.getInstance().callFunction("user", "hyAppFlyerEvent", data);
    }
}
