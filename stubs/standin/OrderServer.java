/*
 * Stand-in for the MSDK server (outside this project): its order service (/order), event collection
 * (/event) and its check of a channel login (/login, a sign-in service: it accepts any account with a user id
 * and token). A JDK HTTP server on 127.0.0.1 that records what it got; MSDKExample and the tests start it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderServer {

    private final HttpServer server;
    private final List<String> records = new ArrayList<>();
    private final Set<String> gameOrderNos = new HashSet<>();
    private int orderSeq;

    /** Port 0 takes a free one. */
    public OrderServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** What the server got, one line each, in order. */
    public synchronized List<String> records() {
        return new ArrayList<>(records);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            final JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = answer(exchange.getRequestURI().getPath(), body);
        } catch (Exception e) {
            answer = result(400, "bad request: " + e.getMessage(), null);
        }
        final byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer.optInt("code"), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject body) throws Exception {
        switch (path) {
            case "/event":
                records.add("event " + body.getString("event") + " " + body.getJSONObject("params"));
                return result(200, "ok", null);
            case "/login":
                if (body.optString("userid").isEmpty() || body.optString("token").isEmpty()) {
                    records.add("login refused " + body);
                    return result(401, "invalid channel account", null);
                }
                records.add("login " + body.getString("userid"));
                return result(200, "ok", new JSONObject().put("uid", "msdk_" + body.getString("userid"))
                        .put("token", body.getString("token")));
            case "/order":
                return order(body);
            default:
                return result(404, "no such service " + path, null);
        }
    }

    private JSONObject order(JSONObject body) throws Exception {
        final String gameOrderNo = body.getString("game_order_no");
        if (!gameOrderNos.add(gameOrderNo)) {
            records.add("order refused " + gameOrderNo + ": game order number already used");
            return result(409, "订单号重复: " + gameOrderNo, null);
        }
        final String myOrderNo = String.format("MS%d%04d", System.currentTimeMillis(), ++orderSeq);
        final JSONObject partner = new JSONObject()
                .put("price", Math.round(body.getDouble("amt") * 100))
                .put("orderid", myOrderNo)
                .put("serverId", body.optString("server_id"))
                .put("server_name", body.optString("server_name"))
                .put("roleId", body.optString("role_id"))
                .put("roleName", body.optString("role_name"))
                .put("productId", body.getString("goods_id"))
                .put("productName", body.getString("goods_name"))
                .put("productDesc", body.optString("goods_desc"));
        final JSONObject data = new JSONObject().put("my_order_no", myOrderNo);
        if ("h5".equals(body.optString("pay_type"))) {
            final String page = "<html><body><h3>" + partner.getString("productName") + "</h3><p>" + body.getDouble("amt")
                    + "</p><button onclick='msdk.pay(JSON.stringify(" + partner + "))'>Pay</button></body></html>";
            data.put("status", Base64.getEncoder().encodeToString(page.getBytes(StandardCharsets.UTF_8)));
        } else {
            data.put("partner_data", partner);
        }
        records.add("order " + myOrderNo + " for " + gameOrderNo + (data.has("status") ? " (web cashier)" : " (channel)"));
        return result(200, "ok", data);
    }

    private static JSONObject result(int code, String msg, JSONObject data) {
        final Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        if (data != null) result.put("data", data);
        return new JSONObject(result);
    }
}
