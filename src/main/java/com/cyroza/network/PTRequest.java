package com.cyroza.network;

import com.cyroza.utils.PTDebug;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to a server: the address, the params, the method (POST unless set) and who gets the
 * result.
 */
public class PTRequest {

    private static final String TAG = "PTRequest";

    private String requestAddress;
    private String requestMethod = "POST";
    /**
     * LinkedHashMap keeps insertion order, so params go out in the order they were added.
     */
    private final Map<String, String> paramMap = new LinkedHashMap<>();
    private PTResponse response;

    public void setRequestAddress(String requestAddress) {
        this.requestAddress = requestAddress;
    }

    public String getRequestAddress() {
        return requestAddress;
    }

    /**
     * Adding a key again replaces its value but keeps the key's first position.
     */
    public void addParam(String key, String value) {
        paramMap.put(key, value);
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    /**
     * The client compares this with "GET" ignoring case. Any other value sends a form body.
     */
    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setResponse(PTResponse response) {
        this.response = response;
    }

    public PTResponse getResponse() {
        return response;
    }

    public void onConnectStart() {
        PTDebug.log_networkData(TAG, "start " + requestMethod + " " + requestAddress);
    }

    public void onConnectStop() {
        PTDebug.log_networkData(TAG, "stop " + requestAddress);
    }

    /**
     * Sends this request on a new client of the factory.
     */
    public void connect() {
        PTNetworkClientFactory.newClient().connect(this);
    }
}
