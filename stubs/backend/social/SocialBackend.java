/*
 * Stand-in of the social SDK's backend (a game's server, not rebuilt): jawampa's WampRouter, realm
 * "getsocial", with its netty websocket listener on 127.0.0.1; an in-process callee that registers
 * "auth" and every procedure the SDK's operations call; and an HTTP part (com.sun.net.httpserver)
 * for what the SDK fetches over HTTP, the app's PNGs under /assets/ among it (the seed's activity
 * images). The state lives in SocialState, seeded from seed.json.
 * Protocol: each procedure takes keyword arguments and replies with keyword arguments. "auth"
 * ({_guid?, _secret "sig:appId:token", _attribs}) replies {app, user} or fails with the WAMP error
 * getsocial.error.<reason>. The others (PROCEDURES) carry the caller's user in "_guid", as the
 * router names no caller, and reply their result or {"error": {"code": 400|401|403|404, "message"}}.
 * HTTP: GET /leaderboards..., /referrals/<id>, /files/<name> (the seed's files), /assets/<png>;
 * headers X-GetSocial-App and X-GetSocial-User.
 */
package backend.social;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ws.wamp.jawampa.Request;
import ws.wamp.jawampa.WampClient;
import ws.wamp.jawampa.WampClientBuilder;
import ws.wamp.jawampa.WampRouter;
import ws.wamp.jawampa.WampRouterBuilder;
import ws.wamp.jawampa.transport.netty.NettyWampClientConnectorProvider;
import ws.wamp.jawampa.transport.netty.SimpleWampWebsocketListener;

public final class SocialBackend {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /** "ping" last: once it answers, every earlier registration is in place. */
    private static final String[] PROCEDURES = {"auth", "users.get", "users.guid", "users.list", "users.follow",
            "users.identity.add", "users.identity.remove", "users.push", "users.password.reset", "analytics.track",
            "referrals.create", "invites.sent", "activities.list", "activities.post", "activities.like",
            "notifications.list", "users.presence", "ping"};

    private final SocialState state;
    private final HttpServer http;
    private final WampRouter router;
    private final SimpleWampWebsocketListener listener;
    private final WampClient callee;
    private final String apiUrl;
    private final String wampUrl;

    /**
     * Starts everything on free ports of 127.0.0.1 and returns once every procedure answers. The
     * seed is stubs/backend/social/seed.json, or the file the property social.backend.seed names.
     */
    public static SocialBackend start() throws Exception {
        String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("social.backend.seed",
                "stubs/backend/social/seed.json"))), StandardCharsets.UTF_8);
        return new SocialBackend(new SocialState(JsonParser.parseString(seed).getAsJsonObject()));
    }

    private SocialBackend(SocialState state) throws Exception {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
        apiUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        state.apiUrl = apiUrl;

        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        wampUrl = "ws://127.0.0.1:" + port + "/ws";
        router = new WampRouterBuilder().addRealm("getsocial").build();
        listener = new SimpleWampWebsocketListener(router, URI.create(wampUrl), null);
        listener.start();

        callee = new WampClientBuilder().withConnectorProvider(new NettyWampClientConnectorProvider())
                .withUri(wampUrl).withRealm("getsocial").build();
        final CountDownLatch connected = new CountDownLatch(1);
        callee.statusChanged().subscribe(status -> {
            if (status instanceof WampClient.ConnectedState) {
                connected.countDown();
            }
        });
        callee.open();
        if (!connected.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("The backend's callee did not connect to " + wampUrl);
        }
        for (final String procedure : PROCEDURES) {
            callee.registerProcedure(procedure).subscribe(request -> handle(procedure, request));
        }
        // Registrations are not acknowledged: wait until the last one answers.
        for (int attempt = 1; ; attempt++) {
            try {
                callee.call("ping", null, MAPPER.createObjectNode()).timeout(2, TimeUnit.SECONDS).toBlocking().first();
                break;
            } catch (RuntimeException e) {
                if (attempt == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** ws://127.0.0.1:<port>/ws, for the setting getsocial.wamp.url. */
    public String wampUrl() {
        return wampUrl;
    }

    /** http://127.0.0.1:<port>, for the setting getsocial.api.url. */
    public String apiUrl() {
        return apiUrl;
    }

    /**
     * What the backend recorded, in arrival order: "analytics", "pushes", "invites", "referrals",
     * "passwordResets", "posts".
     */
    public List<JsonObject> recorded(String kind) {
        return state.recorded(kind);
    }

    public void stop() {
        callee.close().subscribe(ignored -> { }, error -> { });
        // The router's close never completes once no client is left: not waited for.
        router.close().subscribe(ignored -> { }, error -> { });
        listener.stop();
        http.stop(0);
    }

    private void handle(String procedure, Request request) {
        JsonObject args = request.keywordArguments() == null ? new JsonObject()
                : JsonParser.parseString(request.keywordArguments().toString()).getAsJsonObject();
        try {
            JsonObject reply;
            if (procedure.equals("auth")) {
                reply = state.auth(args);
            } else {
                try {
                    reply = state.call(procedure, args);
                } catch (SocialState.Failure failure) {
                    reply = error(failure.code, failure.getMessage());
                } catch (RuntimeException e) {
                    reply = error(400, "Bad arguments: " + e);
                }
            }
            request.reply(MAPPER.createArrayNode(), (ObjectNode) MAPPER.readTree(reply.toString()));
        } catch (SocialState.AuthFailure failure) {
            replyError(request, failure.getMessage());
        } catch (Exception e) {
            replyError(request, "getsocial.error.internal");
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return reply;
    }

    private static void replyError(Request request, String uri) {
        try {
            request.replyError(uri, null, null);
        } catch (Exception ignored) {
            // only an invalid URI throws, and these are valid
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Object[] answer;
        String path = exchange.getRequestURI().getPath();
        // The images the seed's activities show: the app's own PNGs under /assets/.
        if (path.matches("/assets/[\\w-]+\\.png") && Files.exists(Paths.get("src/main" + path))) {
            byte[] image = Files.readAllBytes(Paths.get("src/main" + path));
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
            return;
        }
        if (!exchange.getRequestMethod().equals("GET")) {
            answer = new Object[]{405, "{\"error\":\"Method not allowed\"}"};
        } else {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int at = pair.indexOf('=');
                    if (at > 0) {
                        query.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
                    }
                }
            }
            answer = state.get(exchange.getRequestURI().getPath(), query,
                    exchange.getRequestHeaders().getFirst("X-GetSocial-App"),
                    exchange.getRequestHeaders().getFirst("X-GetSocial-User"));
        }
        byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders((Integer) answer[0], body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
