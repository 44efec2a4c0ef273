/*
 * Receives a sign-in's result: user id and token, or a failure message.
 */
package com.brivivia.supersdk.common.callback;

import android.os.Bundle;

/** Answers ChudianSDK.login. */
public interface ISdkLoginCallback {
  void onLoginSuccess(String userId, String token, Bundle bundle);

  void onLoginFailed(String msg);
}
