/*
 * Builds third-platform objects by reflection from the run configuration, keeps them in init
 * order, and answers lookups by the name each platform reports about itself. init must run before
 * any lookup, since until then the list is empty and every query returns null or false.
 */
package com.cyroza.engine.thirdplatform;

import com.cyroza.engine.PTRunConfig;
import com.cyroza.engine.manager.Manager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Manager that manages all third platforms
 */
public class ThirdPlatformManager implements Manager {

    // All third platforms
    private List<ThirdPlatform> platformList = new ArrayList<ThirdPlatform>();

    /**
     * Init third party
     */
    @Override
    public void init(PTRunConfig config) {
        // Platforms are created in config order; the first one that fails throws and stops the
        // loop, leaving the ones already built in the list.
        for (ThirdPlatformConfig platformConfig : config.getThirdPlatformList()) {
            initThirdPlatform(platformConfig);
        }

    }

    /**
     * Init one third platform
     * @param platformConfig
     */
    public void initThirdPlatform(ThirdPlatformConfig platformConfig) {
        try {
            // getting class
            Class<?> clsThirdPlatform = Class
                    .forName("com.cyroza.engine.thirdplatform."
                            + platformConfig.getName());

            // init third platform
            Constructor<?> constructorThirdPlatform = clsThirdPlatform.getDeclaredConstructor(Map.class);
            // Needs a constructor taking a single Map, which receives the config's parameter map,
            // so config name Foo loads com.cyroza.engine.thirdplatform.Foo and calls Foo(Map).
            ThirdPlatform thirdPlatform = (ThirdPlatform) constructorThirdPlatform.newInstance(platformConfig.getParamMap());

            // add to manager
            platformList.add(thirdPlatform);
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflection or constructor failure becomes this unchecked exception, which
            // carries only the name; the cause shows only in the printed stack trace.
            throw new RuntimeException("Cannot init this Platform : " + platformConfig.getName());
        }
    }

    /**
     * Check if a third platform is enabled
     * @param name
     */
    public boolean isThirdPlatformEnabled(String name) {
        return getThirdPlatformByName(name) != null;
    }

    /**
     * Find one third platform by name
     * @param name
     */
    public ThirdPlatform getThirdPlatformByName(String name) {
        for (ThirdPlatform platform : platformList) {
            // Matches on getName() of the built object, not the config name, and returns the first
            // hit, so with duplicate names the later entries are never found.
            if (platform.getName().equals(name)) {
                return platform;
            }
        }
        return null;
    }

    public List<String> getEnabledThirdPlatformNames() {
        List<String> list = new ArrayList<String>();
        for (ThirdPlatform platform : platformList) {
            list.add(platform.getName());
        }
        return list;
    }

    @Override
    public void release() {

    }
}
