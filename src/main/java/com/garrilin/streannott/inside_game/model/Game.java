package com.garrilin.streannott.inside_game.model;

import java.util.List;

/**
 * An inside game; startDate is when it starts (ms), duration how long it runs (ms), prize is in
 * cents, events are its timed steps (questions and clips) and backgroundImage is shown behind them.
 */
public class Game {

    private String id;
    private long startDate;
    private long duration;
    private double prize;
    private String backgroundImage;
    private List<Event> events;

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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public double getPrize() {
        return prize;
    }

    public void setPrize(double prize) {
        this.prize = prize;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }
}
