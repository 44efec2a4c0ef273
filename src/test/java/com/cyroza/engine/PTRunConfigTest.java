/*
 * Robolectric tests that read the packaged settings through PTRunConfig.initFromXML and check each
 * parsed value, including the tracker and third-platform lists. They also check that a non-empty
 * static PTRunConfig.SUBAPPID replaces the app id on the next parse. The second test shows
 * DataHandle reading the package version code once and returning that value after the installed
 * package changes.
 */
package com.cyroza.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.cyroza.engine.controller.DataHandle;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PTRunConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsFileIsReadWholeAndSubAppIdOverridesAppId() {
        PTRunConfig config = PTRunConfig.initFromXML(context);
        // No toast was shown while the settings were read.
        assertNull(ShadowToast.getLatestToast());
        assertEquals("1001", config.getAppId());
        assertEquals("localhost:38443", config.getBiagent());
        assertEquals("localhost:38443", config.getBiagent_backup());
        assertEquals("en", config.getLocale().getLanguage());
        assertFalse(config.getIMEI());
        assertEquals(PTRunConfig.SCREEN_ORIENTATION_AUTO, config.getScreenOrientation());
        assertEquals("Attribution", config.getTrackerList().get(0).getName());
        assertEquals(Collections.singletonMap("appToken", "wanda"), config.getTrackerList().get(0).getParamMap());
        assertEquals("SocialPlatform", config.getThirdPlatformList().get(0).getName());
        assertEquals(1, config.getThirdPlatformList().size());

        // SUBAPPID is static, so it outlives this test; the finally puts back the empty value,
        // under which the app id read above is 1001.
        PTRunConfig.SUBAPPID = "3003";
        try {
            assertEquals("3003", PTRunConfig.initFromXML(context).getAppId());
        } finally {
            PTRunConfig.SUBAPPID = "";
        }
    }

    @Test
    public void versionCodeIsReadOnceThenCached() throws Exception {
        // getVersionCode is static; getInstance is given the context before the version code is
        // first read.
        DataHandle.getInstance(context);
        assertEquals(2, DataHandle.getVersionCode());
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // Reinstalls the package as version 7; the next read still gives 2, so the value came from
        // the first read and not from a new PackageManager query.
        info.versionCode = 7;
        shadowOf(context.getPackageManager()).installPackage(info);
        assertEquals(2, DataHandle.getVersionCode());
    }
}
