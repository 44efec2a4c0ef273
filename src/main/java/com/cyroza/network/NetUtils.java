/*
 * Sends form-encoded POST requests on a new background thread per call and reports the response
 * body or an error to a listener. The holder class creates the single shared instance on the first
 * getInstance call. Each call opens its own HttpURLConnection, so calls share no connection state,
 * and the listener is invoked on that worker thread rather than the caller's.
 */
package com.cyroza.network;

import android.text.TextUtils;
import android.util.Log;

import com.cyroza.utils.PTDebug;
import com.cyroza.utils.PTLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责网络请求
 *
 */
public class NetUtils {


    /**
     * Milliseconds, used for both the connect and the read timeout, so one request can wait about
     * 10 s to connect and 10 s per read.
     */
    protected static final int REQUEST_TIMEDOUT = 10000;


    public static class SingletonHolder {
        private static final NetUtils mInstance = new NetUtils();
    }

    public static NetUtils getInstance() {
        return SingletonHolder.mInstance;
    }


    public void post(final PTRequest request, final PTRequestCallBackListener listener) {
        Log.d("NetUtils", "------------NetUtils post request-------------");
        // An empty address fails right away on the calling thread; a null listener is allowed and
        // just means results are dropped.
        if (TextUtils.isEmpty(request.getRequestAddress())) {
            throw new NullPointerException("please ensure url is not equals  null ");
        }
        new Thread(new Runnable() {

            @Override
            public void run() {

                InputStream in = null;
                ByteArrayOutputStream os = null;
                HttpURLConnection conn = null;
                int resultCode;

                OutputStream out = null;
                StringBuilder postDatas = new StringBuilder();
                try {
                    // Keys go in raw and only values are URL-encoded, e.g. a="x y", b="1" gives
                    // a=x+y&b=1 in map iteration order; a null value throws inside encode and is
                    // reported as a failure.
                    for (Map.Entry<String, String> entry : request.getParamMap().entrySet()) {
                        postDatas.append(entry.getKey()).append("=");
                        postDatas.append(URLEncoder.encode(entry.getValue(), "UTF-8")).append(
                                "&");
                    }
                    // Drops the trailing "&"; with no params the body stays empty.
                    if (postDatas.length() > 0) {
                        postDatas.deleteCharAt(postDatas.length() - 1);
                    }

                    URL url = new URL(request.getRequestAddress());
                    conn = (HttpURLConnection) url.openConnection();

                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    conn.setRequestProperty("Connection",
                            "Keep-Alive");
                    conn.setReadTimeout(REQUEST_TIMEDOUT);
                    conn.setConnectTimeout(REQUEST_TIMEDOUT);
                    // Trace-ID has to be set before connect(), since request headers cannot be
                    // changed once the connection is made.
                    requestHeaderSetTraceId(request.getRequestAddress(), conn);
                    conn.connect();
                    out = conn.getOutputStream();
                    out.write(postDatas.toString().getBytes());
                    out.flush();
                    resultCode = conn.getResponseCode();
                    // HTTP 200 reaches the listener as a success; other statuses and any thrown
                    // error as a failure.
                    if (resultCode == HttpURLConnection.HTTP_OK) {
                        byte[] buf = new byte[1024];
                        int len = -1;
                        in = conn.getInputStream();
                        os = new ByteArrayOutputStream();
                        // Reads the whole body into memory in 1024-byte chunks until end of
                        // stream.
                        while (-1 != (len = in.read(buf))) {
                            os.write(buf, 0, len);
                        }

                        PTDebug.log_networkData("NetUtils", "---------------Response---------------");
                        PTDebug.log_networkData("NetUtils", "Json : " + request.getRequestAddress());
                        PTDebug.log_networkData("NetUtils", "Code : " + resultCode);
                        PTDebug.log_networkData("NetUtils", "Json : " + os.toString());

                        try {
                            JSONObject allResult = new JSONObject(postDatas.toString());
                            allResult.getInt("ret");
                            allResult.optJSONObject("data");
                        } catch (JSONException ex) {

                        }
                        String str = os.toString();
                        if (listener != null) {
                            // The listener gets the raw response text as read.
                            listener.onRequestSuccess(str);
                        }
                    } else if (listener != null) {
                        listener.onRequestFail("HTTP " + resultCode);
                    }

                } catch (Throwable e) {
                    // Catching Throwable means timeouts, bad URLs and encoding errors all reach
                    // onRequestFail as their toString text.
                    if (listener != null) {
                        listener.onRequestFail(e.toString());
                    }
                } finally {
                    // Cleanup errors are swallowed so they never reach the listener, which has
                    // already been called by this point.
                    try {

                        if (conn != null) {
                            conn.disconnect();
                        }


                        if (in != null) {
                            in.close();
                        }

                        if (os != null) {
                            os.close();
                        }

                        if (out != null) {
                            out.close();
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        }).start();


    }


    private void requestHeaderSetTraceId(String address, HttpURLConnection connection) {
        // Matching is by substring anywhere in the address, and because setRequestProperty
        // replaces a header, when several patterns match the last one checked wins.
        if (address.contains("/api/pingback/open")) {
            connection.setRequestProperty("Trace-ID", PTLog.getTraceId("OPEN"));
        }

        if (address.contains("/api/pingback/set_game_info")) {

            connection.setRequestProperty("Trace-ID", PTLog.getTraceId("SET_GAME_INFO"));
        }

        if (address.contains("/v1/user/heartbeat")) {
            connection.setRequestProperty("Trace-ID", PTLog.getTraceId("HEARTBEAT"));
        }
        if (address.contains("/v1/user/tutorial")) {
            connection.setRequestProperty("Trace-ID", PTLog.getTraceId("TUTORIAL"));
        }
        if (address.contains("v1/user/game_client_log_report")) {
            connection.setRequestProperty("Trace-ID", PTLog.getTraceId("Game_CLIENT_LOG_REPORT"));
        }
    }
}
