package com.mirero.msdk.listener;

/**
 * The game's listener for what the aggregate SDK reports: init, login, logout and pay results, each with the
 * type 3 that PayLauncher reports its pay failures with.
 */
public interface MSDKListener {

    void onInitSuccess(int type);

    /** account is the MSDK server's answer to the channel login it checked. */
    void onLoginSuccess(int type, String account);

    /**
     * When the MSDK server's /login check fails, code and msg are its own.
     */
    void onLoginFailed(int type, int code, String msg);

    void onLogout(int type);

    void onPaySuccess(int type);

    /**
     * Also called when the web cashier is closed, with code 13006.
     */
    void onPayFailed(int type, int code, String msg);
}
