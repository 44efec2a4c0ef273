package com.rsdk.Util;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's own package, so the framework needs no R class.
 * An unknown name gives 0.
 */
public class ResourcesUtil {

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    /**
     * type is a resource type name such as "layout", "string" or "array". Passing the 0 for an
     * unknown name to Resources makes it throw.
     */
    public static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
