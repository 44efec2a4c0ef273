/*
 * Receives whether starting push succeeded or failed, with the channel's text.
 */
package com.rsdk.framework.controller;

public interface PushListener {
    void onPushInitSuccess(String data);

    void onPushInitFail(String data);
}
