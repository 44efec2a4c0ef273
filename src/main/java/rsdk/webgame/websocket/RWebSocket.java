/*
 * Wraps one nv-websocket-client socket for an Android Activity and turns its events into string
 * code and message pairs, delivered to an RWebSocketCallback on the UI thread. connect(url)
 * creates or replaces the socket held in mWS, attaches the listener and opens it asynchronously.
 * sendMessage and disconnect then act on that same socket. Listener events map to codes: 1
 * connected, 2 text received, -2 normal client close, -3 any other close or a socket creation
 * failure in connect, and -99 errors.
 */
package rsdk.webgame.websocket;

import android.app.Activity;
import android.content.Context;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketCloseCode;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class RWebSocket {

    /**
     * Success codes are positive strings and failure codes negative. Every event reaches the
     * callback as one of these codes with a message.
     */
    public final static String CODE_CONNECT_SUCCEED = "1";
    public final static String CODE_RECEIVE_MSG_SUCCEED = "2";

    public final static String CODE_CONNECT_FAIL = "-1";
    public final static String CODE_CONNECT_DIS = "-2";
    public final static String CODE_CONNECT_TIMEOUT = "-3";
    public final static String CODE_ERROR = "-99";

    private RWebSocketCallback mRWebSocketCallback;
    private WebSocket mWS;
    private Activity mActivity;
    private Thread mConnectThread;

    public RWebSocket(Context context, RWebSocketCallback pCallback) {
        if (!(context instanceof Activity)) {
            new Throwable("context not instanceof Activity!");
            return;
        }
        // The Activity is kept only so onMainCallback can post callbacks onto its UI thread.
        mActivity = (Activity) context;
        mRWebSocketCallback = pCallback;
    }

    public void connect(String url) {
        try {
            // A used WebSocket cannot be connected again. A new socket is built when none exists
            // or the old one is CLOSED. Otherwise the old one is closed quietly and replaced by a
            // new socket to the given url.
            if (mWS == null || mWS.getState() == WebSocketState.CLOSED) {
                mWS = new WebSocketFactory().createSocket(url);
                setListener();
                connect();
            } else {
                reconnect(url);
            }
        } catch (IOException e) {
            // A socket creation failure here is reported as a timeout (-3), while the same failure
            // inside reconnect is reported as an error (-99).
            e.printStackTrace();
            callbackConnectTimeout();
        }
    }

    public void disconnect() {
        // Does nothing when connect was never called. Otherwise the library closes with the NORMAL
        // code, so the listener later reports -2.
        if (mWS != null) mWS.disconnect();
    }

    private void connect() {
        // Returns at once while the library opens the connection on its own thread. The outcome
        // arrives only through the listener.
        mWS.connectAsynchronously();
    }

    private void reconnect(String url) {
        try {
            // Listeners are removed before closing, so the old socket's onDisconnected cannot send
            // -2 or -3 for a connection that is being replaced.
            mWS.clearListeners();
            mWS.disconnect();
            mWS = new WebSocketFactory().createSocket(url);
            setListener();
            connect();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed socket creation is reported with the error code (-99) and the exception text.
            callbackError(e.toString());
        }
    }

    private void setListener() {
        mWS.addListener(new WebSocketAdapter() {

            @Override
            public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                super.onConnected(websocket, headers);
                callbackConnectSucceed();
                mConnectThread = null;
            }

            @Override
            public void onTextMessage(WebSocket websocket, String text) throws Exception {
                // Delivered as received: the callback makes it a JS string literal itself.
                super.onTextMessage(websocket, text);
                callbackReceiveMsgSucceed(text);
            }

            @Override
            public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
                // For example, disconnect() closes from the client with code 1000, giving -2. A
                // server that closes, even with 1000, gives -3.
                super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
                // a normal close started by the client counts as a disconnect, anything else as a timeout
                if (!closedByServer && (clientCloseFrame != null && clientCloseFrame.getCloseCode() == WebSocketCloseCode.NORMAL))
                    callbackDisConnect();
                else
                    callbackConnectTimeout();
            }

            @Override
            public void onError(WebSocket websocket, WebSocketException cause) throws Exception {
                super.onError(websocket, cause);
                // The library exception's message becomes the payload sent with -99.
                callbackError(cause.getMessage());
            }
        });
    }

    public void sendMessage(String msg) {
        // Requires an earlier connect, since mWS is null until then. The library queues the text
        // frame and sends it from its own writing thread.
        mWS.sendText(msg);
    }

    private void onMainCallback(final String code, final String msg) {
        // Listener methods run on the library's threads, so each callback is posted to the UI
        // thread. The code and msg parameters are final so the Runnable can capture them.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRWebSocketCallback.onCallback(code, msg);
            }
        });
    }

    private void callbackConnectSucceed() {
        onMainCallback(CODE_CONNECT_SUCCEED, "Connect Succed");
    }

    private void callbackConnectFail() {
        onMainCallback(CODE_CONNECT_FAIL, "Connect Error");
    }

    private void callbackDisConnect() {
        onMainCallback(CODE_CONNECT_DIS, "DisConnect");
    }

    private void callbackConnectTimeout() {
        onMainCallback(CODE_CONNECT_TIMEOUT, "Connect Timeout");
    }

    private void callbackReceiveMsgSucceed(String msg) {
        // Here the message is the received text itself, unlike the fixed texts passed with the
        // other codes.
        onMainCallback(CODE_RECEIVE_MSG_SUCCEED, msg);
    }

    private void callbackError(String msg) {
        onMainCallback(CODE_ERROR, msg);
    }
}
