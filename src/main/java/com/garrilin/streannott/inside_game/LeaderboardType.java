package com.garrilin.streannott.inside_game;

/**
 * Which leaderboard to show: all time, this week, or one game's.
 */
public enum LeaderboardType {
    ALL_TIME,
    THIS_WEEK,
    PER_GAME
}
