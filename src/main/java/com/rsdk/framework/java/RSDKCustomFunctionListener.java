/*
 * RSDKPlatform calls it synchronously with the string function's result.
 */
package com.rsdk.framework.java;

public interface RSDKCustomFunctionListener {
    void onCallBack(String data);
}
