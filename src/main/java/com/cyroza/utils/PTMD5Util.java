package com.cyroza.utils;

import rsdk.webgame.cachewebviewlib.utils.MD5Utils;

/**
 * Hex MD5 of a string, the hash PTEncryptUtil signs requests with.
 */
public class PTMD5Util {

    /**
     * Lower-case hex MD5 of str.
     */
    public static String md5(String str) {
        return MD5Utils.getMD5(str, false);
    }
}
