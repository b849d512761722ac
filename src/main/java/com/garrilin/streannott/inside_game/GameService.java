package com.garrilin.streannott.inside_game;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.inside_game.model.Answer;
import com.garrilin.streannott.inside_game.model.Event;
import com.garrilin.streannott.inside_game.model.Game;
import com.garrilin.streannott.inside_game.model.GameStats;
import com.garrilin.streannott.model.ServerTime;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Started and bound by the game screens. It syncs with the server clock, loads the next game and
 * tells every registered GameCallback whether a game is coming, running or not available. Then it
 * runs the game's timed steps on the server's clock: each clip is prepared a little ahead and
 * played at its time, each question is shown for its answer window, then its time is up and it
 * is hidden; at the start the players are counted and at the end the game is completed.
 */
public class GameService extends Service {

    private static final String TAG = GameService.class.getSimpleName();
    /**
     * The reseller the inside-game server knows, as LeaderBoardFragment sends it.
     */
    private static final String RESELLER_ID = "5806a36b2cdc30eb9619f678";
    /**
     * A clip is prepared this long before it plays, so that it starts on time.
     */
    private static final long PREPARE_AHEAD_MS = 3000;
    /**
     * After a question's answer window the correct answer stays on screen this long.
     */
    private static final long RESULT_SHOWN_MS = 3000;

    /**
     * Runs the steps at their times on the SystemClock.uptimeMillis() clock.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final IBinder mBinder = new LocalBinder();

    private final List<GameCallback> callbacks = new LinkedList<>();

    private Game mCurrentGame;

    /**
     * The clips playing now, so that a screen that stopped them can start them again.
     */
    private Event mVideo;
    private Event mAudio;

    /**
     * Server clock minus SystemClock.uptimeMillis(). It starts from the device clock and is
     * replaced by the server's on each successful getServerTime.
     */
    private long mServerUptimeOffset = System.currentTimeMillis() - SystemClock.uptimeMillis();

    public class LocalBinder extends Binder {
        public GameService getService() {
            return GameService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * A screen that comes in while a game is loaded gets its prize, background and questions count.
     */
    public void addGameCallback(GameCallback callback) {
        callbacks.add(callback);
        if (mCurrentGame != null) {
            announce(mCurrentGame, callback);
        }
    }

    public void removeGameCallback(GameCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * The last game loaded, or null. Its start date is on the SystemClock.uptimeMillis() clock, so
     * a screen counts down with startDate - SystemClock.uptimeMillis().
     */
    public Game getCurrentGame() {
        return mCurrentGame;
    }

    /**
     * Starts again, on every bound screen, the clips that are playing in the game now.
     */
    public void startPlayer() {
        for (GameCallback callback : new ArrayList<>(callbacks)) {
            if (mVideo != null) {
                callback.prepareVideo(mVideo);
                callback.playVideo(mVideo);
            }
            if (mAudio != null) {
                callback.prepareAudio(mAudio);
                callback.playAudio(mAudio);
            }
        }
    }

    /**
     * Stops the game's video and audio on every bound screen.
     */
    public void stopPlayer() {
        for (GameCallback callback : new ArrayList<>(callbacks)) {
            callback.stopVideo();
            callback.stopAudio();
        }
    }

    /**
     * Syncs with the server clock, then loads the next game. The answer reaches the callbacks as
     * onGameAvailable, gameInProgress or gameNotAvailable. If the server time cannot be read, the
     * last known offset is kept.
     */
    public void getServerTime() {
        AppController.getInstance().getApiInterface()
                .getServerTime("YOUR_API_TOKEN")
                .enqueue(new Callback<ServerTime>() {
                    @Override
                    public void onResponse(@NonNull Call<ServerTime> call, @NonNull Response<ServerTime> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            SharedPreferencesHelper.putServerTimeDifference(response.body());
                            mServerUptimeOffset = response.body().getServerTime() - SystemClock.uptimeMillis();
                        }
                        getGame();
                    }

                    @Override
                    public void onFailure(@NonNull Call<ServerTime> call, @NonNull Throwable t) {
                        Log.e(TAG, "getServerTime: ", t);
                        getGame();
                    }
                });
    }

    private void getGame() {
        AppController.getInstance().getInsideGameApiInterface()
                .getGame(SharedPreferencesHelper.getFullAccessToken(), RESELLER_ID)
                .enqueue(new Callback<Game>() {
                    @Override
                    public void onResponse(@NonNull Call<Game> call, @NonNull Response<Game> response) {
                        Game game = response.body();
                        if (!response.isSuccessful() || game == null) {
                            Log.d(TAG, "getGame: no game " + response.code());
                            mCurrentGame = null;
                            mHandler.removeCallbacksAndMessages(null);
                            notifyGameNotAvailable();
                            return;
                        }
                        // The server sends the start in its own epoch ms; it is moved onto the
                        // uptime clock the screens count down with.
                        game.setStartDate(game.getStartDate() - mServerUptimeOffset);
                        mCurrentGame = game;
                        for (GameCallback callback : new ArrayList<>(callbacks)) {
                            announce(game, callback);
                            if (game.getStartDate() > SystemClock.uptimeMillis()) {
                                callback.onGameAvailable(game);
                            } else {
                                callback.gameInProgress();
                            }
                        }
                        schedule(game);
                    }

                    @Override
                    public void onFailure(@NonNull Call<Game> call, @NonNull Throwable t) {
                        Log.e(TAG, "getGame: ", t);
                        notifyGameNotAvailable();
                    }
                });
    }

    /**
     * Sends the answer the user tapped for a question. logStats is false for a user already out of
     * the game, so that answer is not counted. The server replies with the question's correct
     * answer, which reaches the callbacks as answerResult.
     */
    public void answer(Event event, Answer answer, boolean logStats) {
        AppController.getInstance().getInsideGameApiInterface()
                .answer(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(),
                        event.getId(), answer.getId(), RESELLER_ID, SharedPreferencesHelper.getUserId(), logStats)
                .enqueue(new Callback<Answer>() {
                    @Override
                    public void onResponse(@NonNull Call<Answer> call, @NonNull Response<Answer> response) {
                        Answer correctAnswer = response.body();
                        if (!response.isSuccessful() || correctAnswer == null) {
                            Log.d(TAG, "answer: " + response.code());
                            return;
                        }
                        for (GameCallback callback : new ArrayList<>(callbacks)) {
                            callback.answerResult(correctAnswer);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Answer> call, @NonNull Throwable t) {
                        Log.e(TAG, "answer: ", t);
                    }
                });
    }

    private void announce(Game game, GameCallback callback) {
        int questionsCount = 0;
        for (Event event : game.getEvents()) {
            if (Event.TYPE_QUESTION.equals(event.getType())) {
                questionsCount++;
            }
        }
        callback.gamePrize(game.getPrize());
        callback.setBackgroundImage(game.getBackgroundImage());
        callback.questionsCount(questionsCount);
    }

    /**
     * Posts the game's steps that are still to come (a new load replaces the earlier ones); the
     * times are the server's, moved onto the uptime clock with the game's start date.
     */
    private void schedule(final Game game) {
        mHandler.removeCallbacksAndMessages(null);
        final long start = game.getStartDate();
        at(start, this::countPlayers);
        for (final Event event : game.getEvents()) {
            final long begin = start + event.getTime();
            final long end = begin + event.getDuration();
            if (Event.TYPE_QUESTION.equals(event.getType())) {
                at(begin, () -> each(callback -> callback.showQuestion(event)));
                at(end, () -> each(GameCallback::answerTimeout));
                at(end + RESULT_SHOWN_MS, () -> each(GameCallback::hideQuestion));
            } else if (Event.TYPE_VIDEO.equals(event.getType())) {
                at(Math.max(begin - PREPARE_AHEAD_MS, SystemClock.uptimeMillis()), () -> each(callback -> callback.prepareVideo(event)));
                at(begin, () -> {
                    mVideo = event;
                    each(callback -> callback.playVideo(event));
                });
                at(end, () -> {
                    mVideo = null;
                    each(GameCallback::stopVideo);
                });
            } else if (Event.TYPE_AUDIO.equals(event.getType())) {
                at(Math.max(begin - PREPARE_AHEAD_MS, SystemClock.uptimeMillis()), () -> each(callback -> callback.prepareAudio(event)));
                at(begin, () -> {
                    mAudio = event;
                    each(callback -> callback.playAudio(event));
                });
                at(end, () -> {
                    mAudio = null;
                    each(GameCallback::stopAudio);
                });
            }
        }
        at(start + game.getDuration(), () -> {
            mCurrentGame = null;
            each(GameCallback::onGameCompleted);
        });
    }

    /**
     * A step whose time has passed is left out.
     */
    private void at(long uptime, Runnable step) {
        if (uptime >= SystemClock.uptimeMillis()) {
            mHandler.postAtTime(step, uptime);
        }
    }

    private void each(Step step) {
        for (GameCallback callback : new ArrayList<>(callbacks)) {
            step.run(callback);
        }
    }

    private interface Step {
        void run(GameCallback callback);
    }

    /**
     * At the start the players in the game reach the callbacks as gameStats.
     */
    private void countPlayers() {
        Game game = mCurrentGame;
        if (game == null) {
            return;
        }
        AppController.getInstance().getInsideGameApiInterface()
                .getGameUsers(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), game.getId())
                .enqueue(new Callback<GameStats>() {
                    @Override
                    public void onResponse(@NonNull Call<GameStats> call, @NonNull Response<GameStats> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            each(callback -> callback.gameStats(response.body()));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<GameStats> call, @NonNull Throwable t) {
                        Log.e(TAG, "getGameUsers: ", t);
                    }
                });
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void notifyGameNotAvailable() {
        for (GameCallback callback : new ArrayList<>(callbacks)) {
            callback.gameNotAvailable();
        }
    }
}
