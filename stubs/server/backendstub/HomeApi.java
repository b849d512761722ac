// Part of the backend stand-in (see BackendStub): the endpoints of the home screen: featured content by category, continue watching, likes and favourites, notifications, coupons and plans, follow, the ad campaign.
// Also a stand-in for the inside-ad server (an ad service, not rebuilt): its player page (inside-ad-ima) and the ads' images.
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HomeApi implements BackendStub.Area {

    @Override
    public BackendStub.Reply serve(BackendStub.Call call) {
        JsonObject home = call.stub.data().getAsJsonObject("home");
        Matcher m;
        if (call.is("POST", "web/services/public/campaign")) {
            return campaign(call, home);
        }
        if ((m = match(call, "POST", "web/services/public/inside-ad/impression/([^/]+)")) != null) {
            JsonObject ad = insideAd(home, m.group(1));
            if (ad == null) {
                return new BackendStub.Reply(404, BackendStub.message(404, "No inside ad " + m.group(1)));
            }
            ad.addProperty("impressions", ad.get("impressions").getAsInt() + 1);
            return new BackendStub.Reply(200, answerAd(call, ad));
        }
        if ((m = match(call, "GET", "web/services/user/inside-ad-by-id/([^/]+)")) != null) {
            if (call.account() == null) {
                return new BackendStub.Reply(401, BackendStub.message(401, "Unauthorized"));
            }
            JsonObject ad = insideAd(home, m.group(1));
            return ad == null ? new BackendStub.Reply(404, BackendStub.message(404, "No inside ad " + m.group(1)))
                    : new BackendStub.Reply(200, answerAd(call, ad));
        }
        if ((m = match(call, "GET|POST|DELETE", "web/services/user/("
                + "featured-content/category/[^/]+|last-watched|like|unlike|dislike|undislike|favorite-vods(/[^/]+)?"
                + "|notifications/[^/]+|inside-live-users/[^/]+/(follow|unfollow))")) != null) {
            JsonObject account = call.account();
            if (account == null) {
                return new BackendStub.Reply(401, BackendStub.message(401, "Unauthorized"));
            }
            return user(call, home, account, m.group(1).split("/"));
        }
        if (call.is("GET", "inside-ad-ima")) {
            return BackendStub.Reply.text(200, "text/html; charset=utf-8", AD_PAGE);
        }
        if ((m = match(call, "GET", "inside-ad-media/([^/]+)\\.svg")) != null) {
            JsonObject ad = insideAd(home, m.group(1));
            return ad == null ? new BackendStub.Reply(404, null) : BackendStub.Reply.text(200, "image/svg+xml",
                    "<svg xmlns='http://www.w3.org/2000/svg' width='640' height='360'><rect width='640' height='360' fill='"
                            + ad.get("color").getAsString() + "'/><text x='320' y='190' font-size='40' fill='#FFFFFF' text-anchor='middle'>"
                            + ad.get("name").getAsString().replace("&", "&amp;").replace("<", "&lt;") + "</text></svg>");
        }
        return null;
    }

    /** The signed-in user's home calls; path is the part below services/user/, split at "/". */
    private static BackendStub.Reply user(BackendStub.Call call, JsonObject home, JsonObject account, String[] path) {
        String userId = account.getAsJsonObject("user").get("id").getAsString();
        switch (call.method + " " + path[0]) {
            case "GET featured-content": {
                JsonElement content = home.getAsJsonObject("categoryContent").get(path[2]);
                if (content == null) {
                    return null; // another area's category (inside live), or the core's 404
                }
                JsonArray answer = new JsonArray();
                for (JsonElement item : content.getAsJsonArray()) {
                    answer.add(withLikes(home, item.getAsJsonObject(), userId));
                }
                return new BackendStub.Reply(200, answer);
            }
            case "GET last-watched": {
                JsonElement last = home.getAsJsonObject("lastWatched").get(account.get("username").getAsString());
                return last == null ? new BackendStub.Reply(204, null) : new BackendStub.Reply(200, withLikes(home, last.getAsJsonObject(), userId));
            }
            case "POST like":
            case "POST unlike":
            case "POST dislike":
            case "POST undislike": {
                String contentId = call.form().get("contentId");
                boolean dislike = path[0].endsWith("dislike");
                boolean add = !path[0].startsWith("un");
                users(home, dislike ? "dislikes" : "likes", contentId).remove(new JsonPrimitive(userId));
                if (add) {
                    // A like takes back the user's dislike of the same content, and a dislike the like.
                    users(home, dislike ? "likes" : "dislikes", contentId).remove(new JsonPrimitive(userId));
                    users(home, dislike ? "dislikes" : "likes", contentId).add(userId);
                }
                JsonObject content = new JsonObject();
                content.addProperty("id", contentId);
                return new BackendStub.Reply(200, withLikes(home, content, userId));
            }
            case "POST favorite-vods":
            case "DELETE favorite-vods": {
                JsonArray favorites = account.getAsJsonObject("user").getAsJsonArray("favoriteVodIds");
                JsonPrimitive vodId = new JsonPrimitive(call.method.equals("POST") ? call.form().get("id") : path[1]);
                favorites.remove(vodId);
                if (call.method.equals("POST")) {
                    favorites.add(vodId);
                }
                return new BackendStub.Reply(200, favorites);
            }
            case "DELETE notifications": {
                JsonArray notifications = account.getAsJsonArray("notifications");
                for (int i = 0; notifications != null && i < notifications.size(); i++) {
                    if (notifications.get(i).getAsJsonObject().get("id").getAsString().equals(path[1])) {
                        notifications.remove(i);
                        return new BackendStub.Reply(200, null);
                    }
                }
                return new BackendStub.Reply(404, BackendStub.message(404, "No notification " + path[1]));
            }
            case "GET inside-live-users": {
                for (JsonElement element : home.getAsJsonArray("insideLiveUsers")) {
                    JsonObject liveUser = element.getAsJsonObject();
                    if (liveUser.get("id").getAsString().equals(path[1])) {
                        JsonArray followers = liveUser.getAsJsonArray("followers");
                        followers.remove(new JsonPrimitive(userId));
                        if (path[2].equals("follow")) {
                            followers.add(userId);
                        }
                        JsonObject answer = new JsonObject();
                        answer.addProperty("insideLiveUserId", path[1]);
                        answer.addProperty("following", path[2].equals("follow"));
                        answer.addProperty("followers", followers.size());
                        return new BackendStub.Reply(200, answer);
                    }
                }
                return new BackendStub.Reply(404, BackendStub.message(404, "No inside live user " + path[1]));
            }
            default:
                return null;
        }
    }

    /** The ids of the users who like (or dislike) the content, kept in the data. */
    private static JsonArray users(JsonObject home, String kind, String contentId) {
        JsonObject all = home.getAsJsonObject(kind);
        if (!all.has(contentId)) {
            all.add(contentId, new JsonArray());
        }
        return all.getAsJsonArray(contentId);
    }

    /** A copy of the content with its like count and the user's like and dislike. */
    private static JsonObject withLikes(JsonObject home, JsonObject content, String userId) {
        JsonObject answer = content.deepCopy();
        JsonElement likes = home.getAsJsonObject("likes").get(content.get("id").getAsString());
        JsonElement dislikes = home.getAsJsonObject("dislikes").get(content.get("id").getAsString());
        answer.addProperty("likes", likes == null ? 0 : likes.getAsJsonArray().size());
        answer.addProperty("likedByUser", likes != null && likes.getAsJsonArray().contains(new JsonPrimitive(userId)));
        answer.addProperty("dislikedByUser", dislikes != null && dislikes.getAsJsonArray().contains(new JsonPrimitive(userId)));
        return answer;
    }

    /** The first inside ad shown on the asked screen (and, where the ad names data types, for the asked data type); 204 when none fits. */
    private static BackendStub.Reply campaign(BackendStub.Call call, JsonObject home) {
        Map<String, String> form = call.form();
        for (JsonElement element : home.getAsJsonArray("insideAds")) {
            JsonObject ad = element.getAsJsonObject();
            if (contains(ad, "screens", form.get("screen"))
                    && (!ad.has("dataTypes") || contains(ad, "dataTypes", form.get("dataType")))) {
                return new BackendStub.Reply(200, answerAd(call, ad));
            }
        }
        return new BackendStub.Reply(204, null);
    }

    private static boolean contains(JsonObject ad, String key, String value) {
        for (JsonElement element : ad.getAsJsonArray(key)) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject insideAd(JsonObject home, String id) {
        for (JsonElement element : home.getAsJsonArray("insideAds")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The ad as the app reads it: its addresses on this server made whole. */
    private static JsonObject answerAd(BackendStub.Call call, JsonObject ad) {
        JsonObject answer = ad.deepCopy();
        for (String key : new String[]{"url", "preloadImage", "clickActionURL"}) {
            if (answer.has(key) && !answer.get(key).isJsonNull() && !answer.get(key).getAsString().startsWith("http")) {
                answer.addProperty(key, call.stub.baseUrl() + answer.get(key).getAsString());
            }
        }
        return answer;
    }

    /** The path's groups when this is the method (a regular expression) on the path pattern, else null. */
    private static Matcher match(BackendStub.Call call, String method, String pattern) {
        Matcher m = Pattern.compile(pattern).matcher(call.path);
        return call.method.matches(method) && m.matches() ? m : null;
    }

    /**
     * The inside-ad player page the app loads in a web view (the load balancer's insideAdUrl, with the ad's fields as
     * query parameters). It shows an image ad for its duration or plays a video ad (a VAST ad's first media file) to
     * its end, and reports to the app's "Android" bridge: startAd, sound, canClose, learnMore on a tap, stopAd, adError.
     */
    private static final String AD_PAGE = "<!DOCTYPE html><html><head><meta name='viewport' content='width=device-width'>"
            + "<style>html,body{margin:0;height:100%;background:#000}#ad{width:100%;height:100%;object-fit:contain}"
            + "#close{position:fixed;top:8px;right:8px;display:none;font-size:20px}</style></head><body>"
            + "<button id='close'>X</button><script>\n"
            + "var p = new URLSearchParams(location.search), app = window.Android;\n"
            + "var video = /^(local_video|vast)$/.test(p.get('type')), started = false;\n"
            + "var ad = document.createElement(video ? 'video' : 'img'), close = document.getElementById('close');\n"
            + "ad.id = 'ad';\n"
            + "function start() {\n"
            + "  if (started) return; started = true;\n"
            + "  app.startAd(); app.sound(video ? 1 : 0);\n"
            + "  setTimeout(function () { app.canClose(); close.style.display = 'block'; }, 1000 * (+p.get('showCloseButtonAfterSeconds') || 0));\n"
            + "  if (!video) setTimeout(function () { app.stopAd(); }, 1000 * (+p.get('durationInSeconds') || 5));\n"
            + "}\n"
            + "ad.onerror = function () { app.adError(); };\n"
            + "ad.onclick = function () { if (p.get('clickActionURL')) app.learnMore(p.get('clickActionURL')); };\n"
            + "close.onclick = function () { app.stopAd(); };\n"
            + "if (video) { ad.autoplay = true; ad.onplaying = start; ad.onended = function () { app.stopAd(); }; } else { ad.onload = start; }\n"
            + "document.body.appendChild(ad);\n"
            + "if (p.get('type') === 'vast') {\n"
            + "  fetch(p.get('url')).then(function (r) { return r.text(); }).then(function (xml) {\n"
            + "    ad.src = new DOMParser().parseFromString(xml, 'text/xml').querySelector('MediaFile').textContent.trim();\n"
            + "  }).catch(function () { app.adError(); });\n"
            + "} else {\n"
            + "  ad.src = p.get('url');\n"
            + "}\n"
            + "</script></body></html>";
}
