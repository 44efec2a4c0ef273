/*
 * Forwards application create and attach-base-context events to ChudianSDK; the other two proxy
 * callbacks do nothing.
 */
package com.mirero.msdk.adapter;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.brivivia.supersdk.common.model.ChudianSDK;
import com.mirero.msdk.interfaces.IApplicationListener;
import com.mirero.msdk.mhelper.SaveLocalHelper;

public class SDKbtgoApplication implements IApplicationListener {
    private static final String className    = "com.brivivia.supersdk.common.model.ChudianApplication";

    @Override
    public void onProxyCreate(Application application) {
        // Both forwarding calls pass the Application held by SaveLocalHelper rather than the
        // argument they receive.
        ChudianSDK.onApplicationCreate(getApplication());
    }

    @Override
    public void onProxyAttachBaseContext(Context base) {
        ChudianSDK.onAttachBaseContext(getApplication());
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onTerminate() {
    }

    private Application getApplication() {
        return SaveLocalHelper.getInstance().getMSDKApplication();
    }
}
