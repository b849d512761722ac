// Part of the backend stand-in (see BackendStub): the endpoints of the home screen: featured content by category, continue watching, likes and favourites, notifications, coupons and plans, follow, the ad campaign.
package backendstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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

    static Matcher match(BackendStub.Call call, String method, String pattern) {
        Matcher m = Pattern.compile(pattern).matcher(call.path);
        return call.method.equals(method) && m.matches() ? m : null;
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
