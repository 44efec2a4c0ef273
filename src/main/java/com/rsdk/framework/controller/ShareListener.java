/*
 * Receives whether a share succeeded or failed, with the channel's text.
 */
package com.rsdk.framework.controller;

public interface ShareListener {
    void onShareSuccess(String data);

    void onShareFail(String data);
}
