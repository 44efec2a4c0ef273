/*
 * Acts as the app's Application and passes its lifecycle on to a channel listener. The class is
 * named by msdk_application_listener in the settings, which SaveLocalHelper loads when it receives
 * this Application.
 */
package com.mirero.msdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.mirero.msdk.interfaces.IApplicationListener;
import com.mirero.msdk.mhelper.SaveLocalHelper;
import com.mirero.msdk.util.WDLogUtils;

/**
 * MSDK's Application: keeps itself (and so the settings) in SaveLocalHelper, then calls the channel's
 * IApplicationListener the settings name (msdk_application_listener).
 */
public class MSDKApplication extends Application {

    private IApplicationListener listener;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run before the settings lookup below, because this call is what loads the
        // settings from assets.
        SaveLocalHelper.getInstance().setMSDKApplication(this);
        final String className = SaveLocalHelper.getInstance().getSettings().getProperty("msdk_application_listener");
        try {
            // Needs a no-argument constructor. Any failure is logged and leaves listener null, so
            // every hook below is skipped.
            listener = (IApplicationListener) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            WDLogUtils.e("创建渠道Application监听失败 " + className, e);
        }
        if (listener != null) listener.onProxyAttachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (listener != null) listener.onProxyCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (listener != null) listener.onProxyConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (listener != null) listener.onTerminate();
    }
}
