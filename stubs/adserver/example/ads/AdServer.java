// Stand-in for the partner ad server (http://ads.example/play/...), an ad service that is not rebuilt
// here. It registers devices with a token that it makes and remembers, serves the banners listed in
// stubs/adserver/banners.json to a known token, and each banner image from stubs/adserver/img/.
// start() runs it on 127.0.0.1 and points the JVM's proxy settings at it, so the app's own URLs
// reach it and nothing leaves this machine.
package example.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AdServer {
    private static final Path DIR = Paths.get("stubs", "adserver");
    private static AdServer running;

    /** Each request as "path" or "path form-fields", in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    /** Starts the one server of this JVM and routes the JVM's HTTP and HTTPS through it. */
    public static synchronized AdServer start() throws IOException {
        if (running == null) {
            running = new AdServer();
            String port = String.valueOf(running.server.getAddress().getPort());
            for (String scheme : new String[]{"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", port);
            }
        }
        return running;
    }

    private AdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/play/newRegister", this::register);
        server.createContext("/play/getBanners", this::banners);
        server.createContext("/play/img/", this::image);
        server.createContext("/", exchange -> send(exchange, 404, "text/plain", new byte[0]));
        server.start();
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        if (!form.keySet().containsAll(List.of("country", "language", "device"))) {
            send(exchange, 400, "application/json", "{\"error\":\"country, language and device are needed\"}".getBytes());
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        send(exchange, 200, "application/json", ("{\"data\":\"" + token + "\"}").getBytes());
    }

    private void banners(HttpExchange exchange) throws IOException {
        if (tokens.contains(form(exchange).get("token")))
            send(exchange, 200, "application/json", Files.readAllBytes(DIR.resolve("banners.json")));
        else
            send(exchange, 403, "application/json", "{\"error\":\"unknown token\"}".getBytes());
    }

    private void image(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().getPath());
        Path file = DIR.resolve("img").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
        if (Files.isRegularFile(file))
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        else
            send(exchange, 404, "text/plain", new byte[0]);
    }

    private Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2)
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        requests.add(exchange.getRequestURI().getPath() + " " + form);
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
