/*
 * Runs an HTTP GET on a new background thread and reports the body or an error message through
 * HttpResponseCallback. Exactly one callback method runs per request, always on that worker
 * thread, so callers must move UI work back to the main thread themselves.
 */
package rsdk.webgame.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {

    public static final String URL_TAG = "HTTP_REQUEST_URL";
    public static final String PARAMS_TAG = "HTTP_REQUEST_PARAMS";
    public static final String RES_TAG = "HTTP_RESPONSE";



    /**
     * Returns at once. A new thread is started for each call, with no pooling.
     */
    public static void get(final String urlStr, final HttpResponseCallback callback){
        Log.d(URL_TAG,urlStr);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                BufferedReader bufferedReader = null;
                try {
                    URL url = new URL(urlStr);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Connecting and reading each have their own 5-second limit.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    // HttpURLConnection throws here for error statuses such as 404, so those reach
                    // onRequestFail.
                    InputStream in = conn.getInputStream();
                    //下面对获取到的输入流进行读取
                    bufferedReader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // readLine strips line breaks, so a body "a\nb" is delivered as "ab".
                        response.append(line);
                    }
                    String content = response.toString();
                    Log.d(RES_TAG,content);
                    // This call is inside the try, so an exception thrown by the callback itself
                    // also triggers onRequestFail.
                    callback.onRequestSuccess(content);
                } catch (Exception e) {
                    e.printStackTrace();
                    // getMessage may be null, e.g. for some exceptions that carry no text.
                    callback.onRequestFail(e.getMessage());
                } finally {
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Both methods are called on the worker thread, not on the caller's thread.
     */
    public interface HttpResponseCallback{
        void onRequestSuccess(String response);
        void onRequestFail(String errMsg);
    }
}
