package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the ad server, which can't be had here: HTTPS on 127.0.0.1:443 (stubs/hosts points
 * the ad hosts here), its key from the build's key store. /servlet/AdPcallM answers the ad that
 * stubs/ads.properties holds for the site code s, or a body that is not JSON; any other path gets
 * 200. Each request's host and URI is printed and kept in requests.
 */
public final class AdServer {
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        Properties ads = new Properties();
        try (FileReader in = new FileReader("stubs/ads.properties", StandardCharsets.UTF_8)) {
            ads.load(in);
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String request = exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI();
            System.out.println("stub ad server: " + request);
            requests.add(request);
            String body = "";
            if (exchange.getRequestURI().getPath().equals("/servlet/AdPcallM")) {
                body = ads.getProperty(siteCode(exchange), "no ad");
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static String siteCode(HttpExchange exchange) {
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("s=")) {
                return pair.substring(2);
            }
        }
        return "";
    }
}
