package rsdk.webgame.websocket;

/**
 * Receives RWebSocket's outcomes: type is one of RWebSocket's CODE_* values.
 */
public interface RWebSocketCallback {
    /**
     * type says which outcome occurred; message carries its text.
     */
    void onCallback(String type, String message);
}
