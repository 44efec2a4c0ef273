/*
 * Creates a new HttpURLConnection-based client for every request.
 */
package com.cyroza.network;

public class PTNetworkClientFactory {

    public static PTNetworkClient newClient() {
        return new PTNetworkClientURLConnection();
    }
}
