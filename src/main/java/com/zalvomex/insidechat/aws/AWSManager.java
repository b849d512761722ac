package com.zalvomex.insidechat.aws;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.services.sns.model.PublishRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.amazonaws.services.sns.model.UnsubscribeRequest;
import com.google.gson.Gson;
import com.zalvomex.insidechat.R;
import com.zalvomex.insidechat.callback.MessageCallback;
import com.zalvomex.insidechat.model.SNSMessage;

import java.util.HashSet;
import java.util.Set;

/**
 * SNS operations of the chat. The ARNs of the device's subscriptions are kept in the chat
 * preferences, so they can be listed without a network call.
 */
public class AWSManager {

    private static final String TAG = "AWSManager";
    private static final String SUBSCRIPTIONS_KEY = "subscriptions";

    /**
     * @return a copy of the stored subscription ARNs, or null when there are none
     */
    public static synchronized Set<String> getSubscriptions(Context context) {
        Set<String> subscriptions = getPreferences(context).getStringSet(SUBSCRIPTIONS_KEY, null);
        if (subscriptions == null || subscriptions.isEmpty()) {
            return null;
        }
        return new HashSet<>(subscriptions);
    }

    /**
     * Subscribes the platform endpoint to the topic. Blocks on the network: call it off the main
     * thread.
     *
     * @return the subscription ARN, or null when the call failed
     */
    public static String subscribeToSNSTopic(String topicArn, String endpointArn, Context context) {
        try {
            String subscriptionArn = AWSController.getSNSClient()
                    .subscribe(new SubscribeRequest(topicArn, "application", endpointArn))
                    .getSubscriptionArn();
            storeSubscription(context, subscriptionArn, true);
            return subscriptionArn;
        } catch (Exception e) {
            Log.d(TAG, "subscribeToSNSTopic: " + e);
            AWSController.onRequestFailed(e);
            return null;
        }
    }

    /**
     * Forgets the subscription at once and unsubscribes on a background thread.
     */
    public static void unSubscribeToSNSTopic(final String subscriptionArn, Context context) {
        storeSubscription(context, subscriptionArn, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AWSController.getSNSClient().unsubscribe(new UnsubscribeRequest(subscriptionArn));
                } catch (Exception e) {
                    Log.d(TAG, "unSubscribeToSNSTopic: " + e);
                    AWSController.onRequestFailed(e);
                }
            }
        }).start();
    }

    /**
     * Publishes the message as JSON on a background thread. The callback runs on the main thread.
     */
    public static void publishToSNSTopic(final String topicArn, final SNSMessage message, final MessageCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean published;
                try {
                    AWSController.getSNSClient().publish(new PublishRequest(topicArn, new Gson().toJson(message)));
                    published = true;
                } catch (Exception e) {
                    Log.d(TAG, "publishToSNSTopic: " + e);
                    AWSController.onRequestFailed(e);
                    published = false;
                }
                final boolean delivered = published;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (delivered) {
                            callback.delivered(message);
                        } else {
                            callback.error();
                        }
                    }
                });
            }
        }).start();
    }

    private static synchronized void storeSubscription(Context context, String subscriptionArn, boolean add) {
        if (subscriptionArn == null) {
            return;
        }
        SharedPreferences preferences = getPreferences(context);
        Set<String> subscriptions = new HashSet<>(preferences.getStringSet(SUBSCRIPTIONS_KEY, new HashSet<String>()));
        if (add ? subscriptions.add(subscriptionArn) : subscriptions.remove(subscriptionArn)) {
            preferences.edit().putStringSet(SUBSCRIPTIONS_KEY, subscriptions).apply();
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }
}
