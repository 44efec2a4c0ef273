/*
 * The base of a channel adapter. Subclasses implement init, login, logout and exit, and report
 * results through the after* methods, each of which looks up the game's MSDKListener in
 * SaveLocalHelper. A login is checked by posting the channel account to the MSDK server's /login,
 * and only a 200 answer becomes the game's login success. Lifecycle hooks default to empty, except
 * onCreate, which keeps the activity for getAppActivity.
 */
package com.mirero.msdk.baseadapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mirero.msdk.bean.GameRoleInfo;
import com.mirero.msdk.interfaces.IMRequestCallback;
import com.mirero.msdk.listener.MSDKListener;
import com.mirero.msdk.mhelper.SaveLocalHelper;
import com.mirero.msdk.pay.PayLauncher;
import com.mirero.msdk.request.MSDKRequest;
import com.mirero.msdk.util.WDLogUtils;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The base of a channel adapter. The channel's results come back through the after* calls, which report
 * them to the game's MSDKListener (type 3, as the pay launch reports its failures).
 */
public abstract class BaseAdapter implements IAdapter {

    /**
     * Passed as the type in every listener call made from this class.
     */
    private static final int TYPE = 3;

    /**
     * Null until onCreate runs.
     */
    private Activity mActivity;

    public boolean isHandlePermission(Activity activity) {
        return false;
    }

    public boolean isShowExitDialog() {
        return false;
    }

    public abstract void initSDK(Activity activity);

    public abstract void login(Activity activity, String platformName);

    public abstract void logout(Activity activity);

    public abstract void exit(Activity activity);

    public void submitGameRoleInfo(Activity activity, GameRoleInfo roleInfo) {
        WDLogUtils.i("submitGameRoleInfo " + roleInfo);
    }

    /** Without a takeover of its own, the channel carries on with the order from the cached params and role. */
    @Override
    public void customFsPayLogic(Activity activity) {
        final SaveLocalHelper helper = SaveLocalHelper.getInstance();
        // Uses whatever params and role SaveLocalHelper last cached, which may still be null.
        PayLauncher.startPayOrder(activity, helper.getCsFsPayParams(), helper.getCsGameRoleInfo());
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }

    /** The activity onCreate got. */
    public Activity getAppActivity() {
        return mActivity;
    }

    /** The channel account as the MSDK server's login check takes it. */
    protected JSONObject getApiLoginAccount(HashMap<String, String> accountMap) {
        // Copies the map's entries into a JSON object under the same keys.
        return new JSONObject(accountMap);
    }

    protected void afterInitSDK() {
        final MSDKListener listener = getListener("afterInitSDK");
        if (listener != null) listener.onInitSuccess(TYPE);
    }

    /** The MSDK server checks the channel account; its answer is the game's login. */
    protected void afterLoginSDK(JSONObject account) {
        MSDKRequest.post("/login", account, new IMRequestCallback() {
            @Override
            public void onMSDKRequestCallback(int code, String msg, JSONObject data) {
                // Any code other than 200 goes to the failure path with the server's code and
                // message.
                if (code != 200) {
                    afterLoginSDKFailed(code, msg);
                    return;
                }
                final MSDKListener listener = getListener("afterLoginSDK");
                // The server's data is passed on as text, and null data becomes "null".
                if (listener != null) listener.onLoginSuccess(TYPE, String.valueOf(data));
            }
        });
    }

    protected void afterLoginSDKFailed(int code, String msg) {
        final MSDKListener listener = getListener("afterLoginSDKFailed");
        if (listener != null) listener.onLoginFailed(TYPE, code, msg);
    }

    protected void afterLogoutSDK() {
        final MSDKListener listener = getListener("afterLogoutSDK");
        if (listener != null) listener.onLogout(TYPE);
    }

    protected void afterPaySDK() {
        final MSDKListener listener = getListener("afterPaySDK");
        if (listener != null) listener.onPaySuccess(TYPE);
    }

    protected void afterPaySDKFailed(int code, String msg) {
        final MSDKListener listener = getListener("afterPaySDKFailed");
        if (listener != null) listener.onPayFailed(TYPE, code, msg);
    }

    /**
     * Looked up on every call, so a listener set after this adapter was created is still used. A
     * missing listener is logged and the result is dropped.
     */
    private static MSDKListener getListener(String from) {
        final MSDKListener listener = SaveLocalHelper.getInstance().getUsListener();
        if (listener == null) WDLogUtils.e(from + "，未设置SDK监听器,无法回调结果");
        return listener;
    }
}
