// Part of the backend stand-in (see BackendStub): the endpoints of the live player: the streams the load balancer hands out, inside-live streams, player ads, Twitter's API.
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PlayerApi implements BackendStub.Area {
    private static final Pattern STREAM = Pattern.compile("loadbalancer/(channel|radio|vod|tvprogram|recording|insidelive)/([^/]+)");
    private static final Pattern PLAYLIST = Pattern.compile("stream/(\\w+)/([^/]+)/index\\.m3u8");
    private static final Pattern SEGMENT = Pattern.compile("stream/(\\w+)/([^/]+)/(\\d+)\\.mp3");
    private static final List<String> LIVE_KINDS = Arrays.asList("channel", "radio", "insidelive");
    /** A segment: 80 MPEG audio frames of 24 ms. */
    private static final long SEGMENT_MS = 1920;

    @Override
    public BackendStub.Reply serve(BackendStub.Call call) {
        Matcher stream = STREAM.matcher(call.path);
        if (call.method.equals("GET") && stream.matches()) {
            return stream(call, stream.group(1), stream.group(2));
        }
        Matcher playlist = PLAYLIST.matcher(call.path);
        if (call.method.equals("GET") && playlist.matches()) {
            return BackendStub.Reply.text(200, "application/vnd.apple.mpegurl", playlist(LIVE_KINDS.contains(playlist.group(1))));
        }
        if (call.method.equals("GET") && SEGMENT.matcher(call.path).matches()) {
            return BackendStub.Reply.bytes(200, "audio/mpeg", segment());
        }
        return null;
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
     * the item is the viewer's, then redirects to the origin's HLS playlist of it.
     */
    private static BackendStub.Reply stream(BackendStub.Call call, String kind, String id) {
        JsonObject account = call.stub.signedIn("Bearer " + call.query.get("token"));
        if (account == null) {
            return new BackendStub.Reply(401, BackendStub.message(401, "Unauthorized"));
        }
        JsonElement scope;
        switch (kind) {
            case "channel":
            case "radio":
            case "vod":
                scope = account.getAsJsonObject("userServices").get(kind + "s");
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
