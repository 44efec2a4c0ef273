/*
 * Connects the framework's BaseAdapter contract to the static ChudianSDK API. initSDK registers a
 * state callback, login and pay turn each side's data into the other's types, and results go back
 * through the base class's afterLoginSDK, afterPaySDK and failure hooks. Role data submitted by
 * the game is cached so exit can report it later. Every lifecycle override calls the base class
 * first and then forwards the same event to ChudianSDK.
 */
package com.mirero.msdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.brivivia.supersdk.common.bean.PayInfoBean;
import com.brivivia.supersdk.common.bean.RoleInfoBean;
import com.brivivia.supersdk.common.callback.ISdkLoginCallback;
import com.brivivia.supersdk.common.callback.ISdkPayCallback;
import com.brivivia.supersdk.common.callback.ISdkStateChangeCallback;
import com.brivivia.supersdk.common.model.ChudianSDK;
import com.mirero.msdk.baseadapter.BaseAdapter;
import com.mirero.msdk.bean.GameRoleInfo;
import com.mirero.msdk.bean.MOrderInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class SDKbtgoAdapter extends BaseAdapter {

    /**
     * The last role passed to submitGameRoleInfo. It stays null until the first submit, and in
     * that case exit sends an empty RoleInfoBean.
     */
    private GameRoleInfo mRoleInfo;

    @Override
    public boolean isHandlePermission(Activity activity) {
        return true;
    }

    @Override
    public boolean isShowExitDialog() {
        return true;
    }

    /**
     * Registers the state callback before signalling afterInitSDK. The activity argument is not
     * used here.
     */
    @Override
    public void initSDK(Activity activity) {
        // 设置状态回调监听
        ChudianSDK.setStateChangeCallback(new ISdkStateChangeCallback() {
            @Override
            public void onLogout() {
                afterLogoutSDK();
            }

            @Override
            public void onSwitchAccount(final String userId, final String token) {
                // An account switch is reported as a logout first. After 1000 ms the new userid
                // and token go through the same login path as onLoginSuccess. The no-argument
                // Handler binds to the looper of the thread running this callback, so that thread
                // must have one.
                afterLogoutSDK();
                // 延迟 1 秒后按登录处理
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the same map keys as onLoginSuccess, so both paths build the login
                        // account the same way.
                        HashMap<String, String> accountMap = new HashMap<String, String>();
                        accountMap.put("userid", userId);
                        accountMap.put("token", token);
                        afterLoginSDK(getApiLoginAccount(accountMap));
                    }
                }, 1000);
            }
        });

        // 通知初始化完成
        this.afterInitSDK();
    }

    @Override
    public void login(Activity activity, String platformName) {
        // On success, userId and token are put in a map under "userid" and "token", and
        // getApiLoginAccount's result goes to afterLoginSDK. On failure, code 13003 is reported
        // with the SDK's message. platformName is not used.
        ChudianSDK.login(activity, new ISdkLoginCallback() {
            @Override
            public void onLoginSuccess(String userId, String token, Bundle bundle) {
                HashMap<String, String> accountMap = new HashMap<String, String>();
                accountMap.put("userid", userId);
                accountMap.put("token", token);
                afterLoginSDK(getApiLoginAccount(accountMap));
            }

            @Override
            public void onLoginFailed(String msg) {
                afterLoginSDKFailed(13003, msg);
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        // 登出用户帐号
        ChudianSDK.logout(activity);
    }

    /**
     * Most fields are read from jsPayArgs, while role level and the ext1 passthrough come from
     * roleInfo; orderInfo is not read. Because of optInt and optString, a missing key gives 0 for
     * price and "" for strings. jsPayArgs and roleInfo must be non-null. Success maps to
     * afterPaySDK, failure to 13007 with the SDK message, and cancel to 13006.
     */
    @Override
    public void pay(Activity activity, MOrderInfo orderInfo, GameRoleInfo roleInfo, JSONObject jsPayArgs) {
        PayInfoBean payInfo = new PayInfoBean();
        payInfo.setPrice(jsPayArgs.optInt("price")); // 金额
        payInfo.setOrderId(jsPayArgs.optString("orderid")); // 订单号
        payInfo.setServerId(jsPayArgs.optString("serverId")); // 服务器ID
        payInfo.setServerName(jsPayArgs.optString("server_name")); // 服务器名字
        payInfo.setRoleId(jsPayArgs.optString("roleId")); // 角色ID
        payInfo.setRoleName(jsPayArgs.optString("roleName")); // 角色名字
        payInfo.setRoleLevel(roleInfo.getRole_level() + ""); // 角色等级
        payInfo.setProductId(jsPayArgs.optString("productId")); // 商品ID
        payInfo.setProductName(jsPayArgs.optString("productName")); // 商品名字
        payInfo.setProductDesc(jsPayArgs.optString("productDesc")); // 商品描述
        payInfo.setExt1(roleInfo.getRole_extra()); // 透传参数
        ChudianSDK.pay(activity, payInfo, new ISdkPayCallback() {
            @Override
            public void onPaySuccess() {
                afterPaySDK();
            }

            @Override
            public void onPayFailed(String msg) {
                afterPaySDKFailed(13007, msg);
            }

            @Override
            public void onPayCancel() {
                afterPaySDKFailed(13006, "支付取消");
            }
        });
    }

    @Override
    public void submitGameRoleInfo(Activity activity, GameRoleInfo roleInfo) {
        super.submitGameRoleInfo(activity, roleInfo);
        // The role is cached before the dataType check, so exit can send it even when no branch
        // below reports it.
        this.mRoleInfo = roleInfo;

        // 构造SDK需要的角色扩展信息
        RoleInfoBean gameInfo = getGameInfo(roleInfo);
        // roleCreate reports with the flag true, and enterGame and roleUplevel report with false.
        // Any other dataType is cached but not reported. getDataType must be non-null, since
        // equals is called on it.
        if (roleInfo.getDataType().equals("roleCreate")) {
            // 创建角色上报
            ChudianSDK.setRoleInfo(gameInfo, true);
        } else if (roleInfo.getDataType().equals("enterGame")
                || roleInfo.getDataType().equals("roleUplevel")) {
            // 进入游戏及角色升级上报
            ChudianSDK.setRoleInfo(gameInfo, false);
        }
    }

    /**
     * Returns an empty bean for null, which is the case when exit runs before any role was
     * submitted. Level and fight value are turned into text, so a level of 45 becomes "45".
     */
    private RoleInfoBean getGameInfo(GameRoleInfo roleInfo) {
        RoleInfoBean gameInfo = new RoleInfoBean();
        if (roleInfo == null) return gameInfo;
        gameInfo.setServerId(roleInfo.getServer_id());
        gameInfo.setServerName(roleInfo.getServer_name());
        gameInfo.setRoleId(roleInfo.getRole_id());
        gameInfo.setRoleName(roleInfo.getRole_name());
        gameInfo.setRoleLevel(String.valueOf(roleInfo.getRole_level()));
        gameInfo.setServerId(String.valueOf(roleInfo.getServer_id()));
        gameInfo.setRolePower(roleInfo.getRole_fightvalue() + "");
        return gameInfo;
    }

    /**
     * Sends the cached role, or an empty bean if none was submitted.
     */
    @Override
    public void exit(Activity activity) {
        // 游戏(退出)
        ChudianSDK.exit(activity, getGameInfo(mRoleInfo));
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        ChudianSDK.onActivityPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        ChudianSDK.onActivityStop(activity);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        ChudianSDK.onActivityResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
        ChudianSDK.onActivityStart(activity);
    }

    @Override
    public void onCreate(final Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        ChudianSDK.onActivityCreate(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        super.onRestart(activity);
        ChudianSDK.onActivityRestart(activity);
    }

    /**
     * This hook receives no Activity, so the one from getAppActivity is forwarded.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ChudianSDK.onActivityNewIntent(getAppActivity(), intent);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        ChudianSDK.onActivityDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        ChudianSDK.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Like onNewIntent, this forwards the activity from getAppActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ChudianSDK.onActivityBackPressed(getAppActivity());
    }
}
