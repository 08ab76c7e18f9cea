package site;

import app.version.Version;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in of the service's web server (www.mnote-app.example, port 443 on this machine): the
 * store version and the pseudo id that the app fetches; anything else is 404.
 *
 * <p>Settings (system properties): stub.keystore and stub.storepass, the PKCS12 key whose
 * certificate names the site host (made by build/prepare.sh); stub.store.version, the store's
 * version, by default Version.current (empty: an answer without a version).
 */
public final class SiteServer {

    private final HttpsServer server;

    private SiteServer(HttpsServer server) {
        this.server = server;
    }

    public static SiteServer start() throws Exception {
        char[] password = System.getProperty("stub.storepass").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", SiteServer::handle);
        server.start();
        return new SiteServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        if ("/app/get_appstore_version.json".equals(path)) {
            String version = System.getProperty("stub.store.version", Version.current.toString());
            body = version.isEmpty() ? "{}" : "{\"version\":\"" + version + "\"}";
        } else if ("/api/get_pseudo_id.php".equals(path)) {
            body = "{\"pseudo_id\":\"" + UUID.randomUUID() + "\"}";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
