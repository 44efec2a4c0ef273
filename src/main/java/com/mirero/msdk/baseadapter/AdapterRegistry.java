package com.mirero.msdk.baseadapter;

import com.mirero.msdk.mhelper.SaveLocalHelper;
import com.mirero.msdk.util.WDLogUtils;

/**
 * Creates, once, the channel adapter MSDK's settings name (msdk_adapter).
 */
public final class AdapterRegistry {

    private static IAdapter adapter;

    private AdapterRegistry() {
    }

    /** The channel adapter, or null when the settings name none that can be made. */
    public static synchronized IAdapter getAdapter() {
        if (adapter == null) {
            final String className = SaveLocalHelper.getInstance().getSettings().getProperty("msdk_adapter");
            try {
                adapter = (IAdapter) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                // A failed creation is not cached, so the next call tries again and logs again.
                WDLogUtils.e("创建渠道适配器失败 " + className, e);
            }
        }
        return adapter;
    }
}
