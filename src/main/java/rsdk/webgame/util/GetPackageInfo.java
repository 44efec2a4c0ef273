/*
 * Finds the device language and an upper-case country code for the app. The country comes from the
 * SIM first, then the default Locale, then the first locale of the resource configuration.
 * MainActivity.crossZoneDefaultCountryCode is returned when every source comes up empty.
 */
package rsdk.webgame.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

import rsdk.webgame.MainActivity;

/**
 * 这个工具类主要是为了获取包的一些基本信息。
 * 1.设备语言
 * 2.设备国家
 */
public class GetPackageInfo {

    private static String MultiAreaTag = "MultiArea-GetPackageInfo";


    //获取设备语言
    public static String getDeviceLanguage() {
        Locale currentLocale = Locale.getDefault();
        Log.d(MultiAreaTag,"get device language from locale => " + currentLocale.getLanguage());
        // Gives the lower-case language code, e.g. "en", from the default Locale, not from
        // resources.
        return currentLocale.getLanguage();
    }
    //获取设备国籍
    public static String getDeviceCountryCode(Context context){
        Locale currentLocale = Locale.getDefault();
        String localCountryCode = "";
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            // Can be empty or null with no SIM, so the fallbacks below run.
            localCountryCode = telephonyManager.getSimCountryIso();
            Log.d(MultiAreaTag,"get localDeviceCountryCode from simCard => " + localCountryCode);
            if (localCountryCode == null || localCountryCode.isEmpty()) {
                localCountryCode = currentLocale.getCountry();
                Log.d(MultiAreaTag,"get countryCode from locale => " + localCountryCode);
                if (localCountryCode == null || localCountryCode.isEmpty()) {

                    // Configuration.getLocales exists only from Android N, so older versions read
                    // the single deprecated locale field.
                    if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
                        //  Android 7.0之前
                        localCountryCode = context.getResources().getConfiguration().locale.getCountry();
                        Log.d(MultiAreaTag,"get countryCode from Resources => " + localCountryCode);
                    } else {
                        //  Android 7.0之后
                        localCountryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
                        Log.d(MultiAreaTag,"get countryCode from android N Resources => " + localCountryCode);

                    }

                }
            }

        }catch (NullPointerException nullPointerException){
            nullPointerException.printStackTrace();
        }
        if (localCountryCode.equals("")){
            return MainActivity.crossZoneDefaultCountryCode;
        }
        // A found code is upper-cased, so "us" becomes "US". The default is returned unchanged.
        return  localCountryCode.toUpperCase() ;
    }
}
