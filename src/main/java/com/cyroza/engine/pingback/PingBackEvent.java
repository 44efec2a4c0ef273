package com.cyroza.engine.pingback;

/**
 * One pingback waiting to be sent: the full URL and the "a" envelope.
 */
public class PingBackEvent {

    /** The row of this event in the cache, set when the cache hands it out. */
    long id;
    private final String requestURL;
    private final String dataString;

    /**
     * A new event has id 0 until offerEvent stores its inserted row id.
     */
    public PingBackEvent(String requestURL, String dataString) {
        this.requestURL = requestURL;
        this.dataString = dataString;
    }

    public String getRequestURL() {
        return requestURL;
    }

    public String getDataString() {
        return dataString;
    }
}
