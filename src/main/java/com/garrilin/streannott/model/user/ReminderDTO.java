/*
 * Serializable pairing of an id and a TvProgramDTO with a boxed expiry time, read and replaced
 * through plain accessors.
 */
package com.garrilin.streannott.model.user;

import com.garrilin.streannott.model.content.TvProgramDTO;

import java.io.Serializable;

public class ReminderDTO implements Serializable {

    private String id;
    private TvProgramDTO tvProgram;
    /**
     * Boxed, so it may be null, and unboxing a null value to long throws NullPointerException.
     */
    private Long expireDateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getExpireDateTime() {
        return expireDateTime;
    }

    public void setExpireDateTime(Long expireDateTime) {
        this.expireDateTime = expireDateTime;
    }

    public TvProgramDTO getTvProgram() {
        return tvProgram;
    }

    public void setTvProgram(TvProgramDTO tvProgram) {
        this.tvProgram = tvProgram;
    }
}
