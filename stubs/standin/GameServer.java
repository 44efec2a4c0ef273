/*
 * Stand-in for the game's own server, which is not part of this project: serves the game page and its
 * resource files from a folder over HTTP (the "crc32" query the page puts on a resource is the client's
 * check; the file served is the same), and runs a WebSocket server that echoes every text message.
 * Binds 127.0.0.1 only; a port of 0 takes a free one.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class GameServer {

    private final HttpServer http;
    private final WebSocketServer ws;
    private final CountDownLatch wsStarted = new CountDownLatch(1);

    public GameServer(final File root, int httpPort, int wsPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (file.isDirectory()) {
                file = new File(file, "index.html");
            }
            boolean found = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
            System.out.println("[game server] GET " + exchange.getRequestURI() + " -> " + (found ? 200 : 404));
            String type = URLConnection.guessContentTypeFromName(file.getName());
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", wsPort)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                System.out.println("[game server] websocket open " + handshake.getResourceDescriptor());
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                System.out.println("[game server] websocket closed " + code);
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                System.out.println("[game server] websocket echo " + message);
                conn.send(message);
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                System.out.println("[game server] websocket error " + ex);
            }

            @Override
            public void onStart() {
                wsStarted.countDown();
            }
        };
        ws.setReuseAddr(true);
    }

    public void start() throws InterruptedException {
        http.start();
        ws.start();
        wsStarted.await(5, TimeUnit.SECONDS);
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        ws.stop(1000);
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getWebSocketPort() {
        return ws.getPort();
    }
}
