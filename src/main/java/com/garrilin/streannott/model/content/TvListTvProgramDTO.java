/*
 * Holds a light program entry with only what a channel's program list needs. Unlike its other
 * fields, channelId has a getter but no setter, so it can only be filled by code that writes the
 * field directly, such as reflective deserialization.
 */
package com.garrilin.streannott.model.content;

/**
 * A program inside a TvListChannelDTO: only id, title, the start and end times (ms) and its
 * channel's id.
 */
public class TvListTvProgramDTO {

    private String id;
    private String title;
    /**
     * Both times are primitive longs, so a missing one reads 0. A program's length is endDateTime
     * minus startDateTime; for example, a half-hour slot gives 1800000 ms.
     */
    private long startDateTime;
    private long endDateTime;
    private String channelId;

    public TvListTvProgramDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(long startDateTime) {
        this.startDateTime = startDateTime;
    }

    public long getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(long endDateTime) {
        this.endDateTime = endDateTime;
    }

    public String getChannelId() {
        return channelId;
    }
}
