package com.cyroza.engine.track;

import com.cyroza.engine.thirdplatform.ThirdPlatformConfig;

import java.util.Map;

/**
 * One enabled entry of the run config's Tracker block, read like a ThirdPlatform entry: its tag
 * name and its other attributes.
 */
public class TrackerConfig extends ThirdPlatformConfig {

    /**
     * This type adds nothing. It only marks Tracker entries apart from ThirdPlatform ones.
     */
    public TrackerConfig(String name, Map<String, String> paramMap) {
        super(name, paramMap);
    }
}
