/*
 * Stand-in for the Android support library's ContextCompat, which no registry here serves.
 * Only the member this project calls, done through the framework's own permission check.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    protected ContextCompat() {
    }

    /**
     * Needs API 23; the support library's version also works on earlier levels.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
