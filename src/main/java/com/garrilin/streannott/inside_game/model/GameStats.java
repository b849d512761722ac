package com.garrilin.streannott.inside_game.model;

/**
 * Players of an inside game, as joining or leaving it answers.
 */
public class GameStats {

    public GameStats() {
    }
}
