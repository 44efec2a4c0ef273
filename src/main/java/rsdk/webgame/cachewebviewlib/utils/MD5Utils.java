/*
 * Builds MD5 digests of strings as 32-character hex text, in upper or lower case. The work is done
 * by bytesToHex, which any other byte array can also use.
 */
package rsdk.webgame.cachewebviewlib.utils;

import java.security.MessageDigest;

/**
 * MD5生成类
 */
public class MD5Utils {

    /**
     * 生成MD5摘要
     */
    public static String getMD5(String msg) {
        return getMD5(msg, true);
    }


    public static String getMD5(String msg, boolean toUpperCase){
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input may digest
            // differently on devices with another default. A null msg throws here, and the
            // exception is caught below.
            byte[] bytes = digest.digest(msg.getBytes());
            return bytesToHex(bytes, toUpperCase);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure yields an empty string rather than an exception.
        return "";
    }

    /**
     * 二进制转16进制字符串
     */
    public static String bytesToHex(byte[] bytes, boolean toUpperCase) {
        StringBuffer md5str = new StringBuffer();
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            if (digital < 0) {
                // Java bytes are signed, so -1 becomes 255 and prints as "ff".
                digital += 256;
            }
            if (digital < 16) {
                // Pads to two characters per byte, so 10 gives "0a", not "a".
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return toUpperCase ? md5str.toString().toUpperCase(): md5str.toString().toLowerCase();
    }
}
