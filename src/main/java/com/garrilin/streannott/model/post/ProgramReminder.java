/*
 * Wraps one TV program id, given at construction and replaceable through the setter; there is no
 * no-argument constructor.
 */
package com.garrilin.streannott.model.post;

public class ProgramReminder {

    private String tvProgramId;

    public String getTvProgramId() {
        return tvProgramId;
    }

    public void setTvProgramId(String tvProgramId) {
        this.tvProgramId = tvProgramId;
    }

    public ProgramReminder(String tvProgramId) {
        this.tvProgramId = tvProgramId;
    }
}
