/*
 * Receives a payment's outcome: paid, failed with a message, or cancelled.
 */
package com.brivivia.supersdk.common.callback;

/** Answers ChudianSDK.pay. */
public interface ISdkPayCallback {
  void onPaySuccess();

  void onPayFailed(String msg);

  void onPayCancel();
}
