package com.cyroza.network;

import org.json.JSONObject;

/**
 * Receives the result of a PTRequest from the network client.
 */
public interface PTResponse {

    /**
     * Called once per sent request, after the client has disconnected.
     */
    void onResponse(PTResult result);

    /**
     * SUCCESS means an HTTP 200 with a JSON object body. Error fields inside that JSON are left to
     * the receiver.
     */
    class PTResult {
        /** The server answered with JSON: getData() is its body. */
        public static final int SUCCESS = 0;
        /** No network: send again later. */
        public static final int NETWORK_UNAVAILABLE = 1;
        /** The host could not be reached or the connection broke: send again later, or to the backup host. */
        public static final int CONNECT_FAILED = 2;
        /** The request could not be made (bad address or method). */
        public static final int BAD_REQUEST = 3;
        /** The server answered with an HTTP status other than 200: try the backup host. */
        public static final int HTTP_ERROR = 4;
        /** The server did not answer in time: try the backup host. */
        public static final int TIMEOUT = 5;
        /** The server's answer is not JSON. */
        public static final int BAD_DATA = 6;

        private final int code;
        private final JSONObject data;

        /**
         * PTNetworkClientURLConnectionImpl passes data only with SUCCESS and null with every other
         * code.
         */
        public PTResult(int code, JSONObject data) {
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        /** The answer's JSON body, or null unless the code is SUCCESS. */
        public JSONObject getData() {
            return data;
        }
    }
}
