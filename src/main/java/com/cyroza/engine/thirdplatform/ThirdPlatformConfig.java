package com.cyroza.engine.thirdplatform;

import java.util.Map;

/**
 * One enabled entry of the run config's ThirdPlatform block: its tag name and its other attributes.
 */
public class ThirdPlatformConfig {

    private final String name;
    private final Map<String, String> paramMap;

    /**
     * The map is kept as given, not copied, so later changes by the caller show here.
     */
    public ThirdPlatformConfig(String name, Map<String, String> paramMap) {
        this.name = name;
        this.paramMap = paramMap;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }
}
