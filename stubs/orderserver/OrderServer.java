package orderserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the order server behind the order URL in PlatformVIVO1.pay (stubs/, not the real
 * server). It listens on 127.0.0.1 and is reached only through http.proxyHost/http.proxyPort set to
 * it. An order with the app's vivoAppId, an amount above 0, a title, a description and a notifyUrl
 * gets status 1 and vivoData with a new orderNumber and an accessKey computed from the order; any
 * other gets status 0 and a message.
 * Run on its own: java orderserver.OrderServer APP_ID PORT
 */
public class OrderServer {
    public final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final String appId;
    private final HttpServer server;
    private final AtomicLong lastOrder = new AtomicLong(System.currentTimeMillis());

    /** Starts serving; port 0 takes a free port. */
    public OrderServer(String appId, int port) throws IOException {
        this.appId = appId;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/single_vivo2/order", this::order);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void order(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String refusal = refusal(exchange.getRequestMethod(), form);
        String answer;
        if (refusal == null) {
            orders.add(form);
            String orderNumber = String.valueOf(lastOrder.incrementAndGet());
            answer = "{\"status\":1,\"vivoData\":{\"orderNumber\":\"" + orderNumber + "\",\"accessKey\":\""
                    + sha256(appId + "&" + orderNumber + "&" + form.get("orderAmount") + "&" + form.get("orderTitle")) + "\"}}";
        } else {
            answer = "{\"status\":0,\"msg\":\"" + refusal + "\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String refusal(String method, Map<String, String> form) {
        if (!"POST".equals(method)) {
            return "POST only";
        }
        if (!appId.equals(form.get("vivoAppId"))) {
            return "unknown vivoAppId";
        }
        try {
            if (!(Double.parseDouble(form.get("orderAmount")) > 0)) {
                return "bad orderAmount";
            }
        } catch (RuntimeException e) {
            return "bad orderAmount";
        }
        for (String key : new String[] {"orderTitle", "orderDesc", "notifyUrl"}) {
            String value = form.get(key);
            if (value == null || value.isEmpty()) {
                return "missing " + key;
            }
        }
        return null;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        OrderServer server = new OrderServer(args[0], Integer.parseInt(args[1]));
        System.out.println("order server on 127.0.0.1:" + server.getPort());
    }
}
