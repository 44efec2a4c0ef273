package com.cyroza.network;

/**
 * The HttpURLConnection client, under the name the factory and BIRequest create.
 */
public class PTNetworkClientURLConnection extends PTNetworkClientURLConnectionImpl {
}
