/*
 * Holds the BI host addresses and secret as static fields filled from the run configuration, and
 * turns request params into the encrypted payload that BIRequest sends. setHostAddress must run
 * before any address is read, or the fields are still null.
 */
package com.cyroza.network;

import com.cyroza.engine.PTRunConfig;
import com.cyroza.engine.controller.Constants;
import com.cyroza.engine.controller.PTController;
import com.cyroza.utils.PTEncryptUtil;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

    public static String sDebug_bi_host_address;
    public static String sDebug_statistic_host_address;
    public static String sDebug_bi_host_address_backup;
    public static String sDebug_statistic_host_address_backup;
    public static String sBiSecret;

    /**
     * 获取统计域名
     */
    public static String getStatisticHostAddress() {
        return "https://" + sDebug_statistic_host_address;
    }

    public static String makeDataString(Map<String, String> params) {
        // In debug builds this writes testing=1 into the caller's own map, so the caller sees the
        // extra entry too.
        if (Constants.DEBUG || PTController.GAME_DEBUG) {
            params.put("testing", "1"); // 调试模式
        }

        JSONObject jsonData = new JSONObject(params);

        String data = URLEncoder.encode(jsonData.toString());

        // The params become JSON, are URL-encoded, signed over that text plus the app key, wrapped
        // as {sign, data} and AES-encrypted with the secret key; a JSON error yields an empty
        // string.
        String signString = PTEncryptUtil.encryptString(data + PTController.getInstance().getAppKey());

        JSONObject ebodyJson = new JSONObject();
        try {
            ebodyJson.put("sign", signString);
            ebodyJson.put("data", data);
            return PTEncryptUtil.aesEncrypt(ebodyJson.toString(), PTController.getInstance().getSecretKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    // 网络环境初始化
    public static void setHostAddress(PTRunConfig rgameRunConfig) {
        try {
            sBiSecret = rgameRunConfig.getBiSecret();
            // Main hosts get /bi-agent appended while backups do not, which BIRequest relies on
            // when it copies the /bi-agent path onto the backup host.
            sDebug_statistic_host_address = rgameRunConfig.getBiagent() + "/bi-agent";
            sDebug_bi_host_address = rgameRunConfig.getBiagent() + "/bi-agent";
            if (rgameRunConfig.getBiagent_backup() != null && !"".equals(rgameRunConfig.getBiagent_backup())) {
                sDebug_bi_host_address_backup = rgameRunConfig.getBiagent_backup();
                sDebug_statistic_host_address_backup = rgameRunConfig.getBiagent_backup();
            } else {
                sDebug_bi_host_address_backup = rgameRunConfig.getBiagent();
                sDebug_statistic_host_address_backup = rgameRunConfig.getBiagent();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
