/*
 * Performs a PTRequest synchronously with HttpURLConnection and maps every outcome to one PTResult
 * code. send checks connectivity and builds the encoded parameter string. It puts that string in
 * the URL for GET or writes it as the body otherwise, requires status 200, reads the whole body
 * and parses it as JSON. Along the way it records the server's log_status in a static field shared
 * by all clients. _connect logs the code and hands the result to the request's PTResponse.
 */
package com.cyroza.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyroza.engine.controller.PTController;
import com.cyroza.network.PTResponse.PTResult;
import com.cyroza.utils.PTDebug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a PTRequest with HttpURLConnection: GET puts the params in the query, any other method
 * sends them as a form. The result goes to the request's PTResponse with one of PTResult's codes.
 */
public class PTNetworkClientURLConnectionImpl extends PTNetworkClient {

    private static final String TAG = "PTNetworkClient";

    /**
     * The daily report switch ("data.log_status" of the server's answers); "0" stops the client
     * log reports.
     */
    public static volatile String log_status;

    @Override
    protected void _connect(PTRequest request) {
        PTResult result = send(request);
        PTDebug.log_networkData(TAG, request.getRequestAddress() + " -> " + result.getCode());
        // Without a response the result is only logged.
        if (request.getResponse() != null) {
            request.getResponse().onResponse(result);
        }
    }

    private PTResult send(PTRequest request) {
        // Returns at once, with no connection attempt, when the system reports no active network.
        if (!isNetworkAvailable()) {
            return new PTResult(PTResult.NETWORK_UNAVAILABLE, null);
        }
        HttpURLConnection conn = null;
        try {
            StringBuilder params = new StringBuilder();
            for (Map.Entry<String, String> entry : request.getParamMap().entrySet()) {
                // Each key and value is form-encoded in the map's insertion order: a→"x y" and
                // b→"1&2" give "a=x+y&b=1%262".
                params.append(params.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            boolean get = "GET".equalsIgnoreCase(request.getRequestMethod());
            String address = request.getRequestAddress();
            if (get && params.length() > 0) {
                address += (address.contains("?") ? "&" : "?") + params;
            }
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setRequestMethod(request.getRequestMethod());
            conn.setConnectTimeout(REQUEST_TIMEDOUT);
            conn.setReadTimeout(REQUEST_TIMEDOUT);
            // Any method other than GET sends the params as a form body, even when that body is
            // empty.
            if (!get) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(params.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any other status, including other 2xx codes such as 204, becomes HTTP_ERROR and its
            // body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new PTResult(PTResult.HTTP_ERROR, null);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[1024];
                for (int len; (len = in.read(buf)) != -1; ) {
                    body.write(buf, 0, len);
                }
            }
            // Decoded as UTF-8. A body that is not a JSON object throws JSONException and becomes
            // BAD_DATA.
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            JSONObject data = json.optJSONObject("data");
            // Updated only when the answer carries the key, otherwise the last value seen from any
            // request stays.
            if (data != null && data.has("log_status")) {
                log_status = data.optString("log_status");
            }
            return new PTResult(PTResult.SUCCESS, json);
        } catch (JSONException e) {
            return new PTResult(PTResult.BAD_DATA, null);
        } catch (MalformedURLException | ProtocolException e) {
            PTDebug.log_warning(TAG, e);
            return new PTResult(PTResult.BAD_REQUEST, null);
        } catch (SocketTimeoutException e) {
            return new PTResult(PTResult.TIMEOUT, null);
        } catch (IOException e) {
            PTDebug.log_warning(TAG, request.getRequestAddress() + " : " + e);
            return new PTResult(PTResult.CONNECT_FAILED, null);
        } finally {
            if (conn != null) {
                // Runs on every path, including the early returns after the connection is opened.
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onConnectStart(PTRequest request) {
        PTDebug.log_networkData(TAG, "connect " + request.getRequestAddress());
    }

    @Override
    protected void onConnectStop(PTRequest request) {
        PTDebug.log_networkData(TAG, "done " + request.getRequestAddress());
    }

    /**
     * Asks the system for an active connection; true before the engine has a context.
     */
    @Override
    public boolean isNetworkAvailable() {
        PTController controller = PTController.getInstance();
        if (controller == null) {
            // Before PTController.init, or after release, there is no context to ask, so the
            // request is attempted anyway.
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) controller.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
