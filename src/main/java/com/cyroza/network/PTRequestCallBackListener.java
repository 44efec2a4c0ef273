package com.cyroza.network;

/**
 * The answer of a NetUtils post.
 */
public interface PTRequestCallBackListener {

    void onRequestSuccess(String response);

    /**
     * This gets an error text, not a PTResult code.
     */
    void onRequestFail(String errorStr);
}
