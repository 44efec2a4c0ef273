/*
 * Static string get, put and delete helpers over one SharedPreferences file, "RJOY", each opened
 * anew from the given Context.
 */
package rsdk.webgame.util;

import android.content.Context;

public class SharedPreferencesUtil {

    public static final String SPNAME = "RJOY"; //SP文件名

    public static void putString(Context context, String key, String value) {
        // commit writes synchronously on the calling thread, and its result is discarded.
        context.getSharedPreferences(
                SPNAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();

    }
    public static String getString(Context context, String key, String defValue) {
        // defValue is returned when the key is absent.
        return context.getSharedPreferences(
                SPNAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
    public static void deleteSingle(Context context, String key) {
        context.getSharedPreferences(
                SPNAME, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
    public static void deleteAll(Context context) {
        // Removes every key in "RJOY" and leaves other preference files untouched.
        context.getSharedPreferences(
                SPNAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
