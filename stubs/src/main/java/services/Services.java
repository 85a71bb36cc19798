/*
 * Stand-in for the web services that the plug-ins call: one program that serves HTTP on
 * 127.0.0.1:80 and HTTPS on 127.0.0.1:443 and picks the service by the Host header. It keeps in
 * memory what the plug-ins upload and create. Its sign-in services accept the accounts it was
 * started with and refuse others. The HTTPS key is the keystore that javax.net.ssl.trustStore
 * names (stubs/keystore.jks, password changeit).
 * Usage: Services login=password ...
 */
package services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Services {

    /** Login to password. */
    public final Map<String, String> accounts = new LinkedHashMap<>();
    public final Twitter twitter = new Twitter(this);
    public final TwitPic twitpic = new TwitPic(this);
    public final Google google = new Google(this);
    public final Picasa picasa = new Picasa(this);
    public final YouTube youtube = new YouTube(this);
    public final Facebook facebook = new Facebook(this);

    private final Map<String, Service> hosts = new ConcurrentHashMap<>();
    private HttpServer http;
    private HttpsServer https;

    /** A service of one or more hosts. */
    public interface Service {
        void handle(Exchange exchange) throws IOException;
    }

    public static void main(String[] args) throws Exception {
        start(args);
        System.err.println("services: serving on 127.0.0.1:80 and 127.0.0.1:443");
    }

    /** Starts serving, with the accounts given as login=password. */
    public static Services start(String... accounts) throws Exception {
        Services services = new Services();
        for (String account : accounts) {
            int split = account.indexOf('=');
            services.accounts.put(account.substring(0, split), account.substring(split + 1));
        }
        services.serve("api.twitter.com", services.twitter);
        services.serve("api.twitpic.com", services.twitpic);
        services.serve("www.google.com", services.google);
        services.serve("picasaweb.google.com", services.picasa);
        services.serve("gdata.youtube.com", services.youtube);
        services.serve("uploads.gdata.youtube.com", services.youtube);
        services.serve("api.facebook.com", services.facebook);
        services.serve("api-video.facebook.com", services.facebook);
        services.listen();
        return services;
    }

    void serve(String host, Service service) {
        hosts.put(host, service);
    }

    private void listen() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", this::dispatch);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private void dispatch(HttpExchange httpExchange) throws IOException {
        Exchange exchange = new Exchange(httpExchange);
        Service service = hosts.get(exchange.host());
        try {
            if (service == null) {
                exchange.reply(404, "text/plain", "no such host");
            } else {
                service.handle(exchange);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            // Any runtime failure of a handler is answered here with 500 and the Java exception
            // text. The real services sent their own error bodies instead.
            exchange.reply(500, "text/plain", e.toString());
        }
        System.err.println("services: " + exchange.method() + " " + exchange.host()
                + httpExchange.getRequestURI() + " -> " + exchange.status());
    }
}
