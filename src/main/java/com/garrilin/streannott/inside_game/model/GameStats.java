package com.garrilin.streannott.inside_game.model;

/**
 * Players of an inside game, as joining or leaving it answers: how many are in it.
 */
public class GameStats {

    private int players;

    public GameStats() {
    }
}
