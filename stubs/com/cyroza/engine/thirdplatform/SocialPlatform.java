/*
 * Stand-in for a social (sign-in and share) SDK, which this build does not carry. Named
 * "SocialPlatform" in the ThirdPlatform block of CyroZaSDK.xml; it is found by that name and keeps
 * its config's attributes.
 */
package com.cyroza.engine.thirdplatform;

import java.util.Map;

public class SocialPlatform implements ThirdPlatform {

    private final Map<String, String> params;

    public SocialPlatform(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }

    @Override
    public String toString() {
        return getName() + params;
    }
}
