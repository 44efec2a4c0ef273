package com.brivivia.supersdk.common.callback;

/** Tells the game that the signed-in account went away: logged out, or switched from the float ball. */
public interface ISdkStateChangeCallback {
  /**
   * logout calls this after it has cleared the user and removed the ball.
   */
  void onLogout();

  void onSwitchAccount(String userId, String token);
}
