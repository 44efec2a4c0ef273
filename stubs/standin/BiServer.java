/*
 * Stand-in for the BI server (the "bi-agent" that the PT analytics engine, com.cyroza, reports
 * to). An HTTPS server on 127.0.0.1: for every request, on any path, it opens the "a" envelope
 * (query or form) with the app's secret key, checks its sign with the app key, records the event
 * and answers {"code":0,"message":"success","data":{"log_status":"1"}}, or code 1 with the reason
 * when the envelope does not open or the sign does not match.
 * It serves with the keystore that javax.net.ssl.trustStore names (the build makes
 * target/bi-standin.p12 with keytool), so the callers in the same JVM trust it.
 */
package standin;

import com.cyroza.engine.PTRunConfig;
import com.cyroza.utils.PTMD5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class BiServer {

    /** One request the server got. */
    public static class Record {
        /** The request path, e.g. "/bi-agent/api/pingback/open". */
        public final String path;
        /** The request's Trace-ID header, or null. */
        public final String traceId;
        /** The event's values (the opened envelope's data), or null when it did not open. */
        public final JSONObject params;
        /** Why the event was refused, or null when it was taken. */
        public final String error;

        Record(String path, String traceId, JSONObject params, String error) {
            this.path = path;
            this.traceId = traceId;
            this.params = params;
            this.error = error;
        }

        @Override
        public String toString() {
            return path + (traceId == null ? "" : " [Trace-ID " + traceId + "]")
                    + (error == null ? " " + params : " REFUSED: " + error);
        }
    }

    private final String appKey;
    private final String secretKey;
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Record> records = new ArrayList<>();

    private BiServer(int port, String appKey, String secretKey) throws IOException, GeneralSecurityException {
        this.appKey = appKey;
        this.secretKey = secretKey;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on 127.0.0.1:port (0: any free port) for the app with these keys. */
    public static BiServer start(int port, String appKey, String secretKey) throws IOException, GeneralSecurityException {
        return new BiServer(port, appKey, secretKey);
    }

    /** Starts a server on the port the config's biagent ("host:port") names, with its keys. */
    public static BiServer start(PTRunConfig config) throws IOException, GeneralSecurityException {
        String biagent = config.getBiagent();
        int port = Integer.parseInt(biagent.substring(biagent.lastIndexOf(':') + 1));
        return start(port, config.getAppKey(), config.getSecretKey());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** What it recorded so far, in arrival order. */
    public synchronized List<Record> getRecords() {
        return new ArrayList<>(records);
    }

    /** Waits up to timeoutMillis for at least count records, then returns what it recorded. */
    public synchronized List<Record> awaitRecords(int count, long timeoutMillis) throws InterruptedException {
        long end = System.nanoTime() + timeoutMillis * 1_000_000L;
        while (records.size() < count && System.nanoTime() < end) {
            wait(Math.max(1, (end - System.nanoTime()) / 1_000_000L));
        }
        return getRecords();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String form = exchange.getRequestURI().getRawQuery();
        if (!"GET".equals(exchange.getRequestMethod())) {
            try (InputStream in = exchange.getRequestBody()) {
                form = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        JSONObject params = null;
        String error;
        try {
            String a = null;
            for (String pair : (form == null ? "" : form).split("&")) {
                if (pair.startsWith("a=")) {
                    a = URLDecoder.decode(pair.substring(2), "UTF-8");
                }
            }
            error = a == null ? "no \"a\" param" : null;
            if (a != null) {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE,
                        new SecretKeySpec(Arrays.copyOf(secretKey.getBytes(StandardCharsets.UTF_8), 16), "AES"));
                JSONObject envelope = new JSONObject(
                        new String(cipher.doFinal(Base64.getDecoder().decode(a)), StandardCharsets.UTF_8));
                String data = envelope.getString("data");
                if (!PTMD5Util.md5(data + appKey).equals(envelope.getString("sign"))) {
                    error = "sign does not match";
                } else {
                    params = new JSONObject(URLDecoder.decode(data, "UTF-8"));
                }
            }
        } catch (Exception e) {
            error = "envelope does not open: " + e;
        }
        synchronized (this) {
            records.add(new Record(exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("Trace-ID"), params, error));
            notifyAll();
        }
        byte[] answer = (error == null ? "{\"code\":0,\"message\":\"success\",\"data\":{\"log_status\":\"1\"}}"
                : "{\"code\":1,\"message\":" + JSONObject.quote(error) + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
