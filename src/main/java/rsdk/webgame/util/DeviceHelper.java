/*
 * Static helpers that read device and app details from the telephony and connectivity services,
 * Build and the package manager. When a service or the package lookup is missing, they return
 * fixed fallbacks instead of null: "" for the operator and the version name, "NONE" for the
 * network, and 0 for the version code.
 */
package rsdk.webgame.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 设备信息：运营商、网络状态、型号、品牌、系统版本、包信息（getDeviceInfo 上报给游戏）
 */
public class DeviceHelper {

    private static final String TAG = "DeviceHelper";

    //运营商名称，没有SIM卡时为空
    public static String getOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    //当前网络连接状态：WIFI、MOBILE、其他网络为 OTHER，无连接时为 NONE
    public static String getNetworkState(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network and one that is not connected both report NONE.
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            // Network types other than Wi-Fi and mobile, such as ethernet or VPN, report OTHER.
            default:
                return "OTHER";
        }
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Reads the int versionCode field of PackageInfo; 0 here means the lookup failed.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            Log.e(TAG, "getPackageInfo: " + e);
            return null;
        }
    }
}
