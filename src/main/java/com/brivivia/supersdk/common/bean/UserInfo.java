package com.brivivia.supersdk.common.bean;

/** The signed-in account: its user id and the token of this sign-in. */
public class UserInfo {
  private final String userId;
  private final String token;

  public UserInfo(String userId, String token) {
    this.userId = userId;
    // Fixed once made: each new sign-in stores a new UserInfo in SdkContext.
    this.token = token;
  }

  public String getUserId() {
    return userId;
  }

  public String getToken() {
    return token;
  }
}
