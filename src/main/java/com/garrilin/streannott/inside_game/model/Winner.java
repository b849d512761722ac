package com.garrilin.streannott.inside_game.model;

import java.io.Serializable;

/**
 * The prize a player won in an inside game. prize is in cents. With winnerPrizeType TYPE_WEBSITE
 * the prize is claimed at prizeUrl. Serializable because it travels in a fragment's arguments.
 */
public class Winner implements Serializable {

    private String winnerPrizeType;
    private long prize;
    private String prizeUrl;
    private String prizeEventBackgroundUrl;

    public Winner() {
    }

    public static final String TYPE_WEBSITE = "website";

    public String getWinnerPrizeType() {
        return winnerPrizeType;
    }

    public void setWinnerPrizeType(String winnerPrizeType) {
        this.winnerPrizeType = winnerPrizeType;
    }

    public long getPrize() {
        return prize;
    }

    public void setPrize(long prize) {
        this.prize = prize;
    }

    public String getPrizeUrl() {
        return prizeUrl;
    }

    public void setPrizeUrl(String prizeUrl) {
        this.prizeUrl = prizeUrl;
    }

    public String getPrizeEventBackgroundUrl() {
        return prizeEventBackgroundUrl;
    }

    public void setPrizeEventBackgroundUrl(String prizeEventBackgroundUrl) {
        this.prizeEventBackgroundUrl = prizeEventBackgroundUrl;
    }
}
