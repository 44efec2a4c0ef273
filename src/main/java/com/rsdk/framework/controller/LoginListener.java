/*
 * Callbacks through which the channel's sign-in reports its results. They cover login, account
 * switch, the anti-addiction age query, and a free-form custom result.
 */
package com.rsdk.framework.controller;

import com.rsdk.framework.controller.info.UserInfo;

public interface LoginListener {
    /**
     * The only callback that gets a UserInfo; every other one gets the channel's text.
     */
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFail(String data);

    void onLoginCancel(String data);

    void onAccountSwitchSuccess(String data);

    void onAccountSwitchFail(String data);

    void onAccountSwitchCancel(String data);

    void onAntiAddictionQueryAdult(String data);

    void onAntiAddictionQueryNoAdult(String data);

    void onAntiAddictionQueryNoCertification(String data);

    //自定义回调，结果码由SDK给出
    void onCustomFunctionCallbak(String resultRet, String msg);
}
