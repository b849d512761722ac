// Stand-in for the operator's backend server, which can't be had here. One small HTTP server on a
// loopback port, serving the endpoints the app calls from one JSON data file (backend-data.json
// beside this file), doing the real work on that data: the token endpoint checks the stored
// username and password and issues tokens, services/user answers for the signed-in user, lists
// come from the data, and writes change the stored state (in memory).
package backendstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BackendStub {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final JsonObject data;
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private HttpServer server;

    public BackendStub(JsonObject data) {
        this.data = data;
    }

    /** The data file that ships beside this class. */
    public static JsonObject defaultData() {
        try (InputStream in = BackendStub.class.getResourceAsStream("backend-data.json")) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts on 127.0.0.1 (port 0: any free port) and returns the root URL, ending in "/". */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public JsonObject data() {
        return data;
    }

    private volatile long clockOffset;

    /** This server's clock (epoch ms); a test moves it on with advanceClock, as it does the app's. */
    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    public void advanceClock(long millis) {
        clockOffset += millis;
    }

    /**
     * Everything below the web root answers as the app's server; loadbalancer/ as its load balancer.
     * Each area's endpoints (one class each beside this one) are asked first; a null answer passes on.
     */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            byte[] raw = readBytes(exchange.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8);
            Call call = new Call(this, exchange.getRequestMethod(), path, query, raw,
                    exchange.getRequestHeaders().getFirst("Authorization"), exchange.getRequestHeaders().getFirst("Content-Type"));
            call.headers = exchange.getRequestHeaders();
            Reply reply = null;
            // a game that is over pays its winners before any answer reads their account
            GameApi.settle(call);
            for (Area area : AREAS) {
                if (reply == null) {
                    reply = area.serve(call);
                }
            }
            if (reply != null) {
                // answered by an area
            } else if (path.startsWith("loadbalancer/")) {
                reply = loadbalancer(path.substring("loadbalancer/".length()));
            } else if (path.startsWith("web/")) {
                reply = web(exchange.getRequestMethod(), path.substring("web/".length()), query, body,
                        call.authorization, call.contentType);
            } else {
                reply = new Reply(404, null);
            }
            System.out.println("backend stand-in: " + exchange.getRequestMethod() + " " + path + " -> " + reply.status);
            send(exchange, reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, new Reply(500, message(500, String.valueOf(e))));
        }
    }

    /** One area's endpoints: answers the calls it serves, null for the others. */
    interface Area {
        Reply serve(Call call);
    }

    /** The areas, each in its own file beside this one. */
    private static final Area[] AREAS = {
            new HomeApi(),
            new PlayerApi(),
            new GuideApi(),
            new ContentApi(),
            new AccountApi(),
            new EventsApi(),
            new ChatApi(),
            new GameApi(),
    };

    private Reply loadbalancer(String path) {
        if (path.equals("services/configurations")) {
            JsonObject urls = new JsonObject();
            urls.addProperty("serverUrl", baseUrl() + "web/");
            urls.addProperty("buyWebUrl", baseUrl() + "web/buy");
            urls.addProperty("insideAdUrl", baseUrl() + "inside-ad-ima?");
            return new Reply(200, urls);
        }
        return new Reply(404, null);
    }

    private synchronized Reply web(String method, String path, Map<String, String> query, String body, String authorization, String contentType) {
        if (method.equals("POST") && path.equals("oauth/token")) {
            return token(form(body));
        }
        if (path.startsWith("services/public/")) {
            return publicCall(method, path.substring("services/public/".length()));
        }
        if (path.startsWith("services/")) {
            JsonObject account = signedIn(authorization);
            if (account == null) {
                return new Reply(401, message(401, "Unauthorized"));
            }
            return userCall(method, path.substring("services/".length()), account, body, contentType);
        }
        return new Reply(404, null);
    }

    private Reply token(Map<String, String> form) {
        String username;
        if ("password".equals(form.get("grant_type"))) {
            JsonObject account = account(form.get("username"));
            if (account == null || !account.get("password").getAsString().equals(form.get("password"))
                    && !AccountApi.takesOneTimePassword(account, form.get("password"))) {
                return new Reply(400, oauthError("invalid_grant", "Bad credentials"));
            }
            username = account.get("username").getAsString();
        } else if ("refresh_token".equals(form.get("grant_type"))) {
            username = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
            if (username == null) {
                return new Reply(400, oauthError("invalid_grant", "Invalid refresh token"));
            }
        } else {
            return new Reply(400, oauthError("unsupported_grant_type", String.valueOf(form.get("grant_type"))));
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, username);
        refreshTokens.put(refresh, username);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", access);
        token.addProperty("token_type", "bearer");
        token.addProperty("refresh_token", refresh);
        token.addProperty("expires_in", data.get("tokenLifetimeSeconds").getAsLong());
        token.addProperty("scope", "read write");
        return new Reply(200, token);
    }

    /** Keeps the sessions of a renamed account. */
    synchronized void rename(String from, String to) {
        accessTokens.replaceAll((token, name) -> name.equals(from) ? to : name);
        refreshTokens.replaceAll((token, name) -> name.equals(from) ? to : name);
    }

    /** Drops every issued access token, as an expiry on the server would (refresh tokens stay). */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    /** Drops every issued refresh token, as a revoked session would. */
    public synchronized void forgetRefreshTokens() {
        refreshTokens.clear();
    }

    private Reply publicCall(String method, String path) {
        // The app names its reseller by the key it was built with; the reseller itself has its own id.
        String resellerKey = data.get("resellerKey").getAsString();
        if (method.equals("GET") && path.equals("reseller-basic-info/" + resellerKey)) {
            return new Reply(200, data.get("resellerBasic"));
        }
        if (method.equals("GET") && path.equals("polls/" + resellerKey)) {
            return new Reply(200, data.get("polls"));
        }
        if (method.equals("GET") && path.equals("get-server-time")) {
            JsonObject time = new JsonObject();
            time.addProperty("serverTime", now());
            return new Reply(200, time);
        }
        if (method.equals("GET") && path.equals("tab-layout-version/" + resellerKey)) {
            return new Reply(200, data.get("tabLayoutVersion"));
        }
        if (path.equals("campaign")) {
            return new Reply(204, null);
        }
        return new Reply(404, null);
    }

    private Reply userCall(String method, String path, JsonObject account, String body, String contentType) {
        if (method.equals("GET") && path.equals("user")) {
            if (!account.get("active").getAsBoolean()) {
                return new Reply(666, message(666, "User is not active"));
            }
            return new Reply(200, account.get("user"));
        }
        if (method.equals("GET") && path.equals("user/user-services")) {
            JsonElement services = account.get("userServices");
            if (services == null || services.isJsonNull()) {
                return new Reply(601, message(601, "User has no services"));
            }
            return new Reply(200, services);
        }
        if (method.equals("GET") && path.equals("user/reseller")) {
            return new Reply(200, data.get("reseller"));
        }
        if (method.equals("GET") && path.equals("user/app-layout")) {
            return new Reply(200, data.get("applicationLayout"));
        }
        if (method.equals("GET") && path.equals("user/tab-layout")) {
            return new Reply(200, data.get("tabLayout"));
        }
        if (method.equals("GET") && path.equals("user/notifications/user")) {
            return new Reply(200, account.has("notifications") ? account.get("notifications") : new JsonArray());
        }
        if (method.equals("POST") && path.equals("user/stop-active-player")) {
            return new Reply(200, new JsonObject());
        }
        if (method.equals("POST") && path.equals("user/devices-full")) {
            JsonArray devices = account.getAsJsonArray("devices");
            if (devices.size() >= account.get("maxDevices").getAsInt()) {
                return new Reply(627, message(627, "Max devices reached"));
            }
            Map<String, String> fields = form(body);
            JsonObject device = new JsonObject();
            device.addProperty("id", UUID.randomUUID().toString());
            for (Map.Entry<String, String> field : fields.entrySet()) {
                device.addProperty(field.getKey(), field.getValue());
            }
            // The app sends its device's MAC, model and kind as deviceId, name and type, and reads them back as a Device.
            device.addProperty("macAddress", fields.get("deviceId"));
            device.addProperty("model", fields.get("name"));
            device.addProperty("kind", fields.get("type"));
            device.addProperty("signature", UUID.randomUUID().toString());
            devices.add(device);
            return new Reply(200, device);
        }
        return new Reply(404, null);
    }

    JsonObject signedIn(String authorization) {
        if (authorization == null) {
            return null;
        }
        String username = accessTokens.get(authorization.replaceFirst("(?i)^bearer\\s+", "").trim());
        return username == null ? null : account(username);
    }

    /** The account of this username or e-mail, null when none has it. */
    JsonObject account(String username) {
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("username").getAsString().equals(username)
                    || account.has("email") && !account.get("email").isJsonNull() && account.get("email").getAsString().equals(username)) {
                return account;
            }
        }
        return null;
    }

    static JsonObject message(int code, String text) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", text);
        return error;
    }

    private static JsonObject oauthError(String error, String description) {
        JsonObject json = new JsonObject();
        json.addProperty("error", error);
        json.addProperty("error_description", description);
        return json;
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> out = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return out;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            try {
                out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        byte[] bytes = reply.bytes != null ? reply.bytes
                : reply.body == null ? new byte[0] : GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An answer: JSON (body), or raw bytes of a content type; extra headers (Location, ...) as needed. */
    static final class Reply {
        final int status;
        final JsonElement body;
        final byte[] bytes;
        final String contentType;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, JsonElement body) {
            this(status, body, null, "application/json; charset=utf-8");
        }

        private Reply(int status, JsonElement body, byte[] bytes, String contentType) {
            this.status = status;
            this.body = body;
            this.bytes = bytes;
            this.contentType = contentType;
        }

        static Reply bytes(int status, String contentType, byte[] bytes) {
            return new Reply(status, null, bytes, contentType);
        }

        static Reply text(int status, String contentType, String text) {
            return bytes(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** One request, as the areas see it. */
    static final class Call {
        final BackendStub stub;
        final String method;
        /** The path below the server root, without the leading "/": "web/services/user/events". */
        final String path;
        final Map<String, String> query;
        final byte[] raw;
        final String authorization;
        final String contentType;
        /** All request headers (names case-insensitive). */
        com.sun.net.httpserver.Headers headers;

        Call(BackendStub stub, String method, String path, Map<String, String> query, byte[] raw, String authorization, String contentType) {
            this.stub = stub;
            this.method = method;
            this.path = path;
            this.query = query;
            this.raw = raw;
            this.authorization = authorization;
            this.contentType = contentType;
        }

        String body() {
            return new String(raw, StandardCharsets.UTF_8);
        }

        /** A request header's first value, or null. */
        String header(String name) {
            return headers == null ? null : headers.getFirst(name);
        }

        /** The body as a url-encoded form. */
        Map<String, String> form() {
            return BackendStub.form(body());
        }

        /** The body as JSON. */
        JsonElement json() {
            return new JsonParser().parse(body());
        }

        /** Whether this is the method on the path; pattern is a regular expression over the path. */
        boolean is(String method, String pattern) {
            return this.method.equals(method) && path.matches(pattern);
        }

        /** The account of the bearer token, null when the token is unknown. */
        JsonObject account() {
            return stub.signedIn(authorization);
        }
    }

    /** Runs the stand-in on its own: java backendstub.BackendStub [port] */
    public static void main(String[] args) throws IOException {
        BackendStub stub = new BackendStub(defaultData());
        System.out.println("backend stand-in at " + stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8088));
    }
}
