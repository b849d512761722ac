// Part of the backend stand-in (see BackendStub): the endpoints of the live player: the streams the load balancer hands out, inside-live streams, player ads, Twitter's API.
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PlayerApi implements BackendStub.Area {
    private static final Pattern STREAM = Pattern.compile("loadbalancer/(channel|radio|vod|tvprogram|recording|insidelive)/([^/]+)");
    private static final Pattern EPISODE = Pattern.compile("loadbalancer/show/([^/]+)/episode/([^/]+)");
    private static final Pattern PLAYLIST = Pattern.compile("stream/(\\w+)/([^/]+)/index\\.m3u8");
    private static final Pattern SEGMENT = Pattern.compile("stream/(\\w+)/([^/]+)/(\\d+)\\.mp3");
    private static final List<String> LIVE_KINDS = Arrays.asList("channel", "radio", "insidelive");
    /** A segment: 80 MPEG audio frames of 24 ms. */
    private static final long SEGMENT_MS = 1920;

    @Override
    public BackendStub.Reply serve(BackendStub.Call call) {
        Matcher stream = STREAM.matcher(call.path);
        if (call.method.equals("GET") && stream.matches()) {
            return stream(call, stream.group(1), stream.group(2), null);
        }
        Matcher episode = EPISODE.matcher(call.path);
        if (call.method.equals("GET") && episode.matches()) {
            return stream(call, "episode", episode.group(2), episode.group(1));
        }
        Matcher playlist = PLAYLIST.matcher(call.path);
        if (call.method.equals("GET") && playlist.matches()) {
            return BackendStub.Reply.text(200, "application/vnd.apple.mpegurl", playlist(LIVE_KINDS.contains(playlist.group(1))));
        }
        if (call.method.equals("GET") && SEGMENT.matcher(call.path).matches()) {
            return BackendStub.Reply.bytes(200, "audio/mpeg", segment());
        }
        if (call.path.startsWith("twitter/")) {
            return twitter(call, call.stub.data().getAsJsonObject("player").getAsJsonObject("twitter"));
        }
        return null;
    }

    /**
     * Twitter's API for the app's consumer: the three OAuth 1.0a token steps (the authorization page
     * approves at once as the data's user and returns to the callback), the home timeline and retweet.
     */
    private static synchronized BackendStub.Reply twitter(BackendStub.Call call, JsonObject twitter) {
        // twitter4j sends oauth_callback and oauth_verifier in the form, the rest in the header
        Map<String, String> oauth = oauthParameters(call.authorization);
        oauth.putAll(call.form());
        String path = call.path.substring("twitter/".length());
        if (path.equals("oauth/authorize")) {
            JsonObject request = twitter.getAsJsonObject("requestTokens").getAsJsonObject(call.query.get("oauth_token"));
            if (request == null) {
                return BackendStub.Reply.text(404, "text/plain", "unknown request token");
            }
            return new BackendStub.Reply(302, null).header("Location", request.get("callback").getAsString()
                    + "?oauth_token=" + call.query.get("oauth_token") + "&oauth_verifier=" + request.get("verifier").getAsString());
        }
        // Only the consumer key is compared. The oauth_signature, timestamp and nonce are never
        // checked, and the token secrets handed out are never stored. Twitter, by contrast,
        // rejects a request whose signature does not verify, so here a request signed with any
        // secret passes.
        if (!twitter.get("consumerKey").getAsString().equals(oauth.get("oauth_consumer_key"))) {
            return twitterError(401, 32, "Could not authenticate you.");
        }
        if (call.is("POST", "twitter/oauth/request_token")) {
            String token = UUID.randomUUID().toString();
            JsonObject request = new JsonObject();
            request.addProperty("callback", oauth.get("oauth_callback"));
            request.addProperty("verifier", UUID.randomUUID().toString());
            twitter.getAsJsonObject("requestTokens").add(token, request);
            return BackendStub.Reply.text(200, "text/html", "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
                    + "&oauth_callback_confirmed=true");
        }
        if (call.is("POST", "twitter/oauth/access_token")) {
            JsonElement request = twitter.getAsJsonObject("requestTokens").remove(String.valueOf(oauth.get("oauth_token")));
            if (request == null || !request.getAsJsonObject().get("verifier").getAsString().equals(oauth.get("oauth_verifier"))) {
                return twitterError(401, 89, "Invalid or expired token.");
            }
            String token = UUID.randomUUID().toString();
            twitter.getAsJsonArray("accessTokens").add(token);
            JsonObject user = twitter.getAsJsonObject("user");
            return BackendStub.Reply.text(200, "text/html", "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID()
                    + "&user_id=" + user.get("id").getAsString() + "&screen_name=" + user.get("screen_name").getAsString());
        }
        if (!twitter.getAsJsonArray("accessTokens").contains(new JsonPrimitive(String.valueOf(oauth.get("oauth_token"))))) {
            return twitterError(401, 89, "Invalid or expired token.");
        }
        JsonArray timeline = twitter.getAsJsonArray("homeTimeline");
        if (call.is("GET", "twitter/1\\.1/statuses/home_timeline\\.json")) {
            // The count is not capped, and since_id, max_id and the other timeline parameters are
            // ignored, so every call starts at the newest status. Twitter caps count at 200 and
            // pages the timeline by those ids.
            int count = call.query.containsKey("count") ? Integer.parseInt(call.query.get("count")) : 20;
            JsonArray page = new JsonArray();
            for (int i = 0; i < timeline.size() && i < count; i++) {
                page.add(timeline.get(i));
            }
            return new BackendStub.Reply(200, page);
        }
        Matcher retweet = Pattern.compile("twitter/1\\.1/statuses/retweet/(\\d+)\\.json").matcher(call.path);
        if (call.method.equals("POST") && retweet.matches()) {
            for (JsonElement element : timeline) {
                JsonObject status = element.getAsJsonObject();
                if (status.get("id").getAsString().equals(retweet.group(1))) {
                    if (status.get("retweeted").getAsBoolean()) {
                        return twitterError(403, 327, "You have already retweeted this Tweet.");
                    }
                    status.addProperty("retweeted", true);
                    status.addProperty("retweet_count", status.get("retweet_count").getAsInt() + 1);
                    JsonObject copy = new JsonObject();
                    copy.addProperty("id", System.currentTimeMillis());
                    copy.addProperty("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date()));
                    copy.addProperty("text", "RT @" + status.getAsJsonObject("user").get("screen_name").getAsString() + ": " + status.get("text").getAsString());
                    copy.add("user", twitter.get("user"));
                    copy.add("retweeted_status", status.deepCopy());
                    copy.addProperty("retweet_count", status.get("retweet_count").getAsInt());
                    copy.addProperty("retweeted", true);
                    JsonArray updated = new JsonArray();
                    updated.add(copy);
                    updated.addAll(timeline);
                    twitter.add("homeTimeline", updated);
                    return new BackendStub.Reply(200, copy);
                }
            }
            return twitterError(404, 144, "No status found with that ID.");
        }
        return twitterError(404, 34, "Sorry, that page does not exist.");
    }

    /** The oauth_* parameters of an "OAuth k=\"v\", ..." Authorization header. */
    private static Map<String, String> oauthParameters(String authorization) {
        Map<String, String> out = new HashMap<>();
        if (authorization != null && authorization.startsWith("OAuth ")) {
            Matcher pair = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization);
            while (pair.find()) {
                try {
                    out.put(pair.group(1), URLDecoder.decode(pair.group(2), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return out;
    }

    private static BackendStub.Reply twitterError(int status, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return new BackendStub.Reply(status, body);
    }

    /**
     * Live: a window of three segments that moves with the clock, no end tag. Otherwise the whole
     * recording: ten segments and the end tag.
     */
    private static String playlist(boolean live) {
        long sequence = live ? System.currentTimeMillis() / SEGMENT_MS : 0;
        StringBuilder out = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n");
        for (long i = sequence; i < sequence + (live ? 3 : 10); i++) {
            out.append("#EXTINF:1.920,\n").append(i).append(".mp3\n");
        }
        return out.append(live ? "" : "#EXT-X-ENDLIST\n").toString();
    }

    /** Silence: MPEG-1 layer III frames, 128 kbit/s, 48 kHz, mono, with empty side info and data. */
    private static byte[] segment() {
        byte[] out = new byte[80 * 384];
        for (int frame = 0; frame < 80; frame++) {
            out[frame * 384] = (byte) 0xFF;
            out[frame * 384 + 1] = (byte) 0xFB;
            out[frame * 384 + 2] = (byte) 0x94;
            out[frame * 384 + 3] = (byte) 0xC0;
        }
        return out;
    }

    /**
     * The load balancer checks the stream token (the access token in the "token" parameter) and that
     * the item is the viewer's (an episode: in the seasons of the viewer's show of that id), then
     * redirects to the origin's HLS playlist of it.
     */
    private static BackendStub.Reply stream(BackendStub.Call call, String kind, String id, String showId) {
        JsonObject account = call.stub.signedIn("Bearer " + call.query.get("token"));
        if (account == null) {
            return new BackendStub.Reply(401, BackendStub.message(401, "Unauthorized"));
        }
        JsonObject services = account.getAsJsonObject("userServices");
        JsonElement scope = null;
        switch (kind) {
            case "channel":
            case "radio":
                scope = services.get(kind + "s");
                break;
            case "vod":
                // the news plays through the VOD URL too
                JsonArray vodsAndNews = new JsonArray();
                vodsAndNews.add(services.get("vods"));
                vodsAndNews.add(services.get("news"));
                scope = vodsAndNews;
                break;
            case "episode":
                for (JsonElement show : services.getAsJsonArray("shows")) {
                    if (show.getAsJsonObject().get("id").getAsString().equals(showId)) {
                        scope = show.getAsJsonObject().get("seasons");
                    }
                }
                break;
            case "recording":
                scope = account.getAsJsonObject("user").get("userVideos");
                break;
            default:
                // programs of the guide and inside-live events, wherever the data holds them
                scope = call.stub.data();
        }
        if (!holds(scope, id)) {
            return new BackendStub.Reply(404, BackendStub.message(404, kind + " " + id + " not found"));
        }
        // the connection type goes on to the origin, as the player rewrites it when the network changes
        return new BackendStub.Reply(302, null).header("Location", call.stub.baseUrl() + "stream/" + kind + "/" + id + "/index.m3u8"
                + "?connection=" + call.query.get("connection"));
    }

    /** Whether an object with this id lies anywhere in the element. */
    private static boolean holds(JsonElement element, String id) {
        if (element == null) {
            return false;
        }
        if (element.isJsonArray()) {
            for (JsonElement item : (JsonArray) element) {
                if (holds(item, id)) {
                    return true;
                }
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            if (object.has("id") && object.get("id").isJsonPrimitive() && object.get("id").getAsString().equals(id)) {
                return true;
            }
            for (String key : object.keySet()) {
                if (holds(object.get(key), id)) {
                    return true;
                }
            }
        }
        return false;
    }
}
