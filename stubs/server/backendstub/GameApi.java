// Part of the backend stand-in (see BackendStub): the endpoints of selfie ads, cash-out and the inside game's server.
// The game's server is not rebuilt: this plays the one game of the data ("game" / "nextGame") on this
// server's clock, judges answers against the question's window, settles the winners once it is over
// and credits their in-game balance. Its media (game/media/) are built by code: a solid PNG per image
// name and a tone per .wav name; every .mp4 name answers the small clip shipped beside this class
// (game-clip.mp4: eight seconds of a solid colour with silence).
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class GameApi implements BackendStub.Area {
    private static final String USER = "web/services/user/";
    private static final String GAME = "game/api/user/";
    /** An answer sent this long after its window closed still counts: the trip over the network. */
    private static final long ANSWER_GRACE_MS = 1500;

    /** Uploaded selfie-ad videos by file name. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    @Override
    public BackendStub.Reply serve(BackendStub.Call call) {
        if (call.is("GET", "web/selfie-ads/files/[^/]+")) {
            byte[] bytes = files.get(call.path.substring(call.path.lastIndexOf('/') + 1));
            return bytes == null ? new BackendStub.Reply(404, null) : BackendStub.Reply.bytes(200, "video/mp4", bytes);
        }
        if (call.is("GET", "game/media/[^/]+")) {
            return media(call.path.substring("game/media/".length()));
        }
        boolean user = call.path.startsWith(USER) && isOurs(call.path.substring(USER.length()));
        if (!user && !call.path.startsWith(GAME)) {
            return null;
        }
        JsonObject account = call.account();
        if (account == null) {
            return new BackendStub.Reply(401, BackendStub.message(401, "Unauthorized"));
        }
        synchronized (call.stub) {
            JsonObject game = call.stub.data().getAsJsonObject("game");
            return user ? selfie(call, call.path.substring(USER.length()), account, game)
                    : inside(call, call.path.substring(GAME.length()), account, game);
        }
    }

    private static boolean isOurs(String path) {
        return path.startsWith("selfie-ads") || path.equals("brands") || path.equals("payment-accounts/paypal")
                || path.equals("cashout-requests") || path.equals("pay-inside-game");
    }

    // ---- selfie ads, PayPal and cash-out (the app's server) ----

    private BackendStub.Reply selfie(BackendStub.Call call, String path, JsonObject account, JsonObject game) {
        JsonObject user = account.getAsJsonObject("user");
        String username = account.get("username").getAsString();
        JsonArray ads = listOf(game, "selfieAds", username);
        if (call.is("POST", ".*/selfie-ads/terms-and-conditions/accept")) {
            user.addProperty("acceptedSelfieAdsTerms", true);
            return new BackendStub.Reply(200, new JsonObject());
        }
        if (call.is("GET", ".*/brands")) {
            JsonArray brands = new JsonArray();
            for (JsonElement brand : game.getAsJsonArray("brands")) {
                JsonObject copy = brand.getAsJsonObject().deepCopy();
                copy.addProperty("logo", absolute(call, copy.get("logo").getAsString()));
                brands.add(copy);
            }
            return new BackendStub.Reply(200, brands);
        }
        if (call.is("GET", ".*/selfie-ads")) {
            return new BackendStub.Reply(200, ads);
        }
        if (call.is("POST", ".*/selfie-ads")) {
            return upload(call, user, ads, game);
        }
        if (call.is("DELETE", ".*/selfie-ads/[^/]+")) {
            String id = path.substring(path.lastIndexOf('/') + 1);
            for (int i = 0; i < ads.size(); i++) {
                if (ads.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                    files.remove(ads.remove(i).getAsJsonObject().get("fileName").getAsString());
                    return new BackendStub.Reply(200, ads);
                }
            }
            return new BackendStub.Reply(404, BackendStub.message(404, "No such selfie ad"));
        }
        if (call.is("POST", ".*/payment-accounts/paypal")) {
            JsonElement email = call.json().getAsJsonObject().get("email");
            if (email == null || !email.getAsString().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return new BackendStub.Reply(400, BackendStub.message(400, "Not a valid e-mail"));
            }
            user.add("paypalEmail", email);
            return new BackendStub.Reply(200, new JsonObject());
        }
        if (call.is("GET", ".*/cashout-requests")) {
            return new BackendStub.Reply(200, listOf(game, "cashoutRequests", username));
        }
        if (call.is("POST", ".*/cashout-requests")) {
            JsonElement amount = call.json().getAsJsonObject().get("amount");
            return cashOut(game, username, user, "balance", amount == null ? 0 : amount.getAsDouble());
        }
        if (call.is("GET", ".*/pay-inside-game")) {
            double balance = user.has("balanceInsideGame") ? user.get("balanceInsideGame").getAsDouble() : 0;
            return cashOut(game, username, user, "balanceInsideGame", balance);
        }
        return null;
    }

    /** Multipart upload: part "file" is the video, the headers name it, its brand and the texts over it. */
    private BackendStub.Reply upload(BackendStub.Call call, JsonObject user, JsonArray ads, JsonObject game) {
        if (!user.has("acceptedSelfieAdsTerms") || !user.get("acceptedSelfieAdsTerms").getAsBoolean()) {
            return new BackendStub.Reply(403, BackendStub.message(403, "Selfie ads terms not accepted"));
        }
        String brand = call.header("selfie-ad-brand");
        if (brand == null || find(game.getAsJsonArray("brands"), brand) == null) {
            return new BackendStub.Reply(400, BackendStub.message(400, "Unknown brand"));
        }
        byte[] video = filePart(call);
        String fileName = call.header("selfie-ad-file-name");
        if (video == null || video.length == 0 || fileName == null || !fileName.matches("[\\w.-]+")) {
            return new BackendStub.Reply(400, BackendStub.message(400, "No video"));
        }
        files.put(fileName, video);
        JsonObject ad = new JsonObject();
        ad.addProperty("id", UUID.randomUUID().toString());
        ad.addProperty("fileName", fileName);
        ad.addProperty("url", call.stub.baseUrl() + "web/selfie-ads/files/" + fileName);
        ad.addProperty("image", absolute(call, find(game.getAsJsonArray("brands"), brand).get("logo").getAsString()));
        ad.addProperty("brand", brand);
        ad.addProperty("userName", call.header("selfie-ad-user-name"));
        ad.addProperty("userLocation", call.header("selfie-ad-user-location"));
        ad.addProperty("createdDate", call.stub.now());
        ads.add(ad);
        return new BackendStub.Reply(200, null);
    }

    /** Pays the amount out of the balance field to the PayPal account, as a pending request. */
    private static BackendStub.Reply cashOut(JsonObject game, String username, JsonObject user, String field, double amount) {
        double balance = user.has(field) ? user.get(field).getAsDouble() : 0;
        if (!user.has("paypalEmail") || user.get("paypalEmail").isJsonNull()) {
            return new BackendStub.Reply(400, BackendStub.message(400, "No PayPal account"));
        }
        if (amount <= 0 || amount > balance) {
            return new BackendStub.Reply(400, BackendStub.message(400, "Insufficient balance"));
        }
        JsonObject request = new JsonObject();
        request.addProperty("id", UUID.randomUUID().toString());
        request.addProperty("amount", amount);
        request.addProperty("status", "PENDING");
        request.addProperty("createdDate", System.currentTimeMillis());
        listOf(game, "cashoutRequests", username).add(request);
        user.addProperty(field, balance - amount);
        return new BackendStub.Reply(200, new JsonObject());
    }

    // ---- the inside game's server ----

    private BackendStub.Reply inside(BackendStub.Call call, String path, JsonObject account, JsonObject data) {
        JsonObject game = data.getAsJsonObject("nextGame");
        String username = account.get("username").getAsString();
        long now = call.stub.now();
        if (!game.has("startDate")) {
            game.addProperty("startDate", now + game.get("startsInSeconds").getAsLong() * 1000);
        }
        long start = game.get("startDate").getAsLong();
        boolean over = now >= start + game.get("duration").getAsLong();
        String gameId = game.get("id").getAsString();
        if (call.is("GET", GAME + "game")) {
            String reseller = call.stub.data().getAsJsonObject("resellerBasic").get("id").getAsString();
            if (over || !reseller.equals(call.query.get("resellerId"))) {
                return new BackendStub.Reply(404, BackendStub.message(404, "No game"));
            }
            JsonObject served = game.deepCopy();
            served.remove("players");
            served.remove("answers");
            served.addProperty("backgroundImage", absolute(call, game.get("backgroundImage").getAsString()));
            for (JsonElement event : served.getAsJsonArray("events")) {
                JsonObject step = event.getAsJsonObject();
                step.remove("correctAnswerId");
                if (step.has("url")) {
                    step.addProperty("url", absolute(call, step.get("url").getAsString()));
                }
            }
            return new BackendStub.Reply(200, served);
        }
        if (call.is("GET", GAME + "game/stats/(all-time|this-week)")) {
            return new BackendStub.Reply(200, leaderboard(data.getAsJsonArray("scores"), path.endsWith("this-week")));
        }
        if (call.is("GET", GAME + "game/[^/]+/stats")) {
            JsonArray winners = path.startsWith("game/" + gameId + "/") && game.has("winners") ? game.getAsJsonArray("winners") : new JsonArray();
            return new BackendStub.Reply(200, winners);
        }
        if (call.is("GET", GAME + "game/[^/]+/(join|left|users)")) {
            if (!path.startsWith("game/" + gameId + "/") || over) {
                return new BackendStub.Reply(404, BackendStub.message(404, "No such game"));
            }
            JsonArray players = game.getAsJsonArray("players");
            if (!path.endsWith("/users")) {
                players.remove(new JsonPrimitive(username));
            }
            if (path.endsWith("/join")) {
                players.add(username);
            }
            JsonObject stats = new JsonObject();
            stats.addProperty("players", players.size());
            return new BackendStub.Reply(200, stats);
        }
        if (call.is("GET", GAME + "game/question/[^/]+/answer/[^/]+")) {
            String[] parts = path.split("/");
            JsonObject question = find(game.getAsJsonArray("events"), parts[2]);
            if (question == null || find(question.getAsJsonArray("answers"), parts[4]) == null) {
                return new BackendStub.Reply(404, BackendStub.message(404, "No such question or answer"));
            }
            long opens = start + question.get("time").getAsLong();
            if (now < opens || now > opens + question.get("duration").getAsLong() + ANSWER_GRACE_MS) {
                return new BackendStub.Reply(410, BackendStub.message(410, "The question is not open"));
            }
            if ("true".equals(call.query.get("logStats")) && game.getAsJsonArray("players").contains(new JsonPrimitive(username))) {
                JsonObject answers = game.getAsJsonObject("answers");
                if (!answers.has(parts[2])) {
                    answers.add(parts[2], new JsonObject());
                }
                JsonObject given = answers.getAsJsonObject(parts[2]);
                if (!given.has(username)) {
                    given.addProperty(username, parts[4]);
                }
            }
            return new BackendStub.Reply(200, find(question.getAsJsonArray("answers"), question.get("correctAnswerId").getAsString()));
        }
        if (call.is("GET", GAME + "winner/game/[^/]+/user/[^/]+")) {
            JsonObject user = account.getAsJsonObject("user");
            if (game.has("winners") && path.startsWith("winner/game/" + gameId + "/") && path.endsWith("/" + user.get("id").getAsString())) {
                for (JsonElement element : game.getAsJsonArray("winners")) {
                    if (element.getAsJsonObject().get("username").getAsString().equals(username)) {
                        JsonObject winner = new JsonObject();
                        winner.addProperty("winnerPrizeType", "money");
                        winner.add("prize", element.getAsJsonObject().get("prize"));
                        winner.addProperty("prizeEventBackgroundUrl", absolute(call, game.get("backgroundImage").getAsString()));
                        return new BackendStub.Reply(200, winner);
                    }
                }
            }
            return new BackendStub.Reply(404, BackendStub.message(404, "Not a winner"));
        }
        return new BackendStub.Reply(404, null);
    }

    /** Settles the data's game if it is over; every request passes here first (BackendStub), as the balances are read anywhere. */
    static void settle(BackendStub.Call call) {
        synchronized (call.stub) {
            settle(call, call.stub.data().getAsJsonObject("game").getAsJsonObject("nextGame"));
        }
    }

    /**
     * Once the game is over: the players who answered every question right share the prize; each
     * one's in-game balance gets its share and the scores get a line.
     */
    private static void settle(BackendStub.Call call, JsonObject game) {
        if (game.has("winners") || !game.has("startDate")
                || call.stub.now() < game.get("startDate").getAsLong() + game.get("duration").getAsLong()) {
            return;
        }
        List<String> winners = new ArrayList<>();
        for (JsonElement player : game.getAsJsonArray("players")) {
            boolean allRight = true;
            for (JsonElement event : game.getAsJsonArray("events")) {
                JsonObject step = event.getAsJsonObject();
                if (step.has("correctAnswerId")) {
                    JsonObject given = game.getAsJsonObject("answers").getAsJsonObject(step.get("id").getAsString());
                    allRight &= given != null && given.has(player.getAsString())
                            && given.get(player.getAsString()).getAsString().equals(step.get("correctAnswerId").getAsString());
                }
            }
            if (allRight) {
                winners.add(player.getAsString());
            }
        }
        JsonArray settled = new JsonArray();
        for (String username : winners) {
            long share = game.get("prize").getAsLong() / winners.size();
            JsonObject user = call.stub.account(username).getAsJsonObject("user");
            user.addProperty("balanceInsideGame", user.get("balanceInsideGame").getAsDouble() + share);
            JsonObject score = new JsonObject();
            score.addProperty("username", username);
            score.add("firstname", user.get("firstname"));
            score.add("lastname", user.get("lastname"));
            score.add("image", user.get("image"));
            score.addProperty("prize", share);
            score.addProperty("wonDaysAgo", 0);
            settled.add(score);
            call.stub.data().getAsJsonObject("game").getAsJsonArray("scores").add(score);
        }
        game.add("winners", settled);
    }

    /** Each player's prizes summed (only those of the last 7 days for this week), highest first. */
    private static JsonArray leaderboard(JsonArray scores, boolean thisWeek) {
        Map<String, JsonObject> totals = new LinkedHashMap<>();
        for (JsonElement element : scores) {
            JsonObject score = element.getAsJsonObject();
            if (thisWeek && score.get("wonDaysAgo").getAsInt() >= 7) {
                continue;
            }
            JsonObject total = totals.computeIfAbsent(score.get("username").getAsString(), name -> {
                JsonObject row = score.deepCopy();
                row.remove("wonDaysAgo");
                row.addProperty("prize", 0);
                return row;
            });
            total.addProperty("prize", total.get("prize").getAsDouble() + score.get("prize").getAsDouble());
        }
        List<JsonObject> rows = new ArrayList<>(totals.values());
        rows.sort((a, b) -> Double.compare(b.get("prize").getAsDouble(), a.get("prize").getAsDouble()));
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    // ---- helpers ----

    private static JsonArray listOf(JsonObject game, String key, String username) {
        JsonObject byUser = game.getAsJsonObject(key);
        if (!byUser.has(username)) {
            byUser.add(username, new JsonArray());
        }
        return byUser.getAsJsonArray(username);
    }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** A data path below this server's root as a full URL. */
    private static String absolute(BackendStub.Call call, String path) {
        return path.startsWith("http") ? path : call.stub.baseUrl() + path;
    }

    /** The bytes of the multipart part named "file". */
    private static byte[] filePart(BackendStub.Call call) {
        if (call.contentType == null || !call.contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + call.contentType.substring(call.contentType.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(call.raw, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).matches("(?s).*name=\"file\".*")) {
                String content = part.substring(headersEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /** A solid PNG (its colour from the name), a one-second tone, or the clip shipped beside this class. */
    private static BackendStub.Reply media(String name) {
        if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return BackendStub.Reply.bytes(200, "image/png", out.toByteArray());
        }
        if (name.endsWith(".mp4")) {
            try (InputStream in = GameApi.class.getResourceAsStream("game-clip.mp4")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return BackendStub.Reply.bytes(200, "video/mp4", out.toByteArray());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        if (name.endsWith(".wav")) {
            int rate = 8000;
            ByteBuffer wav = ByteBuffer.allocate(44 + rate).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate);
            for (int i = 0; i < rate; i++) {
                wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate)));
            }
            return BackendStub.Reply.bytes(200, "audio/wav", wav.array());
        }
        return new BackendStub.Reply(404, null);
    }
}
