/*
 * An immutable record of a signed-in user, built once from nine strings and read through getters
 * that return each value as given, null included. It reaches the game through
 * LoginListener.onLoginSuccess.
 */
package com.rsdk.framework.controller.info;

/**
 * The signed-in user as the channel's sign-in reports it.
 */
public class UserInfo {
    private String userId;
    private String userType;
    private String prefix;
    private String customData;
    private String channelToken;
    private String rsdkSign;
    private String rsdkLoginTime;
    private String tokenRefresh;
    private String gid;

    /**
     * The arguments are all strings in one fixed order, so swapping two, such as channelToken and
     * rsdkSign, still compiles. Callers must keep the order.
     */
    public UserInfo(String userId, String userType, String prefix, String customData, String channelToken,
                    String rsdkSign, String rsdkLoginTime, String tokenRefresh, String gid) {
        this.userId = userId;
        this.userType = userType;
        this.prefix = prefix;
        this.customData = customData;
        this.channelToken = channelToken;
        this.rsdkSign = rsdkSign;
        this.rsdkLoginTime = rsdkLoginTime;
        this.tokenRefresh = tokenRefresh;
        this.gid = gid;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getCustomData() {
        return customData;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public String getRsdkSign() {
        return rsdkSign;
    }

    public String getRsdkLoginTime() {
        return rsdkLoginTime;
    }

    public String getTokenRefresh() {
        return tokenRefresh;
    }

    public String getGid() {
        return gid;
    }
}
