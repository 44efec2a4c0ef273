package com.cyroza.engine.thirdplatform;

/**
 * A third platform SDK. ThirdPlatformManager loads com.cyroza.engine.thirdplatform.&lt;Name&gt;,
 * with a constructor taking the Map of its config's attributes.
 */
public interface ThirdPlatform {

    /** The name it is found by: its config name. */
    String getName();
}
