package com.garrilin.streannott.inside_game.model;

/**
 * An inside game; startDate is when it starts (ms).
 */
public class Game {

    private String id;
    private long startDate;

    public Game() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }
}
