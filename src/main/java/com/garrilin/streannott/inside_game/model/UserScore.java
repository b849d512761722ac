/*
 * Plain holder for one leaderboard row, with a getter and setter pair per field and an empty
 * constructor, so a row is created blank and filled through the setters.
 */
package com.garrilin.streannott.inside_game.model;

/**
 * A row of the inside game leaderboard: the player and the prize won.
 */
public class UserScore {

    private String firstname;
    private String lastname;
    private String image;
    /**
     * Nothing sets a default, so a row whose prize was never set reads 0.0.
     */
    private double prize;

    public UserScore() {
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public double getPrize() {
        return prize;
    }

    public void setPrize(double prize) {
        this.prize = prize;
    }
}
