/*
 * Creates trackers by reflection from the run configuration during init, then fans each tracked
 * event out to all of them in init order.
 */
package com.cyroza.engine.track;

import android.util.Log;

import com.cyroza.engine.PTRunConfig;
import com.cyroza.manager.TrackManager;
import com.cyroza.utils.PTDebug;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrackManagerImpl implements TrackManager {

    // All trackers
    private List<Tracker> trackerList = new ArrayList<Tracker>();

    /**
     * Init trackers
     */
    @Override
    public void init(PTRunConfig config) {
        for (TrackerConfig trackerConfig : config.getTrackerList()) {
            initTracker(trackerConfig);
        }

    }

    /**
     * Init one tracker
     * @param trackConfig
     */
    public void initTracker(TrackerConfig trackConfig) {
        try {
            // getting class
            Class<?> clsTracker = Class
                    .forName("com.cyroza.engine.track."
                            + trackConfig.getName() + "Tracker");

            // init tracker
            Constructor<?> constructorTracker = clsTracker.getDeclaredConstructor(Map.class);
            // The class name gets a Tracker suffix, so config name Foo loads
            // com.cyroza.engine.track.FooTracker, which needs a constructor taking one Map.
            Tracker tracker = (Tracker) constructorTracker.newInstance(trackConfig.getParamMap());

            // add to manager
            trackerList.add(tracker);
        } catch (Exception e) {
            PTDebug.log_warning(e);
            // One failed tracker aborts init; the cause goes only to the warning log.
            throw new RuntimeException("Cannot init this Tracker : " + trackConfig.getName());
        }
    }

    @Override
    public void trackEvent(TrackEvent event) {
        Log.e("TrackManagerImpl", "trackEvent: " + event);

        // Trackers run one after another on the caller's thread; an exception from one skips every
        // tracker after it.
        for (Tracker tracker : trackerList) {
            tracker.trackEvent(event);
        }
    }

    @Override
    public void release() {

    }
}
