/*
 * Drives two screens that bind pictures, each against a backend started fresh before every test
 * and stopped after it. The first test finds a home-screen tile by its text and taps the image
 * inside it. It then checks that the started intent names the player and the tapped channel,
 * launches that intent, and opens the player's channel panel to check that its list is bound. The
 * second test opens the game lobby right after sign-in and checks the greeting for the signed-in
 * user. Two recursive searches, tileShowing with imageIn and findChannelList, walk the decor view
 * tree depth first.
 */
package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.garrilin.streannott.AppDriver;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.inside_game.view.InsideGameMainActivity;
import com.garrilin.streannott.model.content.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backendstub.BackendStub;

/** Screens that bind pictures: a channel tapped on the home screen plays with its channel panel; the game lobby of a user without an image. */
@RunWith(RobolectricTestRunner.class)
public class PicturesJobTest {
    /**
     * Set in startBackend before each test and stopped in stopBackend after it, so no test sees
     * another test's server state.
     */
    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** The tile (a view group under root) that shows this text and holds an image. */
    private static View tileShowing(View root, String text) {
        // Children are searched before the group itself, so the deepest group that both shows the
        // text and holds an image wins. For example, a row inside a list that also shows "News 24"
        // is returned instead of the whole list. A view that is not a group is never returned,
        // even if it shows the text.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = tileShowing(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
            if (AppDriver.shows(root, text) && imageIn(root) != null) {
                return root;
            }
        }
        return null;
    }

    /**
     * Depth-first search in child order that returns the first ImageView, the root itself
     * included, or null when the tree holds none.
     */
    private static ImageView imageIn(View root) {
        if (root instanceof ImageView) {
            return (ImageView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ImageView image = imageIn(((ViewGroup) root).getChildAt(i));
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }

    @Test
    public void aChannelTappedAtHomePlaysWithItsPanelOfChannelPictures() {
        MainLayoutActivity main = AppDriver.signInToHome();
        View tile = tileShowing(main.getWindow().getDecorView(), "News 24");
        assertNotNull("no News 24 tile at home", tile);
        // imageIn cannot return null here, because tileShowing only returns groups in which it
        // found an image.
        imageIn(tile).performClick();

        // Waits up to 3000 ms for the next started activity, so a tap that starts nothing leaves
        // play null.
        Intent play = AppDriver.nextStartedActivity(3000);
        assertNotNull("the tap opened nothing (no-access dialog?)", play);
        assertEquals(LivePlayerWithAdsActivity.class.getName(), play.getComponent().getClassName());
        // The channel travels as a serializable extra, so the cast to Channel checks its type as
        // well as its id.
        assertEquals("ch-news", ((Channel) play.getSerializableExtra("intentChannel")).getId());

        LivePlayerWithAdsActivity player = AppDriver.launch(play);
        // Gives the player time to start before checking that it has not finished itself.
        AppDriver.settle(2000);
        assertFalse(player.isFinishing());
        player.findViewById(R.id.part_controller_channels).performClick();
        AppDriver.settle(1000);
        ListView channels = findChannelList(player.getWindow().getDecorView());
        assertNotNull("the player's channel panel is not bound", channels);
        // The list needs at least two entries, and its first row must inflate with no recycled
        // view, so the adapter really binds rows rather than only counting them.
        assertTrue(channels.getAdapter().getCount() >= 2);
        assertNotNull(channels.getAdapter().getView(0, null, channels));
    }

    private static ListView findChannelList(View root) {
        // The list is matched by its adapter's simple class name, so a ListView with no adapter,
        // or with any other adapter, is passed over and its children are searched instead.
        if (root instanceof ListView && ((ListView) root).getAdapter() != null
                && ((ListView) root).getAdapter().getClass().getSimpleName().equals("ChannelListAdapter")) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = findChannelList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theGameLobbyOpensForAUserWithoutAnImage() {
        MainLayoutActivity main = AppDriver.signInToHome();

        // The lobby is built directly from an intent based on the home activity, not reached by a
        // tap.
        InsideGameMainActivity lobby = Robolectric.buildActivity(InsideGameMainActivity.class,
                new Intent(main, InsideGameMainActivity.class)).setup().get();
        AppDriver.settle(1000);

        assertFalse(lobby.isFinishing());
        // The expected greeting comes from the same string resource with "Demo" as its argument,
        // so the check follows the resource's wording.
        assertTrue(AppDriver.shows(lobby.getWindow().getDecorView(), lobby.getString(R.string.hi_user, "Demo")));
    }
}
