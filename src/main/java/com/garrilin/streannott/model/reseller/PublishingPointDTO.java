package com.garrilin.streannott.model.reseller;

import java.io.Serializable;

/**
 * Where a channel or radio is streamed from. recordingArchiveHours is how far back the recorded
 * archive reaches (null when there is none). Serializable because ChannelDTO and RadioDTO hold one.
 */
public class PublishingPointDTO implements Serializable {

    private Integer recordingArchiveHours;
    private String externalStreamType;

    public PublishingPointDTO() {
    }

    public Integer getRecordingArchiveHours() {
        return recordingArchiveHours;
    }

    public void setRecordingArchiveHours(Integer recordingArchiveHours) {
        this.recordingArchiveHours = recordingArchiveHours;
    }

    public String getExternalStreamType() {
        return externalStreamType;
    }

    public void setExternalStreamType(String externalStreamType) {
        this.externalStreamType = externalStreamType;
    }
}
