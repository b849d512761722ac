/*
 * Drives the play screen from GameService callbacks and keeps a small per-game state across them.
 * mJoined pairs each joinGame with at most one leaveGame, and it is cleared either there or when
 * the game completes. For each question, showQuestion clears mSelectedAnswer, a tap stores it, and
 * answerTimeout or answerResult then decide mEliminated. Once set, mEliminated is passed into
 * every later EventListFragment and, inverted, as the answer's logStats flag. mGame, set only on
 * join, is what onGameCompleted uses to ask for the winner.
 */
package com.garrilin.streannott.inside_game.view;

import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.inside_game.InsideGamePlayer;
import com.garrilin.streannott.inside_game.model.Answer;
import com.garrilin.streannott.inside_game.model.Event;
import com.garrilin.streannott.inside_game.model.Game;
import com.garrilin.streannott.inside_game.model.GameStats;
import com.garrilin.streannott.inside_game.model.Winner;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The running game, opened by the lobby shortly before the start. It joins the game, counts down
 * to the start, then follows GameService: background clips play on the InsideGamePlayer, each
 * question is shown in an EventListFragment and the tapped answer is sent through the service.
 * A wrong answer or no answer in time puts the user out of the game; later answers are still
 * sent, but not counted. When the game is over the winner dialog is shown if the user won,
 * otherwise the screen closes.
 */
public class InsideGamePlayActivity extends InsideGameBaseActivity implements EventListFragment.EventClickedListener, WinnerDialogFragment.OnFragmentInteractionListener {

    private static final String TAG = "InsideGamePlayActivity";

    /**
     * Paused and resumed with the activity, and destroyed in onDestroy.
     */
    private InsideGamePlayer mPlayer;
    private ImageView mBackground;
    private TextView mStatusText;
    private TextView mPrizeText;
    private TextView mQuestionNumberText;

    /**
     * Live only while counting down to the start; every path that sets a new status cancels it
     * first, so two timers never write mStatusText.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Set only in joinGame; it stays null if the service had no game when bound, and then
     * onGameCompleted just finishes.
     */
    private Game mGame;
    /**
     * True from joinGame until leaveGame or onGameCompleted; it keeps rebinds from joining twice
     * and onDestroy from leaving a game that is over.
     */
    private boolean mJoined = false;
    /**
     * Kept so the winner request can be disposed in onDestroy and its result no longer reaches
     * this screen.
     */
    private DisposableObserver<Winner> mWinnerObserver;

    /**
     * Filled by questionsCount; it is 0 until then, so a question shown first would read 1/0.
     */
    private int mQuestionsCount = 0;
    /**
     * Raised before each question is shown, so the first one reads 1/N.
     */
    private int mQuestionNumber = 0;
    /**
     * The answer tapped for the current question; null means no tap yet, which answerTimeout
     * treats as elimination.
     */
    private Answer mSelectedAnswer;
    /**
     * Never reset to false in this class.
     */
    private boolean mEliminated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inside_game_play);
        mPlayer = findViewById(R.id.ig_play_player);
        mBackground = findViewById(R.id.ig_play_background);
        mStatusText = findViewById(R.id.ig_play_status_tv);
        mPrizeText = findViewById(R.id.ig_play_prize_tv);
        mQuestionNumberText = findViewById(R.id.ig_play_question_number_tv);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The clips are only muted, so they stay in step with the game.
        mPlayer.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayer.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer and disposing the winner request first stops late ticks or a dialog
        // on a destroyed screen; leaving only while still joined skips a leave after the game
        // completed.
        stopCountdownTimer();
        if (mWinnerObserver != null) {
            mWinnerObserver.dispose();
        }
        if (mJoined) {
            leaveGame();
        }
        mPlayer.destroy();
        super.onDestroy();
    }

    @Override
    public void onServiceBinded(Service service) {
        // Bound again after each onStop, so the game is joined only once.
        Game game = mGameService.getCurrentGame();
        // With no loaded game the status says so and nothing is joined.
        if (game == null) {
            gameNotAvailable();
            return;
        }
        if (!mJoined) {
            joinGame(game);
        }
        // Same test GameService uses: a start still ahead on the uptime clock means a countdown,
        // otherwise the game has begun.
        if (game.getStartDate() > SystemClock.uptimeMillis()) {
            onGameAvailable(game);
        } else {
            gameInProgress();
        }
    }

    /**
     * mGame and mJoined are set before the request returns, so a quick rebind cannot join again;
     * the reply is only logged, and a failed join is neither retried nor undone.
     */
    private void joinGame(Game game) {
        mGame = game;
        mJoined = true;
        AppController.getInstance().getInsideGameApiInterface()
                .joinGame(SharedPreferencesHelper.getFullAccessToken(), game.getId())
                .enqueue(new Callback<GameStats>() {
                    @Override
                    public void onResponse(@NonNull Call<GameStats> call, @NonNull Response<GameStats> response) {
                        Log.d(TAG, "joinGame: " + response.code());
                    }

                    @Override
                    public void onFailure(@NonNull Call<GameStats> call, @NonNull Throwable t) {
                        Log.e(TAG, "joinGame: ", t);
                    }
                });
    }

    /**
     * mJoined is cleared first; mGame is set whenever mJoined is true, since only joinGame sets
     * both.
     */
    private void leaveGame() {
        mJoined = false;
        AppController.getInstance().getInsideGameApiInterface()
                .leftGame(SharedPreferencesHelper.getFullAccessToken(), mGame.getId())
                .enqueue(new Callback<GameStats>() {
                    @Override
                    public void onResponse(@NonNull Call<GameStats> call, @NonNull Response<GameStats> response) {
                        Log.d(TAG, "leftGame: " + response.code());
                    }

                    @Override
                    public void onFailure(@NonNull Call<GameStats> call, @NonNull Throwable t) {
                        Log.e(TAG, "leftGame: ", t);
                    }
                });
    }

    private void stopCountdownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    public void onGameAvailable(Game game) {
        // The start date is on the uptime clock (see GameService).
        stopCountdownTimer();
        // A start 90 000 ms away ticks about every second from 90 s down, and onFinish then blanks
        // the text; a start already past gives a length of zero or less, so the timer finishes at
        // once.
        mCountDownTimer = new CountDownTimer(game.getStartDate() - SystemClock.uptimeMillis(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mStatusText.setText(Helper.transformTime(InsideGamePlayActivity.this, millisUntilFinished));
            }

            @Override
            public void onFinish() {
                mStatusText.setText("");
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void gameInProgress() {
        stopCountdownTimer();
        mStatusText.setText(R.string.game_in_progress);
    }

    @Override
    public void gameNotAvailable() {
        stopCountdownTimer();
        mStatusText.setText(R.string.game_not_available);
    }

    @Override
    public void gamePrize(double prize) {
        // The prize is in cents: 50000 gives "500.00".
        String formatedPrize = String.format("%.2f", (prize / 100d));
        mPrizeText.setText(getString(R.string.today_prize, formatedPrize));
    }

    @Override
    public void gameStats(GameStats gameStats) {

    }

    @Override
    public void questionsCount(int questionsCount) {
        mQuestionsCount = questionsCount;
    }

    @Override
    public void prepareVideo(Event event) {
        mPlayer.prepareVideo(event.getUrl());
    }

    /**
     * Only prepareVideo passes the url; playVideo starts whatever the player last prepared, so it
     * depends on prepare arriving first, as GameService schedules it.
     */
    @Override
    public void playVideo(Event event) {
        mPlayer.playVideo();
    }

    @Override
    public void stopVideo() {
        mPlayer.stopVideo();
    }

    @Override
    public void prepareAudio(Event event) {
        mPlayer.prepareAudio(event.getUrl());
    }

    @Override
    public void playAudio(Event event) {
        mPlayer.playAudio();
    }

    @Override
    public void stopAudio() {
        mPlayer.stopAudio();
    }

    @Override
    public void setBackgroundImage(String imageUrl) {
        // An empty or null url clears the picture instead of keeping an earlier one.
        if (TextUtils.isEmpty(imageUrl)) {
            mBackground.setImageDrawable(null);
        } else {
            Picasso.get().load(imageUrl).into(mBackground);
        }
    }

    @Override
    public void showQuestion(Event event) {
        mSelectedAnswer = null;
        mQuestionNumber++;
        // The third question of ten reads "3/10".
        String questionNumber = mQuestionNumber + "/" + mQuestionsCount;
        mQuestionNumberText.setText(questionNumber);
        // Each question replaces the last under the same tag; commitAllowingStateLoss lets a timed
        // step go through even after the state has been saved.
        getFragmentManager().beginTransaction()
                .replace(R.id.ig_play_container, EventListFragment.newInstance(event, false, mEliminated), EventListFragment.TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public void hideQuestion() {
        // Looked up by the tag showQuestion used; if it is already gone nothing happens.
        Fragment fragment = getFragmentManager().findFragmentByTag(EventListFragment.TAG);
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onEventClicked(Event event, Answer answer) {
        // The tap is recorded before the request so that answerTimeout sees it even if the service
        // is unbound and nothing is sent; !mEliminated makes answers after elimination uncounted.
        mSelectedAnswer = answer;
        if (mGameService != null) {
            mGameService.answer(event, answer, !mEliminated);
        }
    }

    /**
     * The correct answer of the question on screen; the user is out if it is not the one tapped.
     */
    @Override
    public void answerResult(Answer answer) {
        // Answer.equals compares ids, so no tap or a different id eliminates; a correct answer
        // leaves the flag as it was, never clearing an earlier elimination.
        if (!answer.equals(mSelectedAnswer)) {
            mEliminated = true;
        }
        // The cast holds because only showQuestion adds a fragment under this tag.
        EventListFragment fragment = (EventListFragment) getFragmentManager().findFragmentByTag(EventListFragment.TAG);
        if (fragment != null) {
            fragment.setCorrectAnswer(answer);
        }
    }

    @Override
    public void answerTimeout() {
        // A timeout eliminates only when nothing was tapped; a tapped but wrong answer is judged
        // in answerResult, and locking the buttons stops later taps.
        if (mSelectedAnswer == null) {
            mEliminated = true;
        }
        EventListFragment fragment = (EventListFragment) getFragmentManager().findFragmentByTag(EventListFragment.TAG);
        if (fragment != null) {
            fragment.setButtonsLocked(true);
        }
    }

    @Override
    public void onGameCompleted() {
        // The question is removed first so the dialog or the close has the screen.
        hideQuestion();
        // The game is over, so there is nothing to leave; a prize changes the balance.
        mJoined = false;
        updateUser();
        // No game was joined here, so there is no winner to ask for.
        if (mGame == null) {
            finish();
            return;
        }
        mWinnerObserver = new DisposableObserver<Winner>() {
            @Override
            public void onNext(Winner winner) {
                // The screen then stays open until the dialog calls proceed.
                WinnerDialogFragment.newInstance(winner).show(getFragmentManager(), WinnerDialogFragment.TAG);
            }

            @Override
            public void onError(Throwable e) {
                // Not a winner.
                Log.d(TAG, "getWinner: " + e.getMessage());
                // Any error, network ones included, closes the screen the same way.
                finish();
            }

            @Override
            public void onComplete() {

            }
        };
        // The request runs on the io scheduler and reports on the main thread, where the dialog
        // and finish have to run.
        AppController.getInstance().getInsideGameApiInterface()
                .getWinner(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(),
                        mGame.getId(), SharedPreferencesHelper.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mWinnerObserver);
    }

    @Override
    public void openWeb(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // The url goes under the extra named "intentWebURL", which WebViewActivity has to read
        // under the same name.
        intent.putExtra("intentWebURL", url);
        startActivity(intent);
    }

    @Override
    public void proceed() {
        // mJoined is already false by now, so onDestroy sends no leave.
        finish();
    }
}
