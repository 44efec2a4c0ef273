package com.cyroza.manager;

import com.cyroza.engine.manager.Manager;
import com.cyroza.engine.track.TrackEvent;

/**
 * Hands the game's events to the trackers the run config names.
 */
public interface TrackManager extends Manager {

    /**
     * Trackers are known only after init with the run config.
     */
    void trackEvent(TrackEvent event);
}
