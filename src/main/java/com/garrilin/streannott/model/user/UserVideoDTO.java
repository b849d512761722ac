/*
 * Serializable holder pairing an id and a TvProgramDTO with a watched position and an added time,
 * read and replaced through plain accessors.
 */
package com.garrilin.streannott.model.user;

import com.garrilin.streannott.model.content.TvProgramDTO;

import java.io.Serializable;

/**
 * Java serialization also needs the held TvProgramDTO to be serializable.
 */
public class UserVideoDTO implements Serializable {

    private TvProgramDTO tvProgram;
    private String id;
    /**
     * Both numbers are boxed Longs and may be null, and unboxing a null one throws
     * NullPointerException.
     */
    private Long watchedToPosition;
    private Long addedDateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getWatchedToPosition() {
        return watchedToPosition;
    }

    public void setWatchedToPosition(Long watchedToPosition) {
        this.watchedToPosition = watchedToPosition;
    }

    public Long getAddedDateTime() {
        return addedDateTime;
    }

    public void setAddedDateTime(Long addedDateTime) {
        this.addedDateTime = addedDateTime;
    }

    public TvProgramDTO getTvProgram() {
        return tvProgram;
    }

    public void setTvProgram(TvProgramDTO tvProgram) {
        this.tvProgram = tvProgram;
    }
}
