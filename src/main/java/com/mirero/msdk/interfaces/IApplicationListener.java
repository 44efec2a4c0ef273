package com.mirero.msdk.interfaces;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * A channel's hooks into MSDK's Application, which calls them from its own attachBaseContext, onCreate,
 * onConfigurationChanged and onTerminate.
 */
public interface IApplicationListener {

    void onProxyCreate(Application application);

    /**
     * Called first, before onProxyCreate, with the base context rather than the Application.
     */
    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);

    void onTerminate();
}
