/*
 * Checks three rules of the chat and push handling, each test against a BackendStub of its own.
 * Declining the terms leaves the player open with an empty chat wrapper, and the next tap asks
 * again. A private push counts as unread, while a push that carries a channel id does not. A push
 * with code 10 finishes the open player. Pushes are built here as JSON and handed to
 * FcmDriver.push. Results are read back through the app's preferences and the chat library's
 * Storage.
 */
package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.AppDriver;
import com.garrilin.streannott.FcmDriver;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.JsonObject;
import com.zalvomex.insidechat.Storage;
import com.zalvomex.insidechat.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backendstub.BackendStub;

/** The rules the chat and the push codes rest on: the terms gate, what counts as unread, the player's stop code. */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {
    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void declinedTermsLeaveThePlayerWithoutChatAndAreAskedAgain() {
        // A player started without intent extras is enough here, since only its chat button and
        // the dialog are used.
        LivePlayerWithAdsActivity player = Robolectric.buildActivity(LivePlayerWithAdsActivity.class).setup().get();
        player.findViewById(R.id.part_controller_chat).performClick();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        terms.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Gives any work started by the tap time to run, so the asserts below would catch a chat
        // view that is attached late.
        AppDriver.settle(2000);

        assertFalse(SharedPreferencesHelper.isInsideChatTermsOfUseAccepted());
        // Zero children means no chat view was attached to the wrapper.
        assertEquals(0, ((ViewGroup) player.findViewById(R.id.inside_chat_wrapper)).getChildCount());
        assertFalse(player.isFinishing());
        player.findViewById(R.id.part_controller_chat).performClick();
        // A different dialog object proves the refusal was not remembered: the terms are asked
        // again.
        assertNotSame(terms, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Builds the push data as a single "default" entry that holds the chat message as a JSON
     * string. The message id comes from the sender, so u-ana gives m-u-ana. A null channelId
     * leaves the field out, as in a private message.
     */
    private static JsonObject chatPush(String fromId, String channelId) {
        JsonObject message = new JsonObject();
        message.addProperty("id", "m-" + fromId);
        message.addProperty("message", "hello");
        message.addProperty("fromId", fromId);
        message.addProperty("fromName", fromId);
        if (channelId != null) {
            message.addProperty("channelId", channelId);
        }
        JsonObject data = new JsonObject();
        data.addProperty("default", message.toString());
        return data;
    }

    /**
     * Looks up unread state by the sender's id alone, the same way ChatJobTest does.
     */
    private static boolean unread(String userId) {
        User user = new User();
        user.setId(userId);
        return Storage.hasUnreadMessages(RuntimeEnvironment.getApplication(), user);
    }

    @Test
    public void withTheChatClosedAPrivateMessageIsUnreadAndAChannelCommentIsNot() {
        FcmDriver.push(chatPush("u-ana", null));
        FcmDriver.push(chatPush("u-ben", "ch-news"));
        // Both pushes are handled before either check. 200 ms of settling is the allowance for
        // that.
        AppDriver.settle(200);

        assertTrue(unread("u-ana"));
        assertFalse(unread("u-ben"));
    }

    @Test
    public void theStopCodeClosesTheOpenPlayer() {
        LivePlayerWithAdsActivity player = Robolectric.buildActivity(LivePlayerWithAdsActivity.class).setup().get();
        JsonObject stop = new JsonObject();
        // The code goes into the push data as the string "10", not as a number.
        stop.addProperty("code", "10");
        FcmDriver.push(stop);
        AppDriver.settle(200);

        assertTrue(player.isFinishing());
    }
}
