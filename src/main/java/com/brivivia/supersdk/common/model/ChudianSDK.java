/*
 * Bridges the game to the SDK: each call writes shared state into SdkContext and manages one float
 * ball tied to one activity. Login stores a UserInfo and shows the ball, while logout and exit
 * remove it. Create and resume adopt the given activity and drop a ball drawn on another. Resume
 * re-shows the ball only while a user is signed in, pause hides it, and destroying the kept
 * activity removes it.
 */
package com.brivivia.supersdk.common.model;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.brivivia.supersdk.common.bean.PayInfoBean;
import com.brivivia.supersdk.common.bean.RoleInfoBean;
import com.brivivia.supersdk.common.bean.UserInfo;
import com.brivivia.supersdk.common.callback.ISdkLoginCallback;
import com.brivivia.supersdk.common.callback.ISdkPayCallback;
import com.brivivia.supersdk.common.callback.ISdkStateChangeCallback;
import com.brivivia.supersdk.core.SdkContext;
import com.brivivia.supersdk.floatball.FloatBall;
import com.brivivia.supersdk.utils.LogUtil;
import com.rsdk.Util.devicehelper.DeviceHelper;

import java.util.UUID;

/**
 * The channel SDK's facade: sign-in, pay, role reports, exit, and the activity hooks that show the
 * float ball with the game's activity.
 *
 * <p>Stand-in: sign-in and payment are the channel's own services, which this project does not
 * hold. login signs in a local guest (the device's udid, a fresh token each time);
 * pay answers unpaid (onPayFailed with the order id) unless a test has called setTestPaid(true).
 */
public class ChudianSDK {
  /**
   * The single ball. It is null until login or a signed-in resume creates it, and null again after
   * removeFloatBall.
   */
  private static FloatBall floatBall;
  private static boolean testPaid;

  public static void setStateChangeCallback(ISdkStateChangeCallback callback) {
    SdkContext.setStateChangeCallback(callback);
  }

  public static void login(Activity activity, ISdkLoginCallback callback) {
    // The same device gives the same user id on every login, while the token below changes with
    // each call.
    String userId = DeviceHelper.getUdid(activity);
    String token = UUID.randomUUID().toString();
    // Stored before the ball is shown and the callback runs, so a later onActivityResume and the
    // game's callback both already see a signed-in user.
    SdkContext.setCurrentUser(new UserInfo(userId, token));
    LogUtil.print("login guest " + userId);
    floatBall(activity).show();
    callback.onLoginSuccess(userId, token, new Bundle());
  }

  public static void logout(Activity activity) {
    LogUtil.print("logout");
    // The user is cleared before onLogout, so a later resume no longer shows the ball and the
    // callback already sees no user.
    SdkContext.setCurrentUser(null);
    removeFloatBall();
    if (SdkContext.getStateChangeCallback() != null) {
      SdkContext.getStateChangeCallback().onLogout();
    }
  }

  public static void pay(Activity activity, PayInfoBean payInfo, ISdkPayCallback callback) {
    LogUtil.print("pay " + payInfo.getOrderId() + " " + payInfo.getProductName() + " " + payInfo.getPrice());
    if (testPaid) {
      callback.onPaySuccess();
    } else {
      // Failure carries the order id as its message: order "A1" yields onPayFailed("A1").
      callback.onPayFailed(payInfo.getOrderId());
    }
  }

  /** For tests only: makes pay answer paid. Nothing in the project calls it. */
  public static void setTestPaid(boolean paid) {
    testPaid = paid;
  }

  public static void setRoleInfo(RoleInfoBean roleInfo, boolean isCreate) {
    LogUtil.print((isCreate ? "create role " : "update role ") + roleInfo.getServerId() + " "
        + roleInfo.getRoleId() + " " + roleInfo.getRoleName() + " " + roleInfo.getRoleLevel());
    // Only the latest role is kept, and each report replaces the previous one.
    SdkContext.setRoleInfo(roleInfo);
  }

  public static void exit(Activity activity, RoleInfoBean roleInfo) {
    LogUtil.print("exit " + roleInfo.getRoleId());
    // Removed first, so the static field no longer refers to a ball on the finishing activity.
    removeFloatBall();
    activity.finish();
  }

  public static void onActivityCreate(Activity activity) {
    LogUtil.print("onActivityCreate");
    keepActivity(activity);
  }

  public static void onActivityStart(Activity activity) {
    LogUtil.print("onActivityStart");
  }

  public static void onActivityRestart(Activity activity) {
    LogUtil.print("onActivityRestart");
  }

  public static void onActivityResume(Activity activity) {
    LogUtil.print("onActivityResume");
    keepActivity(activity);
    // Without a user the ball stays absent, so a resume before login shows nothing.
    if (SdkContext.getCurrentUser() != null) {
      floatBall(activity).show();
      // floatBall(activity) above has just set the field, so it is not null here.
      floatBall.setVisible(true);
    }
  }

  public static void onActivityPause(Activity activity) {
    LogUtil.print("onActivityPause");
    // A pause of some other activity leaves the kept activity's ball visible.
    if (floatBall != null && SdkContext.getActivity() == activity) {
      floatBall.setVisible(false);
    }
  }

  public static void onActivityStop(Activity activity) {
    LogUtil.print("onActivityStop");
  }

  public static void onActivityDestroy(Activity activity) {
    LogUtil.print("onActivityDestroy");
    // Only the kept activity clears state. Destroying an older activity after another took over
    // changes nothing.
    if (SdkContext.getActivity() == activity) {
      removeFloatBall();
      SdkContext.setActivity(null);
    }
  }

  public static void onActivityNewIntent(Activity activity, Intent intent) {
    LogUtil.print("onActivityNewIntent");
  }

  public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    LogUtil.print("onActivityResult " + requestCode + " " + resultCode);
  }

  public static void onActivityBackPressed(Activity activity) {
    LogUtil.print("onActivityBackPressed");
  }

  public static void onApplicationCreate(Application application) {
    LogUtil.print("onApplicationCreate");
    SdkContext.setApplication(application);
  }

  public static void onAttachBaseContext(Application application) {
    LogUtil.print("onAttachBaseContext");
    SdkContext.setApplication(application);
  }

  /** The ball draws on one activity: another activity drops it. */
  private static void keepActivity(Activity activity) {
    // Compared by identity, so a recreated activity instance counts as new and drops the old ball,
    // while the same instance keeps it.
    if (SdkContext.getActivity() != activity) {
      removeFloatBall();
      SdkContext.setActivity(activity);
    }
  }

  private static FloatBall floatBall(Activity activity) {
    keepActivity(activity);
    if (floatBall == null) {
      floatBall = new FloatBall(activity);
    }
    return floatBall;
  }

  private static void removeFloatBall() {
    if (floatBall != null) {
      floatBall.hide();
      // Nulling the field lets the next floatBall call build a fresh ball on the current activity.
      floatBall = null;
    }
  }
}
