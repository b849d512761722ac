package com.garrilin.streannott.inside_game;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;

import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.inside_game.model.Answer;
import com.garrilin.streannott.inside_game.model.Event;
import com.garrilin.streannott.inside_game.model.Game;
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
 * tells every registered GameCallback whether a game is coming, running or not available.
 */
public class GameService extends Service {

    private static final String TAG = GameService.class.getSimpleName();
    /**
     * The reseller the inside-game server knows, as LeaderBoardFragment sends it.
     */
    private static final String RESELLER_ID = "5806a36b2cdc30eb9619f678";

    private final IBinder mBinder = new LocalBinder();

    private final List<GameCallback> callbacks = new LinkedList<>();

    private Game mCurrentGame;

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

    public void addGameCallback(GameCallback callback) {
        callbacks.add(callback);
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
     * Nothing of the game plays on its own in the service; the clips are played by the screens
     * when they are told to, so there is nothing to restart here.
     */
    public void startPlayer() {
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
                            notifyGameNotAvailable();
                            return;
                        }
                        // The server sends the start in its own epoch ms; it is moved onto the
                        // uptime clock the screens count down with.
                        game.setStartDate(game.getStartDate() - mServerUptimeOffset);
                        mCurrentGame = game;
                        for (GameCallback callback : new ArrayList<>(callbacks)) {
                            if (game.getStartDate() > SystemClock.uptimeMillis()) {
                                callback.onGameAvailable(game);
                            } else {
                                callback.gameInProgress();
                            }
                        }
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

    private void notifyGameNotAvailable() {
        for (GameCallback callback : new ArrayList<>(callbacks)) {
            callback.gameNotAvailable();
        }
    }
}
