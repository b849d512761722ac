package com.garrilin.streannott.inside_game;

import com.garrilin.streannott.inside_game.model.Answer;
import com.garrilin.streannott.inside_game.model.Event;
import com.garrilin.streannott.inside_game.model.Game;
import com.garrilin.streannott.inside_game.model.GameStats;

/**
 * Game events GameService sends to the bound game screens.
 */
public interface GameCallback {

    void gameStats(GameStats gameStats);

    void prepareVideo(Event event);

    void playVideo(Event event);

    void stopVideo();

    void prepareAudio(Event event);

    void playAudio(Event event);

    void stopAudio();

    void showQuestion(Event event);

    void hideQuestion();

    void questionsCount(int questionsCount);

    /**
     * The next game; its start date is on the SystemClock.uptimeMillis() clock.
     */
    void onGameAvailable(Game game);

    void onGameCompleted();

    void gameInProgress();

    void gameNotAvailable();

    /**
     * The prize of the game, in cents.
     */
    void gamePrize(double prize);

    void answerResult(Answer answer);

    void answerTimeout();

    void setBackgroundImage(String imageUrl);
}
