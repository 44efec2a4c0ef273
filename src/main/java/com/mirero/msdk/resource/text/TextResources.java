package com.mirero.msdk.resource.text;

import android.app.Application;

import com.mirero.msdk.mhelper.SaveLocalHelper;

/**
 * The SDK's texts, read from the app's string resources by name (res/values/strings_msdk.xml).
 */
public final class TextResources {

    private TextResources() {
    }

    /** The string named key, or key itself when the app has no such string. */
    public static String getText(String key) {
        final Application app = SaveLocalHelper.getInstance().getMSDKApplication();
        // Before the SDK's Application is known, the key itself stands in for the text.
        if (app == null) return key;
        final int id = app.getResources().getIdentifier(key, "string", app.getPackageName());
        // getIdentifier gives 0 for a name the app does not define.
        return id == 0 ? key : app.getString(id);
    }
}
