/*
 * Tests the player's TV guide, the downloaded EPG database, the DVR screen, reminders and
 * recordings under Robolectric against a BackendStub. The stub's JSON both seeds the server's
 * answers and records what the app sent. Each test signs in through splash and login, then either
 * launches screens directly or calls RetrofitTasks to change the user's data. waitFor polls up to
 * 10 s while the app runs; fixed settle times are used where a test checks that something did not
 * happen. Failure cases stop the stub during the test, and late-answer cases hold the stub's lock
 * while the screen is finished.
 */
package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrilin.streannott.AppDriver;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.RecordingsAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.TvProgramDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvomex.exo2player.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import backendstub.BackendStub;

/** The TV guide in the player, its EPG file, the DVR, reminders and recordings, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobTest {
    private BackendStub backend;
    private Application app;

    @Before
    public void startBackend() throws Exception {
        backend = AppDriver.startBackend();
        // Kept for building intents and for reading files and receivers.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Splash, login with the demo account, up to the home screen's start. */
    private void signIn() {
        Intent home = AppDriver.signInAtLogin("demouser", "demo1234");
        // Login must lead to the home screen; its intent is checked but never launched.
        assertEquals(MainLayoutActivity.class.getName(), home.getComponent().getClassName());
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The loop ends on the condition or the deadline; the final assert then reports a timeout.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            AppDriver.settle(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private JsonObject demoUser() {
        // The first account's user object, which holds the reminders and userVideos arrays the
        // server keeps.
        return backend.data().getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("user");
    }

    private static boolean namesProgram(JsonArray items, String programId) {
        for (JsonElement item : items) {
            // Each entry wraps a tvProgram object whose id is compared.
            if (item.getAsJsonObject().getAsJsonObject("tvProgram").get("id").getAsString().equals(programId)) {
                return true;
            }
        }
        return false;
    }

    private static int position(AdapterView<?> list, String programId) {
        for (int i = 0; i < list.getCount(); i++) {
            // Adapter items are TvProgramDTO objects.
            if (programId.equals(((TvProgramDTO) list.getItemAtPosition(i)).getId())) {
                return i;
            }
        }
        throw new AssertionError(programId + " is not listed");
    }

    /** The laid-out row of a program, its actions opened by a tap on it. */
    private static View openRow(ListView list, String programId) {
        int position = position(list, programId);
        // Selecting the row and idling lays it out; the child index is counted from the first
        // visible position.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, position);
        // A tap expands the row's action area, and the test checks that it is visible.
        assertEquals(View.VISIBLE, row.findViewById(R.id.programs_additional_wrapper).getVisibility());
        return row;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void thePlayersGuideShowsTheChannelsProgramsAndItsActionsReachTheServer() {
        signIn();
        // Version 1 marks the first EPG database download as finished, before the guide reads it.
        waitFor(() -> SharedPreferencesHelper.getEpgVersion() == 1);
        LivePlayerWithAdsActivity player = AppDriver.launch(
                LivePlayerWithAdsActivity.getIntent(app, new Channel(SharedPreferencesHelper.getChannelById("ch-news"))));

        player.findViewById(R.id.part_controller_guide).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = player.findViewById(R.id.player_guide_listview);
        // News Hour is the ch-news program on air now.
        assertTrue("the guide shows no program on air", AppDriver.shows(list, "News Hour"));
        assertTrue(AppDriver.shows(list, "World Report"));
        assertTrue(AppDriver.shows(player.findViewById(R.id.player_guide_top_recyclerview), "News Hour"));
        // The guide lists only the playing channel's programs.
        assertFalse("another channel's program is listed", AppDriver.shows(list, "Goals Roundup"));

        View coming = openRow(list, "p-news-5");
        // p-news-5 has not aired yet, so it offers no play action.
        assertEquals(View.GONE, coming.findViewById(R.id.programs_additional_play).getVisibility());
        coming.findViewById(R.id.programs_additional_reminder).performClick();
        // The reminder reaches the server's user record.
        waitFor(() -> namesProgram(demoUser().getAsJsonArray("reminders"), "p-news-5"));
        coming.findViewById(R.id.programs_additional_record).performClick();
        // The local saved user gets the recording back from the server's answer.
        waitFor(() -> SharedPreferencesHelper.getUser().getUserVideos().size() == 1);
        assertTrue(namesProgram(demoUser().getAsJsonArray("userVideos"), "p-news-5"));

        openRow(list, "p-news-3").findViewById(R.id.programs_additional_play).performClick();
        // Playing a past program switches the player to that program's URL.
        assertTrue(((Player) player.findViewById(R.id.live_player)).getCurrentUrl().contains("tvprogram/p-news-3"));
    }

    @Test
    public void theEpgFileIsFetchedAgainOnlyForANewerVersionAndThenRead() {
        signIn();
        waitFor(() -> SharedPreferencesHelper.getEpgVersion() == 1);
        Channel news = new Channel(SharedPreferencesHelper.getChannelById("ch-news"));
        // Reads the program on air from the local EPG database.
        assertEquals("News Hour", AppController.getInstance().getEpgDatabaseHelper().getCurrentProgramsByChannel(news).getTitle());
        File downloaded = new File(app.getFilesDir(), "StreanOTT.db");
        // Deleting the file lets a new download show up as the file existing again.
        assertTrue(downloaded.delete());

        RetrofitTasks.getOnlyReseller(app);
        AppDriver.settle(2000);
        // An unchanged version must not trigger a download.
        assertFalse("the same version was downloaded again", downloaded.exists());

        JsonObject guide = backend.data().getAsJsonObject("guide");
        // Program 3's title is changed and the version is raised, so the app should fetch and read
        // the new file.
        guide.getAsJsonArray("tvPrograms").get(3).getAsJsonObject().addProperty("title", "Breaking News");
        backend.data().getAsJsonObject("reseller").addProperty("epgSQLiteDatabaseVersion", 2);
        RetrofitTasks.getOnlyReseller(app);
        waitFor(() -> SharedPreferencesHelper.getEpgVersion() == 2);
        // The title now comes from the freshly downloaded file.
        assertEquals("Breaking News", AppController.getInstance().getEpgDatabaseHelper().getCurrentProgramsByChannel(news).getTitle());
    }

    /** Sets a program's times: days from today, at an hour of the day, for an hour. */
    private void airs(int index, int days, int hour) {
        // For example, airs(0, -2, 20) sets program 0 to two days ago from 20:00 to 21:00; seconds
        // and milliseconds keep the current time's values.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, days);
        start.set(Calendar.HOUR_OF_DAY, hour);
        start.set(Calendar.MINUTE, 0);
        JsonObject program = backend.data().getAsJsonObject("guide").getAsJsonArray("tvPrograms").get(index).getAsJsonObject();
        program.addProperty("startDateTime", start.getTimeInMillis());
        program.addProperty("endDateTime", start.getTimeInMillis() + 3600000L);
    }

    @Test
    public void theDvrListsAChannelsRecordedProgramsByDayAndPlaysOne() {
        // Two programs fall on one day and one on the next, so the list needs a header between the
        // days.
        airs(0, -2, 20);
        airs(1, -2, 21);
        airs(2, -1, 9);
        signIn();
        DVRActivity dvr = AppDriver.launch(new Intent(app, DVRActivity.class));
        AdapterView<?> channels = dvr.findViewById(R.id.dvr_channels_grid_gridview);
        waitFor(() -> channels.getCount() > 0);
        assertEquals("only ch-news keeps an archive", 1, channels.getCount());

        channels.performItemClick(null, 0, 0);
        ListView programs = dvr.findViewById(R.id.dvr_programs_listview);
        // Three programs plus one day header make four rows.
        assertEquals(4, programs.getCount());
        assertEquals("p-news-1", ((TvProgramDTO) programs.getItemAtPosition(0)).getId());
        assertEquals("p-news-2", ((TvProgramDTO) programs.getItemAtPosition(1)).getId());
        TvProgramDTO header = (TvProgramDTO) programs.getItemAtPosition(2);
        // A header row carries no id and shares the start time of the first program of its day.
        assertNull("no header before the new day", header.getId());
        assertEquals(((TvProgramDTO) programs.getItemAtPosition(3)).getStartDateTime(), header.getStartDateTime());
        assertEquals("p-news-3", ((TvProgramDTO) programs.getItemAtPosition(3)).getId());

        // Tapping the header starts nothing.
        programs.performItemClick(null, 2, 2);
        assertNull("a header row started a player", shadowOf(dvr).getNextStartedActivity());
        programs.performItemClick(null, 3, 3);
        Intent play = shadowOf(dvr).getNextStartedActivity();
        assertEquals(LivePlayerWithAdsActivity.class.getName(), play.getComponent().getClassName());
        // The player is told it plays a program and receives that program's URL.
        assertEquals("fromTvProgram", play.getStringExtra("from"));
        assertTrue(play.getStringExtra("URL").endsWith("tvprogram/p-news-3"));

        // while it plays, the guide shows its channel's programs
        waitFor(() -> SharedPreferencesHelper.getEpgVersion() == 1);
        // The DVR's intent is launched, so the guide is seen as it is from a recording.
        LivePlayerWithAdsActivity player = AppDriver.launch(play);
        player.findViewById(R.id.part_controller_guide).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView guide = player.findViewById(R.id.player_guide_listview);
        assertNotNull("no guide for the recorded program's channel", guide);
        assertTrue(AppDriver.shows(guide, "News Hour"));
    }

    @Test
    public void aDvrRequestThatCannotReachTheServerClosesItsDialogAndSaysSo() {
        signIn();
        backend.stop();
        DVRActivity dvr = AppDriver.launch(new Intent(app, DVRActivity.class));
        // One second is allowed for the failed request to come back.
        AppDriver.settle(1000);
        Dialog progress = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The last ProgressDialog shown is the request's one.
            progress = dialog instanceof ProgressDialog ? dialog : progress;
        }
        assertFalse("the progress dialog stays open", progress.isShowing());
        // The latest dialog reports the server error.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(dvr.getString(R.string.server_error_try_again), message.getText().toString());
    }

    @Test
    public void nothingRecordedAnsweredAfterTheDvrScreenIsLeftShowsNoAlert() {
        signIn();
        // No programs means the DVR would answer with its nothing-recorded alert.
        backend.data().getAsJsonObject("guide").add("tvPrograms", new JsonArray());
        // Here the lock is taken on the stub itself while the screen is finished.
        synchronized (backend) { // the stand-in answers once the screen is left
            AppDriver.launch(new Intent(app, DVRActivity.class)).finish();
        }
        AppDriver.settle(1000);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every dialog shown is checked for the nothing-recorded text.
            assertFalse("an alert on the left screen", AppDriver.shows(dialog.getWindow().getDecorView(), app.getString(R.string.nothing_recorded)));
        }
    }

    /** Whether a receiver of this type still listens for the token-refresh broadcast. */
    private boolean listensForTokenRefreshes(Class<?> receiverType) {
        // Lists the receivers registered for this action.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent("tokenBroadcastReceiverIntent"))) {
            if (receiverType.isInstance(receiver)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aClosedDvrScreenNoLongerListensForTokenRefreshes() {
        signIn();
        // The full lifecycle is run down to destroy before the receivers are checked.
        Robolectric.buildActivity(DVRActivity.class).setup().pause().stop().destroy();
        assertFalse("the closed screen still listens", listensForTokenRefreshes(DVRActivity.TokenRefreshBroadcastReceiver.class));
    }

    @Test
    public void aClosedRecordingsScreenNoLongerListensForTokenRefreshes() {
        signIn();
        // A recording is scheduled first, so the screen has something to list.
        RetrofitTasks.scheduleProgramForRecording(app, new TvProgramDTO("p-news-6"));
        waitFor(() -> SharedPreferencesHelper.getUser().getUserVideos().size() == 1);
        Robolectric.buildActivity(RecordingsActivity.class).setup().pause().stop().destroy();
        assertFalse("the closed screen still listens", listensForTokenRefreshes(RecordingsAdapter.TokenRefreshBroadcastReceiver.class));
    }

    @Test
    public void aReminderAndARecordingAreDeletedOnTheServerAndTheListsShowItsAnswer() {
        signIn();
        RetrofitTasks.addProgramToReminder(app, new TvProgramDTO("p-news-5"));
        RetrofitTasks.scheduleProgramForRecording(app, new TvProgramDTO("p-news-6"));
        // Both additions come back through the server into the saved user.
        waitFor(() -> SharedPreferencesHelper.getUser().getReminders().size() == 1
                && SharedPreferencesHelper.getUser().getUserVideos().size() == 1);

        ReminderActivity reminders = AppDriver.launch(new Intent(app, ReminderActivity.class));
        ListView reminderList = reminders.findViewById(R.id.reminder_listview);
        assertEquals(1, reminderList.getCount());
        // Tapping the reminder asks for confirmation before deleting.
        reminderList.performItemClick(null, 0, 0);
        confirm();
        // The list empties only after the server answers the delete.
        waitFor(() -> reminderList.getCount() == 0);
        assertEquals(0, demoUser().getAsJsonArray("reminders").size());
        assertEquals(0, SharedPreferencesHelper.getUser().getReminders().size());

        RecordingsActivity recordings = AppDriver.launch(new Intent(app, RecordingsActivity.class));
        ListView recordingList = recordings.findViewById(R.id.recordings_listview);
        // Idling lays out the rows, so getChildAt(0) returns the first one.
        shadowOf(Looper.getMainLooper()).idle();
        recordingList.getChildAt(0).findViewById(R.id.item_recording_delete).performClick();
        confirm();
        // The recording is removed from the list after the server's answer.
        waitFor(() -> recordingList.getCount() == 0);
        assertEquals(0, demoUser().getAsJsonArray("userVideos").size());
        assertEquals(0, SharedPreferencesHelper.getUser().getUserVideos().size());
    }
}
