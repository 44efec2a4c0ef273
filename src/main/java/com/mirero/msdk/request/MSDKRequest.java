/*
 * Posts a JSON body to the server named by the msdk_server_url setting and hands the parsed answer
 * back on the main thread. Each post call starts its own thread, which calls send for the raw
 * reply text, parses it, and then posts the callback through the main-looper Handler, so the
 * callback never runs on the network thread. Any exception along the way becomes code -1 with the
 * exception's message and null data. That covers opening the connection, writing, reading and
 * parsing.
 */
package com.mirero.msdk.request;

import android.os.Handler;
import android.os.Looper;

import com.mirero.msdk.interfaces.IMRequestCallback;
import com.mirero.msdk.mhelper.SaveLocalHelper;
import com.mirero.msdk.util.WDLogUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A JSON POST to the MSDK server (settings: msdk_server_url), off the main thread. The server answers
 * {"code", "msg", "data"}; the callback gets them on the main thread, or the error with code -1.
 */
public final class MSDKRequest {

    /**
     * Bound to the main looper when the class loads, so callbacks posted through it run on the UI
     * thread whichever thread called post.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MSDKRequest() {
    }

    /**
     * Returns at once, and the callback fires once, after the request ends or fails. Every call
     * makes its own thread, so several calls run side by side and their callbacks may arrive in
     * any order.
     */
    public static void post(final String path, final JSONObject body, final IMRequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                JSONObject data;
                try {
                    // A reply without code gives -1, one without msg gives "", and data is null
                    // when absent or not an object. A reply that is not JSON at all throws and
                    // goes to the catch.
                    final JSONObject answer = new JSONObject(send(path, body));
                    code = answer.optInt("code", -1);
                    msg = answer.optString("msg");
                    data = answer.optJSONObject("data");
                } catch (Exception e) {
                    WDLogUtils.e("MSDK请求失败 " + path, e);
                    code = -1;
                    // String.valueOf turns a null exception message into the text "null".
                    msg = String.valueOf(e.getMessage());
                    data = null;
                }
                // These are copied into final locals because the anonymous Runnable can only
                // capture effectively final values, and the three above are assigned in both
                // branches.
                final int fCode = code;
                final String fMsg = msg;
                final JSONObject fData = data;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onMSDKRequestCallback(fCode, fMsg, fData);
                    }
                });
            }
        }, "msdk-request").start();
    }

    /**
     * Returns the whole reply body as text, for a successful status and for an HTTP error alike.
     */
    private static String send(String path, JSONObject body) throws Exception {
        final String server = SaveLocalHelper.getInstance().getSettings().getProperty("msdk_server_url");
        final HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
        try {
            conn.setRequestMethod("POST");
            // Ten seconds each for connecting and for reading, so a dead server ends in a timeout
            // exception rather than a thread that never finishes.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Try-with-resources closes the stream even when write throws.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // A status of 400 or above is read from the error stream, so the server's JSON error
            // reply still reaches the parser. A null error stream leaves the buffer empty, and ""
            // then fails to parse, ending as code -1.
            final InputStream in = conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
            final ByteArrayOutputStream buf = new ByteArrayOutputStream();
            final byte[] b = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1 at end of stream.
            for (int n; in != null && (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            if (in != null) in.close();
            return buf.toString("UTF-8");
        } finally {
            // Runs on every path, exceptions included, to release the connection.
            conn.disconnect();
        }
    }
}
