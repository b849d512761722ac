/*
 * Drives one whole chat session inside the live player under Robolectric, against a BackendStub
 * that is started fresh for each test and stopped after it. The test gives the app a push token,
 * signs in, opens the news channel's player, accepts the terms dialog, and then checks channel
 * comments and a one-to-one chat in both directions. Outgoing text is checked in the stub's
 * per-token push queues. Incoming text is published to the chat topic through the SNS client and
 * handed to the app as a push. Every wait goes through until, so each check waits for asynchronous
 * work instead of a fixed delay. The steps depend on the chat view that earlier steps opened, so
 * they must run in the order shown.
 */
package com.garrilin.streannott.activity;

import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.AppDriver;
import com.garrilin.streannott.FcmDriver;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.fcm.GarrilinFirebaseMessagingService;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.amazonaws.services.sns.model.PublishRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zalvomex.insidechat.Storage;
import com.zalvomex.insidechat.aws.AWSController;
import com.zalvomex.insidechat.model.SNSMessage;
import com.zalvomex.insidechat.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import backendstub.BackendStub;

/** The inside chat job: terms, partners, a one-to-one chat through the SNS stand-in and push, channel comments. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    /**
     * Created in startBackend and stopped in stopBackend, so its data, including the chat
     * endpoints and their queues, starts anew for each test.
     */
    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppDriver.startBackend();
        // the device's own id, which every Android device has
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e2f3b4c6d7e80");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** What the other side's app publishes to the chat's core topic. */
    private void publishFromAna(String text) {
        // Built as the partner's client would build it: sent from u-ana in chat-ana, addressed
        // only to u-demo, listing both users' topics, and stamped with the current time.
        SNSMessage message = new SNSMessage();
        message.setMessage(text);
        message.setFromId("u-ana");
        message.setFromName("Ana Partner");
        message.setChatId("chat-ana");
        message.setTo(Collections.singletonList("u-demo"));
        message.setOtherTopics(Arrays.asList("usr_u-demo", "usr_u-ana"));
        message.setDate(System.currentTimeMillis());
        // Serialised with Gson and published through the chat library's SNS client to the core
        // topic. The test then expects a push for fcm-demo to be waiting, which FcmDriver.deliver
        // hands to the app.
        AWSController.getSNSClient().publish(new PublishRequest("arn:aws:sns:us-east-1:000000000000:inside-chat-core-topic", new Gson().toJson(message)));
    }

    /**
     * Returns, as JSON text, the push queue of the chat endpoint registered with that token, so a
     * caller can look for a message body with contains. The stub's data is read again on each
     * call, so polling sees pushes as they arrive.
     */
    private String queued(String fcmToken) {
        for (JsonElement endpoint : backend.data().getAsJsonObject("chat").getAsJsonArray("endpoints")) {
            if (endpoint.getAsJsonObject().get("token").getAsString().equals(fcmToken)) {
                return endpoint.getAsJsonObject().get("queue").toString();
            }
        }
        // If no endpoint has that token yet, the result is an empty string; contains then fails
        // and until keeps waiting.
        return "";
    }

    /** Lets the app run until the condition holds, for up to 15 s. */
    private static boolean until(BooleanSupplier condition) {
        // The deadline uses wall-clock time, so the app gets 15 s of real time however many settle
        // steps that takes.
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before settling, so one that already holds returns at once
        // without advancing the app.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppDriver.settle(50);
        }
        // Checked once more after the deadline, so a condition that became true on the last step
        // still passes. The caller asserts on the result.
        return condition.getAsBoolean();
    }

    /** Taps the partner of that name in the chat's strip of partners. */
    private static void tapPartner(View chat, String name) {
        // Only the rows currently laid out as children are searched, so the partner must be among
        // the rows the recycler has bound.
        RecyclerView partners = chat.findViewById(com.zalvomex.insidechat.R.id.users_recycler);
        for (int i = 0; i < partners.getChildCount(); i++) {
            if (AppDriver.shows(partners.getChildAt(i), name)) {
                partners.getChildAt(i).performClick();
                return;
            }
        }
        // Fails the test at this point, so a missing partner is reported here rather than as a
        // later wait timing out.
        throw new AssertionError("no partner " + name);
    }

    @Test
    public void acceptedTermsOpenTheChatWhereCommentsAndMessagesGoBothWays() {
        // Gives the app the fcm-demo token before sign-in. Pushes queued for that token are later
        // delivered with FcmDriver.deliver.
        Robolectric.setupService(GarrilinFirebaseMessagingService.class).onNewToken("fcm-demo");
        AppDriver.signInToHome();
        // The channel is read from the app's stored channels by id, so sign-in must already have
        // stored ch-news.
        ActivityController<LivePlayerWithAdsActivity> player = Robolectric.buildActivity(LivePlayerWithAdsActivity.class,
                LivePlayerWithAdsActivity.getIntent(RuntimeEnvironment.getApplication(), new Channel(SharedPreferencesHelper.getChannelById("ch-news")))).setup();
        AppDriver.settle(2000); // the stream starts before the viewer asks for the chat
        player.get().findViewById(R.id.part_controller_chat).performClick();
        // With the terms not yet accepted, tapping the chat button shows the terms dialog. Its
        // positive button accepts them.
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The partner's name showing in the chat wrapper is the sign that the chat view was
        // attached and has loaded its partners.
        assertTrue("no chat partners", until(() -> AppDriver.shows(player.get().findViewById(R.id.inside_chat_wrapper), "Ana Partner")));
        assertTrue(SharedPreferencesHelper.isInsideChatTermsOfUseAccepted());
        // Looked up once the chat is showing. Every later lambda reads this same view.
        View chat = player.get().findViewById(R.id.inside_chat_wrapper);

        // the channel's comments
        assertTrue(until(() -> AppDriver.shows(chat, "Big story tonight")));
        ((EditText) chat.findViewById(com.zalvomex.insidechat.R.id.comments_et)).setText("What a night");
        // The comment is checked on the receiving side: it must reach the queue of fcm-ben,
        // another viewer's token, not only show up locally.
        chat.findViewById(com.zalvomex.insidechat.R.id.comments_send).performClick();
        assertTrue("the comment did not reach the channel's viewers", until(() -> queued("fcm-ben").contains("What a night")));

        // a one-to-one chat: its history, a message out, one in
        tapPartner(chat, "Ana Partner");
        // Opening the partner loads the conversation's history, which holds this earlier question.
        assertTrue(until(() -> AppDriver.shows(chat, "Are you watching the news?")));
        ((EditText) chat.findViewById(com.zalvomex.insidechat.R.id.chat_et)).setText("Yes, just tuned in");
        // chat_more is the control that sends the text in the one-to-one field.
        chat.findViewById(com.zalvomex.insidechat.R.id.chat_more).performClick();
        assertTrue("the message did not reach the other side", until(() -> queued("fcm-ana").contains("Yes, just tuned in")));
        // The sent message must also show in the local list, not only in the other side's queue.
        assertTrue(until(() -> AppDriver.shows(chat, "Yes, just tuned in")));

        publishFromAna("Great, me too");
        // At least one push must have been waiting for fcm-demo. Delivering it runs the app's push
        // handling for the message just published.
        assertTrue(FcmDriver.deliver(backend, "fcm-demo") > 0);
        // where the list is not at its end (a message taller than the list, a scroll still due), it offers a new-message button
        View newMessage = chat.findViewById(com.zalvomex.insidechat.R.id.chat_new_msg);
        // Waits for either the message itself or the button offering it, whichever comes first.
        assertTrue(until(() -> AppDriver.shows(chat, "Great, me too") || newMessage.isShown()));
        if (newMessage.isShown()) {
            // The tap brings the newest message into view, so the check below can see it.
            newMessage.performClick();
        }
        assertTrue("the pushed message is not in the open chat", until(() -> AppDriver.shows(chat, "Great, me too")));

        // with the chat closed, a message is counted as unread
        player.pause().stop().destroy();
        publishFromAna("Are you there?");
        // The delivery count is not checked here; only the unread flag below is asserted.
        FcmDriver.deliver(backend, "fcm-demo");
        // A User carrying only Ana's id is what the unread query is given.
        User ana = new User();
        ana.setId("u-ana");
        assertTrue(until(() -> Storage.hasUnreadMessages(RuntimeEnvironment.getApplication(), ana)));
    }
}
