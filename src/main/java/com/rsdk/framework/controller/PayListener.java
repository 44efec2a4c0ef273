/*
 * Receives the outcome of a pay request: success, failure or cancel, each with the channel's text.
 */
package com.rsdk.framework.controller;

public interface PayListener {
    void onPaySuccess(String data);

    void onPayFail(String data);

    void onPayCancel(String data);
}
