/*
 * Handles Firebase push messages and token refreshes. A data payload without a "default" key is
 * routed by its "code" value, which can show a notification, update the launcher badge, refresh
 * user data through RetrofitTasks, log out, or send an app broadcast. A payload with a "default"
 * key holds a JSON chat message that is handled on the main thread. Notifications are built in
 * sendNotification, which picks the target activity from a Type and posts the result on the main
 * looper. onNewToken reports a new token to the server and then stores it.
 */
package com.garrilin.streannott.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.zalvomex.insidechat.Storage;
import com.zalvomex.insidechat.model.SNSMessage;
import com.zalvomex.insidechat.model.User;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.SplashscreenActivity;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.inside_game.view.InsideGameMainActivity;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class GarrilinFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Each value makes sendNotification pick a target activity and extras. Codes map as follows:
     * "0" to NOTIFICATION, "11" to DEEP_LINK, "12" to AD, "16" to INTERNAL_URL, "17" to
     * EXTERNAL_URL, "18" to INSIDE_GAME and "13" to INSIDE_LIVE.
     */
    private enum Type {
        DEEP_LINK,
        AD,
        NOTIFICATION,
        INTERNAL_URL,
        EXTERNAL_URL,
        INSIDE_GAME,
        INSIDE_LIVE
    }

    /**
     * Set on every sendNotification call and read by the runnable that call posts.
     */
    private Handler handler;

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Logger.log("FCM From:getData 5806a36b2cdc30eb9619f678 " + remoteMessage.getData());
        Logger.log("FCM From:getData " + remoteMessage.getData().toString());
        Logger.log("FCM From:getNotification " + remoteMessage.getNotification());
        // A "default" key marks a chat message payload, which goes to the else branch; all other
        // payloads are dispatched by code.
        if (remoteMessage.getData() == null || !remoteMessage.getData().containsKey("default")) {
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("message");
            String code = remoteMessage.getData().get("code");
            String unreadCount = remoteMessage.getData().get("unread_count");
            String url = remoteMessage.getData().get("url");
            String insideLiveUserId = remoteMessage.getData().get("insideLiveUserId");
            String resellerId = remoteMessage.getData().get("resellerId");
            // With no "code" key nothing is done. Codes not listed below also fall through the
            // switch and do nothing, since there is no default case.
            if (code != null) {
                switch (code) {
                    case "0":
                        sendNotification(title, message);
                        if (unreadCount != null) {
                            try {
                                // Integer.valueOf throws on non-numeric text. For example, an
                                // unread_count of "abc" is caught and ignored, and the badge stays
                                // as it was. The same guard is repeated in each case below.
                                Helper.setBadge(this, Integer.valueOf(unreadCount));
                            } catch (Exception ignored) {
                            }
                        }
                        break;
                    // Unlike "0", this case only sets the badge and shows nothing in the tray.
                    case "6":
                        // Badge update only, no notification shown
                        if (unreadCount != null) {
                            try {
                                Helper.setBadge(this, Integer.valueOf(unreadCount));
                            } catch (Exception ignored) {
                            }
                        }
                        break;
                    case "2":
                        RetrofitTasks.getOnlyUser(this, true);
                        break;
                    case "3":
                        RetrofitTasks.getOnlyUserServices(this);
                        break;
                    case "4":
                        RetrofitTasks.getOnlyReseller(this);
                        break;
                    // Clears the stored login, then restarts at the splash screen with CLEAR_TASK,
                    // so the existing back stack is dropped.
                    case "5":
                        SharedPreferencesHelper.logOut();
                        Intent intent = new Intent(this, SplashscreenActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        break;
                    case "7":
                        // The "title" field carries the ad id here, not a heading.
                        Intent intent2 = new Intent("insideAdBroadcastReceiver");
                        intent2.putExtra("insideAdsId", title);
                        sendBroadcast(intent2);
                        break;
                    // Also logs out, but starts the splash screen without CLEAR_TASK and passes an
                    // "exit" flag for that activity to read.
                    case "9":
                        SharedPreferencesHelper.logOut();
                        Intent intent3 = new Intent(getApplicationContext(), SplashscreenActivity.class);
                        intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent3.putExtra("exit", true);
                        startActivity(intent3);
                        break;
                    case "11":
                        // The notification and the badge update happen only when url is a valid
                        // URL. An invalid or missing url drops the message silently. Cases "12",
                        // "16" and "17" follow the same rule.
                        if (URLUtil.isValidUrl(url)) {
                            sendNotification(title, message, url, Type.DEEP_LINK);
                            if (unreadCount != null) {
                                try {
                                    Helper.setBadge(this, Integer.valueOf(unreadCount));
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        break;
                    case "12":
                        if (URLUtil.isValidUrl(url)) {
                            sendNotification(title, message, url, Type.AD);
                            if (unreadCount != null) {
                                try {
                                    Helper.setBadge(this, Integer.valueOf(unreadCount));
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        break;
                    case "16":
                        if (URLUtil.isValidUrl(url)) {
                            sendNotification(title, message, url, Type.INTERNAL_URL);
                            if (unreadCount != null) {
                                try {
                                    Helper.setBadge(this, Integer.valueOf(unreadCount));
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        break;
                    case "17":
                        if (URLUtil.isValidUrl(url)) {
                            sendNotification(title, message, url, Type.EXTERNAL_URL);
                            if (unreadCount != null) {
                                try {
                                    Helper.setBadge(this, Integer.valueOf(unreadCount));
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        break;
                    case "10":
                        // The broadcast action comes from the string resource
                        // stop_player_receiver, so receivers must register for that same resource
                        // value.
                        Intent stopIntent = new Intent();
                        stopIntent.setAction(getApplicationContext().getString(R.string.stop_player_receiver));
                        getApplicationContext().sendBroadcast(stopIntent);
                        break;
                    case "18":
                        // A null link means no data URI is attached, and the notification opens
                        // InsideGameMainActivity directly.
                        sendNotification(title, message, null, Type.INSIDE_GAME);
                        break;
                    case "13":
                        // All three fields are required, and resellerId must equal the fixed id
                        // below. Otherwise the message is ignored.
                        if (url != null && insideLiveUserId != null && resellerId != null) {
                            if (resellerId.equals("5806a36b2cdc30eb9619f678")) {
                                url = url + "&insideLiveUserId=" + insideLiveUserId;
                                sendNotification(title, message, url, Type.INSIDE_LIVE);
                                if (unreadCount != null) {
                                    try {
                                        Helper.setBadge(this, Integer.valueOf(unreadCount));
                                    } catch (Exception ignored) {
                                    }
                                }
                                Intent insideLiveIntent = new Intent("insideLiveBroadcastReceiver");
                                insideLiveIntent.putExtra("insideLiveMessage", title);
                                insideLiveIntent.putExtra("insideLiveId", insideLiveUserId);
                                insideLiveIntent.putExtra("broadcastInsideLiveUrl", url);
                                sendBroadcast(insideLiveIntent);
                            }
                        }
                        break;
                    // Same checks and broadcast as "13", but no notification and no badge change.
                    case "14":
                        if (url != null && insideLiveUserId != null && resellerId != null) {
                            if (resellerId.equals("5806a36b2cdc30eb9619f678")) {
                                url = url + "&insideLiveUserId=" + insideLiveUserId;
                                Intent broadcastInsideLiveIntent = new Intent("insideLiveBroadcastReceiver");
                                broadcastInsideLiveIntent.putExtra("insideLiveMessage", title);
                                broadcastInsideLiveIntent.putExtra("insideLiveId", insideLiveUserId);
                                broadcastInsideLiveIntent.putExtra("broadcastInsideLiveUrl", url);
                                sendBroadcast(broadcastInsideLiveIntent);
                            }
                        }
                        break;
                    case "15":
                        // Signals receivers to stop the live view. insideLiveUserId is not checked
                        // here and may be null.
                        Intent insideLiveOffIntent = new Intent("insideLiveBroadcastReceiver");
                        insideLiveOffIntent.putExtra("broadcastInsideLiveStop", true);
                        insideLiveOffIntent.putExtra("insideLiveId", insideLiveUserId);
                        sendBroadcast(insideLiveOffIntent);
                        break;
                }
            }
        } else {
            // This local Handler hides the field of the same name. The work runs on the main
            // thread, so the attached-view check and storage happen there.
            Handler handler = new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("msg", remoteMessage.getData().get("default"));
                    // If the chat view is attached, the raw JSON is broadcast for it to handle.
                    // Otherwise the message is parsed and stored as unread.
                    if (AppController.isInsideChatViewAttached()) {
                        intent.setAction(getString(R.string.notification_received));
                        sendBroadcast(intent);
                    } else {
                        SNSMessage snsMessage = new Gson().fromJson(remoteMessage.getData().get("default"), SNSMessage.class);
                        // Channel comments are not recorded: only private messages are unread.
                        if (TextUtils.isEmpty(snsMessage.getChannelId())) {
                            User user = new User(snsMessage);
                            Storage.setUserUnreadMessages(getApplicationContext(), user);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.log("FCM Refreshed token: " + token);
        if (SharedPreferencesHelper.getUser() != null) {
            // The old token is read from preferences before setFCMToken overwrites it. Swapping
            // these two steps would send the new token as the old one. The server is told only
            // when a user is stored, but the token is saved either way.
            RetrofitTasks.sendUpdateUserDevice(this, SharedPreferencesHelper.getFCMToken(), token);
        }
        SharedPreferencesHelper.setFCMToken(token);
    }

    /**
     * Plain notification with no link, used by code "0". It always opens the splash screen.
     */
    private void sendNotification(String messageTitle, String messageBody) {
        sendNotification(messageTitle, messageBody, null, Type.NOTIFICATION);
    }

    private void sendNotification(String messageTitle, String messageBody, String link, Type type) {
        Intent intent;
        // AD and INTERNAL_URL open WebViewActivity with the link. DEEP_LINK, EXTERNAL_URL and
        // INSIDE_LIVE go through the splash screen with analytics or external-URL extras.
        // INSIDE_GAME opens its own activity.
        switch (type) {
            case AD:
                intent = WebViewActivity.createIntent(this, link);
                break;
            case DEEP_LINK:
                intent = new Intent(this, SplashscreenActivity.class);
                intent.putExtra("analytics", 2);
                break;
            case NOTIFICATION:
                intent = new Intent(this, SplashscreenActivity.class);
                break;
            case INTERNAL_URL:
                intent = WebViewActivity.createIntent(this, link);
                intent.putExtra("analytics", 0);
                break;
            case EXTERNAL_URL:
                intent = new Intent(this, SplashscreenActivity.class);
                intent.putExtra("analytics", 1);
                intent.putExtra("openExternalUrl", true);
                break;
            case INSIDE_GAME:
                intent = new Intent(this, InsideGameMainActivity.class);
                break;
            case INSIDE_LIVE:
                intent = new Intent(this, SplashscreenActivity.class);
                break;
            default:
                intent = new Intent(this, SplashscreenActivity.class);
                break;
        }
        // For the splash screen targets, the link reaches the activity only as this data URI. An
        // empty or null link leaves the intent without data.
        if (!TextUtils.isEmpty(link)) {
            intent.setData(Uri.parse(link));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ONE_SHOT lets the PendingIntent fire only once. After the notification is tapped,
        // the intent cannot be reused.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Runs before the builder, which targets the channel id "default".
        Helper.initChannels(this);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "default")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                        .setContentIntent(pendingIntent);

        // getSystemService can return null, which is why the posted runnable checks it before
        // notifying.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting to the main looper moves the notify call off the messaging service's background
        // thread.
        handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (notificationManager != null) {
                    // The notification id is always 0, so each new notification replaces the one
                    // already shown instead of stacking.
                    notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
                }
                // Removes any still-queued copies of this runnable from the handler the field
                // points to at the time it runs.
                handler.removeCallbacks(this);
            }
        });
    }
}
