/*
 * Stand-in for the portal's REST server (https://<app_subdomain>.eventowl.net/), which can't be had
 * here. An HTTPS server on 127.0.0.1:443 with the self-signed certificate of stubs/server.p12; it
 * answers GET /notifications/lists with the status and the notifications it was given, in the
 * format that EONotification.EONotificationDeserializer reads, and 404 for other paths. The hosts
 * file and the truststore beside it, given in surefire's argLine, point the app at it.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.zentatro.eventowlapp.data.EONotification;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class NotificationsServer {

    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;

    public NotificationsServer(final int status, List<EONotification> notifications) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonArray list = new JsonArray();
        for (EONotification n : notifications) {
            JsonObject item = new JsonObject();
            item.addProperty("title", n.getTitle());
            item.addProperty("body", n.getBody());
            item.addProperty("date", format.format(n.getDateTime()));
            list.add(item);
        }
        final byte[] body = list.toString().getBytes(StandardCharsets.UTF_8);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = "GET".equals(exchange.getRequestMethod())
                        && "/notifications/lists".equals(exchange.getRequestURI().getPath());
                if (!found || status / 100 != 2) {
                    exchange.sendResponseHeaders(found ? status : 404, -1);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(status, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
