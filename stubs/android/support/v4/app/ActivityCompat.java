/*
 * Stand-in for the Android support library's ActivityCompat, which no registry here serves.
 * Only the members this project calls, done through the framework's own permission calls;
 * checkSelfPermission comes from ContextCompat, as callers reach it through this class too.
 */
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    protected ActivityCompat() {
    }

    /**
     * Unlike the support library, this calls the API 23 framework method on every level.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
