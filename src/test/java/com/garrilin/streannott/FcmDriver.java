package com.garrilin.streannott;

import com.garrilin.streannott.fcm.GarrilinFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import backendstub.BackendStub;

/** Plays FCM: hands what the SNS stand-in queued for a device token to the app's messaging service. */
public final class FcmDriver {
    private FcmDriver() {
    }

    /** Delivers the queued messages of the endpoint with this token; returns how many. */
    public static int deliver(BackendStub backend, String fcmToken) {
        JsonArray queue = null;
        JsonObject chat = backend.data().getAsJsonObject("chat");
        synchronized (chat) {
            for (JsonElement endpoint : chat.getAsJsonArray("endpoints")) {
                if (fcmToken.equals(endpoint.getAsJsonObject().get("token").getAsString())) {
                    queue = endpoint.getAsJsonObject().getAsJsonArray("queue").deepCopy();
                    endpoint.getAsJsonObject().add("queue", new JsonArray());
                }
            }
        }
        if (queue == null) {
            return 0;
        }
        for (JsonElement item : queue) {
            push(item.getAsJsonObject());
        }
        return queue.size();
    }

    /** One data message, as FCM hands it to the app. */
    public static void push(JsonObject data) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            map.put(entry.getKey(), entry.getValue().getAsString());
        }
        GarrilinFirebaseMessagingService service = Robolectric.setupService(GarrilinFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("streannott@fcm.googleapis.com").setData(map).build());
    }
}
