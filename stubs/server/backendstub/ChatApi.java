// Part of the backend stand-in (see BackendStub): the endpoints of the inside chat server, AWS SNS, devices, inside live.
// The chat server (prefix chat/) issues its own tokens to the app's accounts and keeps chats and messages;
// the SNS stand-in (prefix sns/) answers the AWS Query calls the app makes in the XML the SDK reads and
// queues what is published for each platform endpoint, as FCM would receive it ({"default": message}).
// A message published to the chat's core topic is what the chat server gets: it stores it (id, date) and
// publishes it on to the topics the message names (usr_<id>, ch_<channel>).
package backendstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ChatApi implements BackendStub.Area {
    private static final int PAGE = 20;
    private static final Pattern CREDENTIAL = Pattern.compile("Credential=([^/,\\s]+)/");

    @Override
    public BackendStub.Reply serve(BackendStub.Call call) {
        JsonObject chat = call.stub.data().getAsJsonObject("chat");
        synchronized (chat) {
            if (call.path.startsWith("chat/")) {
                return chatServer(call, chat, call.path.substring("chat/".length()));
            }
            if (call.path.matches("sns/?")) {
                return sns(call, chat);
            }
            if (call.is("GET", "web/services/public/category/type/inside-live/reseller/.+")) {
                String reseller = call.path.substring(call.path.lastIndexOf('/') + 1);
                boolean ours = reseller.equals(call.stub.data().getAsJsonObject("reseller").get("id").getAsString());
                return new BackendStub.Reply(200, ours ? chat.get("insideLiveCategories") : new JsonArray());
            }
            return userCall(call, chat);
        }
    }

    /** The app server's calls of this area: device token, AWS key, follow status, inside-live contents. */
    private BackendStub.Reply userCall(BackendStub.Call call, JsonObject chat) {
        boolean ours = call.is("POST", "web/services/devices/[^/]+") || call.is("POST", "web/services/user/sts")
                || call.is("GET", "web/services/user/follow-status/[^/]+")
                || call.is("GET", "web/services/user/featured-content/category/.+") && insideLiveCategory(chat, last(call.path)) != null;
        if (!ours) {
            return null;
        }
        JsonObject account = call.account();
        if (account == null) {
            return new BackendStub.Reply(401, BackendStub.message(401, "Unauthorized"));
        }
        String userId = account.getAsJsonObject("user").get("id").getAsString();
        if (call.path.startsWith("web/services/devices/")) {
            Map<String, String> form = call.form();
            for (JsonElement element : account.getAsJsonArray("devices")) {
                JsonObject device = element.getAsJsonObject();
                if (device.get("id").getAsString().equals(last(call.path))) {
                    device.addProperty("regId", form.get("newRegId"));
                    return new BackendStub.Reply(200, device);
                }
            }
            return new BackendStub.Reply(404, BackendStub.message(404, "No such device"));
        }
        if (call.path.endsWith("/sts")) {
            String signature = call.form().get("signature");
            for (JsonElement element : account.getAsJsonArray("devices")) {
                JsonElement deviceSignature = element.getAsJsonObject().get("signature");
                if (deviceSignature != null && deviceSignature.getAsString().equals(signature)) {
                    JsonObject key = new JsonObject();
                    key.addProperty("accessKeyId", "AKID" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase());
                    key.addProperty("secretAccessKey", UUID.randomUUID().toString());
                    key.addProperty("sessionToken", UUID.randomUUID().toString());
                    array(chat, "awsKeys").add(key.get("accessKeyId"));
                    return new BackendStub.Reply(200, key);
                }
            }
            return new BackendStub.Reply(403, BackendStub.message(403, "Unknown device signature"));
        }
        if (call.path.contains("/follow-status/")) {
            JsonObject status = new JsonObject();
            JsonObject liveUser = byId(call.stub.data().getAsJsonObject("home").getAsJsonArray("insideLiveUsers"), last(call.path));
            status.addProperty("isFollowing", liveUser != null && liveUser.getAsJsonArray("followers").contains(new JsonParser().parse('"' + userId + '"')));
            return new BackendStub.Reply(liveUser == null ? 404 : 200, status);
        }
        return new BackendStub.Reply(200, insideLiveCategory(chat, last(call.path)).get("content"));
    }

    private BackendStub.Reply chatServer(BackendStub.Call call, JsonObject chat, String path) {
        if (call.is("POST", "chat/token")) {
            return token(call, chat);
        }
        if (path.equals("v1/users/active")) {
            // The app's own token: the people online are those whose devices listen on their own topic
            // (or, with a channel id, on the channel's topic).
            if (call.account() == null) {
                return new BackendStub.Reply(401, BackendStub.message(401, "Unauthorized"));
            }
            String channelId = call.query.get("channelId");
            JsonArray active = new JsonArray();
            for (JsonElement element : chat.getAsJsonArray("subscriptions")) {
                String topic = element.getAsJsonObject().get("topic").getAsString();
                String name = topic.substring(topic.lastIndexOf(':') + 1);
                String id = channelId == null ? (name.startsWith("usr_") ? name.substring(4) : null)
                        : name.equals("ch_" + channelId) ? endpointUser(chat, element.getAsJsonObject().get("endpoint").getAsString()) : null;
                JsonObject person = id == null ? null : person(chat, id);
                if (person != null && !active.contains(person)) {
                    active.add(person);
                }
            }
            return new BackendStub.Reply(200, active);
        }
        if (!object(chat, "tokens").has(bearer(call))) {
            return new BackendStub.Reply(401, BackendStub.message(401, "Unauthorized"));
        }
        if (call.is("GET", "chat/v1/topics")) {
            String name = call.query.get("name");
            if (name == null || name.isEmpty()) {
                return new BackendStub.Reply(400, BackendStub.message(400, "name is required"));
            }
            JsonObject arn = new JsonObject();
            arn.addProperty("arn", topic(chat, name));
            return new BackendStub.Reply(200, arn);
        }
        if (call.is("GET", "chat/v1/chats")) {
            JsonArray chats = new JsonArray();
            for (JsonElement element : chat.getAsJsonArray("chats")) {
                if (userIds(element.getAsJsonObject()).contains(call.query.get("userId"))) {
                    chats.add(element);
                }
            }
            return new BackendStub.Reply(200, chats);
        }
        if (call.is("POST", "chat/v1/chats")) {
            JsonArray users = call.json().getAsJsonObject().getAsJsonArray("users");
            List<String> ids = new ArrayList<>();
            for (JsonElement u : users) {
                ids.add(u.getAsJsonObject().get("id").getAsString());
            }
            for (JsonElement element : chat.getAsJsonArray("chats")) {
                List<String> existing = userIds(element.getAsJsonObject());
                if (existing.containsAll(ids) && ids.containsAll(existing)) {
                    return new BackendStub.Reply(200, element);
                }
            }
            JsonObject created = new JsonObject();
            created.addProperty("id", "chat-" + UUID.randomUUID());
            created.add("users", users);
            chat.getAsJsonArray("chats").add(created);
            return new BackendStub.Reply(200, created);
        }
        if (call.is("GET", "chat/v1/messages")) {
            // Newest first, one page; with startFromId/startFromDate the page before that message.
            String key = call.query.containsKey("chatId") ? "chatId" : "channelId";
            String startDate = call.query.get("startFromDate");
            long before = startDate == null || startDate.isEmpty() ? Long.MAX_VALUE : Long.parseLong(startDate);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement element : chat.getAsJsonArray("messages")) {
                JsonObject message = element.getAsJsonObject();
                if (message.has(key) && message.get(key).getAsString().equals(call.query.get(key))
                        && message.get("date").getAsLong() < before && !message.get("id").getAsString().equals(call.query.get("startFromId"))) {
                    found.add(message);
                }
            }
            found.sort((a, b) -> Long.compare(b.get("date").getAsLong(), a.get("date").getAsLong()));
            JsonArray page = new JsonArray();
            for (JsonObject message : found.subList(0, Math.min(PAGE, found.size()))) {
                page.add(message);
            }
            return new BackendStub.Reply(200, page);
        }
        return new BackendStub.Reply(404, null);
    }

    /** OAuth2 of the chat server: the app's accounts, password and refresh grants, with the reseller's id. */
    private BackendStub.Reply token(BackendStub.Call call, JsonObject chat) {
        Map<String, String> form = call.form();
        if (call.authorization == null || !call.authorization.startsWith("Basic ")) {
            return new BackendStub.Reply(401, BackendStub.message(401, "Client authentication required"));
        }
        if (!call.stub.data().getAsJsonObject("reseller").get("id").getAsString().equals(form.get("reseller_id"))) {
            return new BackendStub.Reply(400, BackendStub.message(400, "Unknown reseller"));
        }
        String username;
        if ("password".equals(form.get("grant_type"))) {
            JsonObject account = call.stub.account(form.get("username"));
            if (account == null || !account.get("password").getAsString().equals(form.get("password"))
                    && !AccountApi.takesOneTimePassword(account, form.get("password"))) {
                return new BackendStub.Reply(400, BackendStub.message(400, "Bad credentials"));
            }
            username = form.get("username");
        } else if ("refresh_token".equals(form.get("grant_type")) && object(chat, "refreshTokens").has(String.valueOf(form.get("refresh_token")))) {
            username = object(chat, "refreshTokens").remove(form.get("refresh_token")).getAsString();
        } else {
            return new BackendStub.Reply(400, BackendStub.message(400, "invalid_grant"));
        }
        JsonObject token = new JsonObject();
        token.addProperty("access_token", UUID.randomUUID().toString());
        token.addProperty("refresh_token", UUID.randomUUID().toString());
        token.addProperty("token_type", "bearer");
        object(chat, "tokens").addProperty(token.get("access_token").getAsString(), username);
        object(chat, "refreshTokens").addProperty(token.get("refresh_token").getAsString(), username);
        return new BackendStub.Reply(200, token);
    }

    /** AWS SNS, Query API: form-encoded Action=..., answers in the SNS XML shape. */
    private BackendStub.Reply sns(BackendStub.Call call, JsonObject chat) {
        Map<String, String> form = call.form();
        String action = String.valueOf(form.get("Action"));
        // Only the access key id in the Credential part of the Authorization header is checked,
        // against the keys issued by user/sts; unlike SNS, the request's signature, date and
        // region are never verified.
        Matcher credential = CREDENTIAL.matcher(String.valueOf(call.authorization));
        if (!credential.find() || !array(chat, "awsKeys").contains(new JsonParser().parse('"' + credential.group(1) + '"'))) {
            return snsError(403, "InvalidClientTokenId", "The security token included in the request is invalid.");
        }
        String prefix = chat.get("snsArnPrefix").getAsString();
        switch (action) {
            case "CreatePlatformEndpoint": {
                String app = form.get("PlatformApplicationArn");
                if (app == null || !app.startsWith(prefix + "app/") || form.get("Token") == null) {
                    return snsError(400, "InvalidParameter", "Invalid parameter: PlatformApplicationArn or Token");
                }
                // An endpoint with the same device token is handed back whatever its platform
                // application or CustomUserData, whereas SNS reuses an endpoint only when the
                // attributes match and otherwise answers InvalidParameter.
                JsonObject endpoint = find(chat.getAsJsonArray("endpoints"), "token", form.get("Token"));
                if (endpoint == null) {
                    endpoint = new JsonObject();
                    endpoint.addProperty("arn", prefix + "endpoint/" + app.substring((prefix + "app/").length()) + "/" + UUID.randomUUID());
                    endpoint.addProperty("token", form.get("Token"));
                    endpoint.addProperty("customUserData", form.get("CustomUserData"));
                    endpoint.add("queue", new JsonArray());
                    chat.getAsJsonArray("endpoints").add(endpoint);
                }
                return snsResult(action, "<EndpointArn>" + endpoint.get("arn").getAsString() + "</EndpointArn>");
            }
            case "Subscribe": {
                // The Protocol parameter, which SNS requires, is not read here; the Endpoint must
                // instead be a platform endpoint made by CreatePlatformEndpoint.
                String topic = form.get("TopicArn");
                // Topics exist here only once the chat server's topic lookup has made them. This
                // stub serves no CreateTopic action, which SNS offers, so that call falls to
                // InvalidAction.
                if (find(chat.getAsJsonArray("topics"), "arn", topic) == null) {
                    return snsError(404, "NotFound", "Topic does not exist");
                }
                if (find(chat.getAsJsonArray("endpoints"), "arn", form.get("Endpoint")) == null) {
                    return snsError(400, "InvalidParameter", "Invalid parameter: Endpoint");
                }
                JsonObject subscription = null;
                for (JsonElement element : chat.getAsJsonArray("subscriptions")) {
                    JsonObject s = element.getAsJsonObject();
                    if (s.get("topic").getAsString().equals(topic) && s.get("endpoint").getAsString().equals(form.get("Endpoint"))) {
                        subscription = s;
                    }
                }
                if (subscription == null) {
                    subscription = new JsonObject();
                    subscription.addProperty("arn", topic + ":" + UUID.randomUUID());
                    subscription.addProperty("topic", topic);
                    subscription.addProperty("endpoint", form.get("Endpoint"));
                    chat.getAsJsonArray("subscriptions").add(subscription);
                }
                return snsResult(action, "<SubscriptionArn>" + subscription.get("arn").getAsString() + "</SubscriptionArn>");
            }
            case "Unsubscribe": {
                JsonObject subscription = find(chat.getAsJsonArray("subscriptions"), "arn", form.get("SubscriptionArn"));
                if (subscription == null) {
                    return snsError(404, "NotFound", "Subscription does not exist");
                }
                chat.getAsJsonArray("subscriptions").remove(subscription);
                return snsResult(action, "");
            }
            case "DeleteEndpoint": {
                JsonObject endpoint = find(chat.getAsJsonArray("endpoints"), "arn", form.get("EndpointArn"));
                if (endpoint != null) {
                    // Deleting an endpoint here also drops every subscription that names it,
                    // whereas SNS leaves those subscriptions to be unsubscribed separately.
                    chat.getAsJsonArray("endpoints").remove(endpoint);
                    JsonArray kept = new JsonArray();
                    for (JsonElement s : chat.getAsJsonArray("subscriptions")) {
                        if (!s.getAsJsonObject().get("endpoint").getAsString().equals(form.get("EndpointArn"))) {
                            kept.add(s);
                        }
                    }
                    chat.add("subscriptions", kept);
                }
                return snsResult(action, "");
            }
            case "Publish": {
                String topic = form.get("TopicArn");
                // Only TopicArn is read, so a Publish by TargetArn or PhoneNumber, which SNS
                // accepts, gets NotFound here. A missing Message also gets NotFound, where SNS
                // reports a parameter error.
                if (find(chat.getAsJsonArray("topics"), "arn", topic) == null || form.get("Message") == null) {
                    return snsError(404, "NotFound", "Topic does not exist");
                }
                String messageId = UUID.randomUUID().toString();
                if (topic.equals(prefix + chat.get("coreTopic").getAsString())) {
                    receiveOnChatServer(chat, form.get("Message"), messageId);
                } else {
                    deliver(chat, topic, form.get("Message"));
                }
                return snsResult(action, "<MessageId>" + messageId + "</MessageId>");
            }
            default:
                return snsError(400, "InvalidAction", "The action " + action + " is not valid for this web service.");
        }
    }

    /** The chat server's part of a published message: store it, then pass it on to the topics it names. */
    private void receiveOnChatServer(JsonObject chat, String text, String messageId) {
        JsonObject message = new JsonParser().parse(text).getAsJsonObject();
        message.addProperty("id", messageId);
        chat.getAsJsonArray("messages").add(message);
        if (message.has("otherTopics")) {
            for (JsonElement name : message.getAsJsonArray("otherTopics")) {
                deliver(chat, topic(chat, name.getAsString()), message.toString());
            }
        }
    }

    /** Queues the message on each endpoint subscribed to the topic, as FCM receives it from SNS. */
    private void deliver(JsonObject chat, String topic, String message) {
        for (JsonElement element : chat.getAsJsonArray("subscriptions")) {
            if (element.getAsJsonObject().get("topic").getAsString().equals(topic)) {
                JsonObject endpoint = find(chat.getAsJsonArray("endpoints"), "arn", element.getAsJsonObject().get("endpoint").getAsString());
                JsonObject data = new JsonObject();
                // MessageStructure is never read: the whole text is queued under default, whereas
                // SNS, given MessageStructure json, would send each endpoint its platform's own
                // entry.
                data.addProperty("default", message);
                endpoint.getAsJsonArray("queue").add(data);
            }
        }
    }

    /** The ARN of the named topic; the chat server creates a topic on first use. */
    private static String topic(JsonObject chat, String name) {
        String arn = chat.get("snsArnPrefix").getAsString() + name;
        if (find(chat.getAsJsonArray("topics"), "arn", arn) == null) {
            JsonObject topic = new JsonObject();
            topic.addProperty("arn", arn);
            chat.getAsJsonArray("topics").add(topic);
        }
        return arn;
    }

    private static String endpointUser(JsonObject chat, String endpointArn) {
        for (JsonElement element : chat.getAsJsonArray("subscriptions")) {
            String topic = element.getAsJsonObject().get("topic").getAsString();
            String name = topic.substring(topic.lastIndexOf(':') + 1);
            if (element.getAsJsonObject().get("endpoint").getAsString().equals(endpointArn) && name.startsWith("usr_")) {
                return name.substring(4);
            }
        }
        return null;
    }

    /** A chat user by id, from the chat server's people or the users of its chats. */
    private static JsonObject person(JsonObject chat, String id) {
        JsonObject person = byId(chat.getAsJsonArray("people"), id);
        for (JsonElement element : chat.getAsJsonArray("chats")) {
            if (person == null) {
                person = byId(element.getAsJsonObject().getAsJsonArray("users"), id);
            }
        }
        return person;
    }

    private static JsonObject insideLiveCategory(JsonObject chat, String id) {
        return byId(chat.getAsJsonArray("insideLiveCategories"), id);
    }

    private static List<String> userIds(JsonObject chat) {
        List<String> ids = new ArrayList<>();
        for (JsonElement user : chat.getAsJsonArray("users")) {
            ids.add(user.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    private static JsonObject byId(JsonArray array, String id) {
        return find(array, "id", id);
    }

    private static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement element : array) {
            JsonElement v = element.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A runtime list of the section, made on first use. */
    private static JsonArray array(JsonObject chat, String name) {
        if (!chat.has(name)) {
            chat.add(name, new JsonArray());
        }
        return chat.getAsJsonArray(name);
    }

    /** A runtime map of the section (issued tokens), made on first use. */
    private static JsonObject object(JsonObject chat, String name) {
        if (!chat.has(name)) {
            chat.add(name, new JsonObject());
        }
        return chat.getAsJsonObject(name);
    }

    private static String bearer(BackendStub.Call call) {
        return call.authorization == null ? "" : call.authorization.replaceFirst("(?i)^bearer\\s+", "").trim();
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static BackendStub.Reply snsResult(String action, String fields) {
        return BackendStub.Reply.text(200, "text/xml", "<" + action + "Response xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\"><"
                + action + "Result>" + fields + "</" + action + "Result><ResponseMetadata><RequestId>" + UUID.randomUUID()
                + "</RequestId></ResponseMetadata></" + action + "Response>");
    }

    private static BackendStub.Reply snsError(int status, String code, String message) {
        return BackendStub.Reply.text(status, "text/xml", "<ErrorResponse xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\"><Error><Type>Sender</Type><Code>"
                + code + "</Code><Message>" + message + "</Message></Error><RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>");
    }
}
