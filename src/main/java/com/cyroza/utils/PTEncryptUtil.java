package com.cyroza.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers that sign request text and encrypt it.
 */
public class PTEncryptUtil {

    /**
     * The sign of a request: the MD5 of the text (data followed by the app key).
     */
    public static String encryptString(String str) {
        return PTMD5Util.md5(str);
    }

    /**
     * AES (ECB, PKCS5 padding) of data with the first 16 bytes of key (zero-padded when shorter),
     * as Base64 without line breaks. "" when it cannot be encrypted.
     */
    public static String aesEncrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // A null data or key also ends here, giving the empty string.
            PTDebug.log_warning("PTEncryptUtil", e);
            return "";
        }
    }
}
