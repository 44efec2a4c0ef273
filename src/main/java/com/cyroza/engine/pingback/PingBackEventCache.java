package com.cyroza.engine.pingback;

/**
 * The queue of pingbacks not yet answered, oldest first.
 */
public interface PingBackEventCache {

    void offerEvent(PingBackEvent event);

    /** The oldest event, left in the cache until removeEvent; null when empty. */
    PingBackEvent pollEvent();

    /**
     * Removal goes by id, so the event must have come from offerEvent or pollEvent.
     */
    void removeEvent(PingBackEvent event);

    void release();
}
