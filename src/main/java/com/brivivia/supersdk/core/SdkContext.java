package com.brivivia.supersdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.brivivia.supersdk.common.bean.RoleInfoBean;
import com.brivivia.supersdk.common.bean.UserInfo;
import com.brivivia.supersdk.common.callback.ISdkStateChangeCallback;
import com.brivivia.supersdk.utils.R;

/**
 * The SDK's state: the game's state callback, the signed-in user, the last reported role, the
 * application and the activity the float ball draws on. The float-ball switch is the resource
 * bool bbbt_float_ball_enabled.
 */
public class SdkContext {
  private static ISdkStateChangeCallback stateChangeCallback;
  private static UserInfo currentUser;
  /**
   * This is the last reported role. It is kept until the next setRoleInfo, and logout does not
   * clear it.
   */
  private static RoleInfoBean roleInfo;
  private static Application application;
  /**
   * Only one activity is held at a time. ChudianSDK replaces it when another activity is created
   * or resumed.
   */
  private static Activity activity;

  public static ISdkStateChangeCallback getStateChangeCallback() {
    return stateChangeCallback;
  }

  public static void setStateChangeCallback(ISdkStateChangeCallback callback) {
    stateChangeCallback = callback;
  }

  public static UserInfo getCurrentUser() {
    return currentUser;
  }

  /**
   * null means signed out, and onActivityResume then shows no ball.
   */
  public static void setCurrentUser(UserInfo user) {
    currentUser = user;
  }

  public static RoleInfoBean getRoleInfo() {
    return roleInfo;
  }

  public static void setRoleInfo(RoleInfoBean role) {
    roleInfo = role;
  }

  public static void setApplication(Application app) {
    application = app;
  }

  public static Activity getActivity() {
    return activity;
  }

  public static void setActivity(Activity current) {
    activity = current;
  }

  /** False until the SDK has an activity or application to read the switch from. */
  public static boolean isFloatBallEnabled() {
    // The activity comes first, so its resources are read whenever one is set.
    Context context = activity != null ? activity : application;
    return context != null && context.getResources().getBoolean(R.bool.bbbt_float_ball_enabled);
  }
}
