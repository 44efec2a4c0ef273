package com.cyroza.engine.track;

/**
 * An event tracking SDK. TrackManagerImpl loads com.cyroza.engine.track.&lt;Name&gt;Tracker, with a
 * constructor taking the Map of its config's attributes.
 */
public interface Tracker {

    /**
     * Trackers are found by class name, so renaming a tracker class means changing its config
     * name.
     */
    void trackEvent(TrackEvent event);
}
