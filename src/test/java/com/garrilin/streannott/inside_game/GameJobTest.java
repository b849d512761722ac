/*
 * Drives the inside game. Before each test the BackendStub starts, the user signs in and is
 * loaded, ShadowMediaPlayer accepts every clip, and the lobby activity is set up and kept through
 * lobbyScreen. AppDriver.advanceClocks, given the backend, moves time forward by the stated
 * milliseconds, so the lobby's countdown and each question's answer window pass without real
 * waiting. Tests read the backend JSON through game() and user() to see which answers, balances
 * and cash-out requests reached the server.
 */
package com.garrilin.streannott.inside_game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrilin.streannott.AppDriver;
import com.garrilin.streannott.R;
import com.garrilin.streannott.inside_game.view.CashOutActivity;
import com.garrilin.streannott.inside_game.view.EventListFragment;
import com.garrilin.streannott.inside_game.view.InsideGameMainActivity;
import com.garrilin.streannott.inside_game.view.InsideGamePlayActivity;
import com.garrilin.streannott.inside_game.view.LeaderBoardActivity;
import com.garrilin.streannott.inside_game.view.WinnerDialogFragment;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import backendstub.BackendStub;

/** The inside game: the lobby, a game played from its data, the leaderboard, the cash-out. */
@RunWith(RobolectricTestRunner.class)
public class GameJobTest {
    private BackendStub backend;
    private ActivityController<InsideGameMainActivity> lobbyScreen;
    private InsideGameMainActivity lobby;

    @Before
    public void signInAndOpenTheLobby() throws Exception {
        backend = AppDriver.startBackend();
        AppDriver.signIn("demouser", "demo1234");
        AppDriver.loadUser();
        // The device's decoder: every clip the game names can be played.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        // The controller is kept so the lobby can later be paused, stopped and brought back to the
        // front.
        lobbyScreen = Robolectric.buildActivity(InsideGameMainActivity.class).setup();
        lobby = lobbyScreen.get();
        // Gives the lobby 1.5 s to load the next game and the balance before any test looks at it.
        AppDriver.settle(1500);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * The next game's data; answers are stored under answers, then the question id, then the
     * username.
     */
    private JsonObject game() {
        return backend.data().getAsJsonObject("game").getAsJsonObject("nextGame");
    }

    /**
     * The first account's user; balanceInsideGame holds the balance in hundredths, as the worked
     * example in the first test shows.
     */
    private JsonObject user() {
        return backend.data().getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("user");
    }

    /** The lobby opens the play screen 20 s before the start; then the clocks reach the first question. */
    private InsideGamePlayActivity playUntilTheFirstQuestion() {
        // Moves 100 s forward, far enough that the lobby opens the play screen, then 28 s more to
        // the first question.
        AppDriver.advanceClocks(backend, 100_000);
        Intent play = AppDriver.nextStartedActivity(2000);
        assertNotNull("the lobby never opened the play screen", play);
        assertEquals(InsideGamePlayActivity.class.getName(), play.getComponent().getClassName());
        InsideGamePlayActivity screen = AppDriver.launch(play);
        AppDriver.settle(500);
        AppDriver.advanceClocks(backend, 28_000);
        assertTrue(AppDriver.shows(screen.getWindow().getDecorView(), "Which planet is the largest?"));
        return screen;
    }

    @Test
    public void aGameIsPlayedFromTheLobbyToItsPrize() {
        TextView next = lobby.findViewById(R.id.ig_next_game_tv);
        // The next-game line must end with today_prize for 500.0 formatted as "500.00".
        assertTrue(next.getText().toString(), next.getText().toString().endsWith(lobby.getString(R.string.today_prize, String.format("%.2f", 500.0))));

        InsideGamePlayActivity screen = playUntilTheFirstQuestion();
        // "1/2" shows the first of the game's two questions.
        assertEquals("1/2", ((TextView) screen.findViewById(R.id.ig_play_question_number_tv)).getText().toString());
        assertTrue(AppDriver.tap(screen.getWindow().getDecorView(), "Jupiter"));
        AppDriver.settle(800);
        assertEquals("q-1-b", game().getAsJsonObject("answers").getAsJsonObject("q-1").get("demouser").getAsString());

        // Seventeen seconds after the first question the second one shows; the other test reaches
        // it as 10.5 s + 6.5 s.
        AppDriver.advanceClocks(backend, 17_000);
        assertTrue(AppDriver.tap(screen.getWindow().getDecorView(), "60"));
        AppDriver.settle(800);

        // Fifteen more seconds end the game; a winner then gets the dialog and the prize on the
        // server.
        AppDriver.advanceClocks(backend, 15_000);
        AppDriver.settle(1000);
        WinnerDialogFragment won = (WinnerDialogFragment) screen.getFragmentManager().findFragmentByTag(WinnerDialogFragment.TAG);
        assertNotNull("no winner dialog", won);
        // 2500 + 50000 = 52500 hundredths, which the lobby later shows as $525.00, so the 500.00
        // prize is stored as 50000.
        assertEquals(2500 + 50000, user().get("balanceInsideGame").getAsDouble(), 0);

        // continue closes the play screen; the lobby, on top again, shows the balance with the prize
        won.getDialog().findViewById(R.id.winnerContinue).performClick();
        assertTrue(screen.isFinishing());
        // Taking the lobby through stop and restart brings it to the front again, where it shows
        // the new balance.
        lobbyScreen.pause().stop().restart().resume();
        assertEquals("$" + String.format("%.2f", 525.0), ((TextView) lobby.findViewById(R.id.ig_balance_tv)).getText().toString());
    }

    @Test
    public void anUnansweredQuestionPutsThePlayerOutSoLaterAnswersNeitherCountNorWin() {
        InsideGamePlayActivity screen = playUntilTheFirstQuestion();
        // At 10.5 s the first question's answer window has already closed.
        AppDriver.advanceClocks(backend, 10_500);
        // The window has closed: the buttons are locked and nothing is sent.
        AppDriver.tap(screen.getWindow().getDecorView(), "Jupiter");
        AppDriver.settle(500);
        assertFalse(game().getAsJsonObject("answers").has("q-1"));

        // 6.5 s more, 17 s in all, reaches the second question, which a player who is already out
        // still sees and can tap.
        AppDriver.advanceClocks(backend, 6_500);
        assertTrue(AppDriver.tap(screen.getWindow().getDecorView(), "60"));
        AppDriver.settle(800);
        assertFalse("an answer of a player who is out was counted", game().getAsJsonObject("answers").has("q-2"));

        AppDriver.advanceClocks(backend, 15_000);
        AppDriver.settle(1000);
        assertTrue("the play screen stayed after the game without a prize", screen.isFinishing());
        // No prize was paid, so the balance stays at the starting 2500.
        assertEquals(2500, user().get("balanceInsideGame").getAsDouble(), 0);
    }

    @Test
    public void theLeaderboardListsThePlayersByTheirPrizes() {
        // The leaderboard must list the players ranked by their prizes, in the form "rank - name".
        lobby.findViewById(R.id.ig_leaderboard).performClick();
        LeaderBoardActivity board = AppDriver.launch(AppDriver.nextStartedActivity(1000));
        AppDriver.settle(1500);
        View root = board.getWindow().getDecorView();
        assertTrue(AppDriver.shows(root, "1 - Ben"));
        assertTrue(AppDriver.shows(root, "2 - Ada"));
    }

    @Test
    public void aCashOutNeedsAValidEmailAndEmptiesTheBalance() {
        // The balance area opens the cash-out screen.
        lobby.findViewById(R.id.ig_balance_wrapper).performClick();
        CashOutActivity cashOut = AppDriver.launch(AppDriver.nextStartedActivity(1000));
        EditText email = cashOut.findViewById(R.id.cash_out_email);
        // An invalid address must set an error on the field, send nothing and leave the balance at
        // 2500.
        email.setText("not-an-email");
        cashOut.findViewById(R.id.cash_out_submit).performClick();
        AppDriver.settle(800);
        assertNotNull(email.getError());
        assertEquals(2500, user().get("balanceInsideGame").getAsDouble(), 0);

        // A valid address finishes the screen, saves the address, sets the balance to 0 and
        // records one request for the whole 2500.
        email.setText("demo@example.com");
        cashOut.findViewById(R.id.cash_out_submit).performClick();
        AppDriver.settle(1500);
        assertTrue(cashOut.isFinishing());
        assertEquals(0, user().get("balanceInsideGame").getAsDouble(), 0);
        assertEquals("demo@example.com", user().get("paypalEmail").getAsString());
        JsonObject request = backend.data().getAsJsonObject("game").getAsJsonObject("cashoutRequests")
                .getAsJsonArray("demouser").get(0).getAsJsonObject();
        assertEquals(2500, request.get("amount").getAsDouble(), 0);
    }
}
