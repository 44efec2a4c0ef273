package com.rsdk.framework.plugin;

import android.content.Context;
import android.util.Log;

import com.rsdk.Util.devicehelper.DeviceHelper;
import com.rsdk.framework.controller.LoginListener;
import com.rsdk.framework.controller.info.UserInfo;

import java.util.UUID;

import rsdk.webgame.cachewebviewlib.utils.MD5Utils;

/**
 * Stand-in for the channel's sign-in service, which is not in this project: it signs in a local
 * guest, the user id being this device's udid, with a fresh token on each login, and remembers the
 * login listener so that an account switch can answer it.
 */
public class GuestUser {
    private static final String TAG = "GuestUser";
    private static final String PREFIX = "guest";

    private final Context mContext;
    private LoginListener mLoginListener;
    private UserInfo mUser;

    public GuestUser(Context context) {
        mContext = context;
    }

    public void login(String customData, LoginListener listener) {
        mLoginListener = listener;
        String userId = DeviceHelper.getUdid(mContext);
        String token = UUID.randomUUID().toString();
        String loginTime = String.valueOf(System.currentTimeMillis() / 1000);
        // The sign binds the user, the token, the time and the game's data together.
        String sign = MD5Utils.getMD5(userId + token + loginTime + customData, false);
        mUser = new UserInfo(userId, PREFIX, PREFIX, customData, token, sign, loginTime,
                UUID.randomUUID().toString(), PREFIX + "_" + userId);
        Log.d(TAG, "guest signed in: " + userId);
        listener.onLoginSuccess(mUser);
    }

    /**
     * Signs the guest out; the listener of the last login hears it.
     */
    public void accountSwitch() {
        if (mLoginListener == null) {
            Log.w(TAG, "accountSwitch before any login");
            return;
        }
        String userId = getUserId();
        mUser = null;
        mLoginListener.onAccountSwitchSuccess(userId);
    }

    /**
     * The signed-in user's id, or "" when no one is signed in.
     */
    public String getUserId() {
        return mUser == null ? "" : mUser.getUserId();
    }
}
