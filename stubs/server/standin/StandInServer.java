/*
 * Stand-in server for this machine, where no outside server can be reached. One program answers
 * every network call of the app: the app builder's own API (the server_adress setting points at
 * 127.0.0.1) and the outside hosts that the code names, which the JVM maps to 127.0.0.1 with
 * -Djdk.net.hosts.file. It listens on port 80 (http) and 443 (https, with a certificate for those
 * hosts that keytool makes at the start; the JVM trusts it with -Djavax.net.ssl.trustStore).
 * Answers are computed from a store loaded from a data folder of JSON files (see Store) and from
 * the request; writes change the store.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** The outside hosts that the certificate names. */
    static final String[] HOSTS = {"www.googleapis.com", "vimeo.com", "api.soundcloud.com", "api.worldweatheronline.com",
            "graph.facebook.com", "api.twitter.com", "accounts.google.com", "foursquare.com", "api.foursquare.com", "api.instagram.com"};

    /** The app builder's own server, as the server_adress setting names it. */
    static final String OWN = "127.0.0.1";

    private static final String PASSWORD = "standin";

    private static HttpServer http;
    private static HttpsServer https;
    private static final List<Route> routes = new ArrayList<>();

    public static Store store = new Store(null);

    /** Starts the server once, or loads the store again from the folder when it runs already. */
    public static synchronized void start(File dataFolder) throws Exception {
        // A new Store replaces the old one on every call, so in-memory changes and uploaded files
        // are dropped, while the routes and the listening servers stay as they were.
        store = new Store(dataFolder);
        if (http != null) {
            return;
        }
        ContentApi.register();
        SocialApi.register();
        CmsApi.register();
        FormsApi.register();
        PreviewApi.register();
        SocialUsersApi.register();
        // Last: in live preview the files that pages name are asked for by their path
        route("GET", OWN, "/(.+)", r -> ContentApi.fileResponse(r.group(1)));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", StandInServer::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", StandInServer::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? new File(args[0]) : null);
        System.out.println("Stand-in server on 127.0.0.1:80 and :443");
    }

    /** The certificate for the hosts, made by keytool; its trust store is where the JVM looks. */
    private static SSLContext sslContext() throws Exception {
        File trustStore = new File(System.getProperty("javax.net.ssl.trustStore", "target/standin/truststore.p12"));
        File dir = trustStore.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        File keyStore = new File(dir, "keystore.p12");
        File cert = new File(dir, "standin.cer");
        // Both stores are deleted before keytool runs, because keytool -genkeypair and -importcert
        // fail when the alias "standin" is already present.
        keyStore.delete();
        trustStore.delete();
        StringBuilder names = new StringBuilder("SAN=ip:127.0.0.1,dns:localhost");
        for (String host : HOSTS) {
            names.append(",dns:").append(host);
        }
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=stand-in", "-ext", names.toString(), "-keystore", keyStore.getPath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD);
        run(keytool, "-exportcert", "-alias", "standin", "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-file", cert.getPath());
        run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(), "-keystore", trustStore.getPath(),
                "-storetype", "PKCS12", "-storepass", PASSWORD);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + output);
        }
    }

    /** Adds an answer for requests of the method to the host whose path matches the pattern. */
    static void route(String method, String host, String path, Handler handler) {
        routes.add(new Route(method, host, Pattern.compile(path), handler));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        Response response = null;
        try {
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(request.path);
                // Routes are tried in the order they were registered, and the first match wins,
                // which is why the catch-all file route is added last.
                if (route.method.equals(request.method) && route.host.equals(request.host) && matcher.matches()) {
                    request.groups = matcher;
                    response = route.handler.handle(request);
                    break;
                }
            }
            if (response == null) {
                response = Response.text(404, "No such resource: " + request.method + " " + request.host + request.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from a handler, including a bad number in a query, becomes a 500 whose
            // body is the exception text, whatever the imitated host would answer.
            response = Response.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static class Route {
        final String method;
        final String host;
        final Pattern path;
        final Handler handler;

        Route(String method, String host, Pattern path, Handler handler) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.handler = handler;
        }
    }

    static class Request {
        final String method;
        final String host;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final byte[] body;
        final HttpExchange exchange;
        Matcher groups;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            // The port is stripped and "localhost" is read as the own server, so a route picks its
            // host by the Host header alone: "localhost:80" matches routes for 127.0.0.1.
            host = hostHeader == null ? OWN : hostHeader.replaceAll(":\\d+$", "").replace("localhost", OWN);
            path = exchange.getRequestURI().getRawPath();
            parse(exchange.getRequestURI().getRawQuery(), query, false);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(out);
            body = out.toByteArray();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(bodyText(), form, true);
            }
        }

        String group(int i) {
            return URLDecoder.decode(groups.group(i), StandardCharsets.UTF_8);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        int intParam(String name, int fallback) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        }

        /** In a form body "+" is a space; in a url's query the app means it as written. */
        private static void parse(String text, Map<String, String> into, boolean form) {
            if (text == null) {
                return;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                // A "+" in a query is escaped to %2B before decoding, so it stays a plus, while in
                // a form body it decodes to a space.
                into.put(key, URLDecoder.decode(form ? value : value.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
    }

    static class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Response json(Object json) {
            return new Response(200, "application/json; charset=utf-8", Store.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }
    }
}
