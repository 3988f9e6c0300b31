package backend.cards;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the partner-cards backend (the partner API): an HTTP server on 127.0.0.1 with a
 * production and a stage port. It issues tokens only for its configured service id and key, checks
 * the Token header, serves cluster data from a data file, records stat events and client info,
 * and answers 400 with an error body for bad input. Every request is recorded.
 */
public class CardsBackend {
    private static final List<String> EVENTS = Arrays.asList(
            "USER_SEE_DS_OFFERS", "USER_GOTO_DS", "USER_GOTO_INSTALL_DS", "PARTNER_APP_START");
    private static final List<String> HEADERS = Arrays.asList(
            "Country", "Locale", "Token", "sdk-version", "Resolution", "Platform");

    /** One request as the backend received it. */
    public static final class Request {
        public final String server;
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Request(String server, String method, String path, Map<String, String> params, Map<String, String> headers) {
            this.server = server;
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        @Override
        public String toString() {
            return server + " " + method + " " + path + " " + params + " " + headers;
        }
    }

    private static final class Session {
        final String clientId;
        final long expiresAt;

        Session(String clientId, long expiresAt) {
            this.clientId = clientId;
            this.expiresAt = expiresAt;
        }
    }

    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final String serviceId;
    private final String key;
    private final Path clusterFile;
    private final int ttlSeconds;
    private final List<HttpServer> servers = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private final Map<String, Integer> solvency = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> clients = new HashMap<>();

    public CardsBackend(String serviceId, String key, int ttlSeconds, Path clusterFile) {
        this.serviceId = serviceId;
        this.key = key;
        this.ttlSeconds = ttlSeconds;
        this.clusterFile = clusterFile;
    }

    /**
     * Starts both ports and points the SDK at them through its settings (system properties
     * ds.server.scheme, ds.server.prod, ds.server.stage).
     */
    public CardsBackend start() throws IOException {
        System.setProperty("ds.server.scheme", "http");
        System.setProperty("ds.server.prod", listen("prod"));
        System.setProperty("ds.server.stage", listen("stage"));
        return this;
    }

    /** Stops both ports; the SDK goes back to its own addresses. */
    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        System.clearProperty("ds.server.scheme");
        System.clearProperty("ds.server.prod");
        System.clearProperty("ds.server.stage");
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The recorded stat events with their parameters. */
    public synchronized List<Map<String, String>> events() {
        return new ArrayList<>(events);
    }

    /** The user solvency ("pc") recorded per client id. */
    public synchronized Map<String, Integer> solvency() {
        return new LinkedHashMap<>(solvency);
    }

    private String listen(final String name) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/partnerapi/", exchange -> handle(name, exchange));
        server.start();
        servers.add(server);
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(String server, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> params = parse(exchange.getRequestBody());
        Map<String, String> headers = new LinkedHashMap<>();
        for (String name : HEADERS) {
            String value = exchange.getRequestHeaders().getFirst(name);
            if (value != null) {
                headers.put(name, value);
            }
        }
        synchronized (requests) {
            requests.add(new Request(server, exchange.getRequestMethod(), path, params, headers));
        }
        int status = 200;
        String body;
        try {
            body = answer(exchange.getRequestMethod(), path.substring("/partnerapi/".length()), params, headers.get("Token"));
        } catch (Refusal e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("error", e.getMessage());
            body = error.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(String method, String call, Map<String, String> params, String token) throws Refusal, IOException {
        String[] parts = call.split("/");
        if (method.equals("POST") && call.equals("getToken")) {
            return getToken(params);
        } else if (method.equals("POST") && call.equals("statEvent")) {
            require(EVENTS.contains(params.get("event")), "unknown event");
            require(serviceId.equals(params.get("serviceId")), "unknown serviceId");
            events.add(params);
            JsonObject result = new JsonObject();
            result.addProperty("success", true);
            return result.toString();
        } else if (method.equals("POST") && call.equals("setClientInfo")) {
            Session session = session(token);
            int pc = number(params.get("pc"));
            require(pc >= 0 && pc <= 2, "pc must be 0, 1 or 2");
            solvency.put(session.clientId, pc);
            JsonObject result = new JsonObject();
            result.addProperty("success", 1);
            return result.toString();
        } else if (method.equals("GET") && parts.length >= 3 && parts[0].equals("getClusterData") && parts[1].equals("clusterId")
                && (parts.length == 3 || parts.length == 5 && parts[3].equals("firstStart") && parts[4].equals("1"))) {
            session(token);
            String clusterId = URLDecoder.decode(parts[2], "UTF-8");
            JsonElement cluster = JsonParser.parseString(new String(Files.readAllBytes(clusterFile), StandardCharsets.UTF_8))
                    .getAsJsonObject().get(clusterId);
            require(cluster != null, "unknown clusterId " + clusterId);
            return cluster.toString();
        }
        throw new Refusal(404, "no such call: " + method + " " + call);
    }

    private String getToken(Map<String, String> params) throws Refusal {
        require(serviceId.equals(params.get("serviceId")) && key.equals(params.get("key")), "unknown serviceId or key");
        String accountId = params.get("accountId");
        require(accountId != null && !accountId.isEmpty(), "accountId missing");
        require("advId".equals(params.get("accountType")), "unknown accountType");
        String clientId = clients.get(accountId);
        if (clientId == null) {
            clientId = Integer.toString(clients.size() + 1);
            clients.put(accountId, clientId);
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(clientId, System.currentTimeMillis() + ttlSeconds * 1000L));
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        result.addProperty("ttl", ttlSeconds);
        result.addProperty("clientId", clientId);
        return result.toString();
    }

    private Session session(String token) throws Refusal {
        Session session = token == null ? null : sessions.get(token);
        if (session == null || session.expiresAt <= System.currentTimeMillis()) {
            throw new Refusal(401, "invalid or expired token");
        }
        return session;
    }

    private static void require(boolean condition, String message) throws Refusal {
        if (!condition) {
            throw new Refusal(400, message);
        }
    }

    private static int number(String value) throws Refusal {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Refusal(400, "not a number: " + value);
        }
    }

    private static Map<String, String> parse(InputStream body) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String form = new String(body.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }
}
