/*
 * Stand-in for an attribution SDK's event tracker, which this build does not carry. Named
 * "Attribution" in the Tracker block of CyroZaSDK.xml; it keeps every event it is given, in order,
 * and logs it with its config's attributes.
 */
package com.cyroza.engine.track;

import com.cyroza.utils.PTLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AttributionTracker implements Tracker {

    /** The events tracked in this process, in order. */
    public static final List<TrackEvent> TRACKED = new CopyOnWriteArrayList<>();

    private final Map<String, String> params;

    public AttributionTracker(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public void trackEvent(TrackEvent event) {
        TRACKED.add(event);
        PTLog.tag("AttributionTracker").i("tracked " + event + " for " + params);
    }
}
