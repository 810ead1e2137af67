package orderserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the order server behind the order URL in PlatformVIVO1.pay (stubs/, not the real
 * server). It listens on 127.0.0.1 as a proxy, reached only through https.proxyHost/https.proxyPort
 * set to it, that tunnels each CONNECT to an HTTPS server for the order host with a self-signed
 * certificate, made by the JDK's keytool; a client trusts it through clientSocketFactory(). An order with the app's vivoAppId, an amount above 0, a title, a description and a notifyUrl
 * gets status 1 and vivoData with a new orderNumber and an accessKey computed from the order; any
 * other gets status 0 and a message.
 * Run on its own: java orderserver.OrderServer APP_ID PORT
 */
public class OrderServer {
    public static final String HOST = "api.example";
    private static final String PASSWORD = "orderserver";
    private static KeyStore keys;

    public final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final String appId;
    private final HttpsServer server;
    private final ServerSocket proxy;
    private final AtomicLong lastOrder = new AtomicLong(System.currentTimeMillis());

    /** Starts serving; port 0 takes a free port. */
    public OrderServer(String appId, int port) throws IOException {
        this.appId = appId;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context(true)));
        server.createContext("/single_vivo2/order", this::order);
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    /** The proxy's port. */
    public int getPort() {
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
    }

    /** Sockets that trust this server's certificate, for HttpsURLConnection.setDefaultSSLSocketFactory. */
    public static SSLSocketFactory clientSocketFactory() throws IOException {
        return context(false).getSocketFactory();
    }

    /**
     * Makes one self-signed key pair per JVM with the JDK's keytool, valid two days, and uses that
     * same store for the server's key and for the clients' trust managers, so only clients set up
     * through clientSocketFactory() accept its certificate.
     */
    private static synchronized SSLContext context(boolean server) throws IOException {
        try {
            if (keys == null) {
                File file = File.createTempFile("orderserver", ".p12");
                file.delete();
                file.deleteOnExit();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "order", "-keyalg", "RSA", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
                        "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
                        "-storepass", PASSWORD).inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                KeyStore store = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(file)) {
                    store.load(in, PASSWORD.toCharArray());
                }
                keys = store;
            }
            SSLContext context = SSLContext.getInstance("TLS");
            if (server) {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, PASSWORD.toCharArray());
                context.init(kmf.getKeyManagers(), null, null);
            } else {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keys);
                context.init(null, tmf.getTrustManagers(), null);
            }
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Answers a CONNECT, whatever its target, and joins the client to the HTTPS server. */
    private void tunnel(Socket client) {
        // Whatever host or port the CONNECT names, the tunnel always goes to this HTTPS server;
        // the bytes after the head are passed on both ways until each side ends.
        try (Socket from = client; Socket to = new Socket("127.0.0.1", server.getAddress().getPort())) {
            InputStream in = from.getInputStream();
            // The request's head ends at its first empty line, CR LF CR LF.
            for (int last4 = 0; last4 != 0x0d0a0d0a; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                last4 = (last4 << 8) | b;
            }
            from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> pipe(to, from));
            back.start();
            pipe(from, to);
            back.join();
        } catch (Exception e) {
            // the client or the server went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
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
            // The accessKey here is only a SHA-256 over appId, order number, orderAmount and
            // orderTitle, and order numbers count up by one from the time the server was built, in
            // milliseconds.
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

    /**
     * Checks only the method, vivoAppId, a positive orderAmount and a non-empty title, description
     * and notifyUrl; no signature is checked.
     */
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
        System.out.println("order server's proxy on 127.0.0.1:" + server.getPort());
    }
}
