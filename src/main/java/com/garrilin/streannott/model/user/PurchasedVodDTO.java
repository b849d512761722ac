/*
 * Serializable record pairing a VideoOnDemandDTO with an id, a watched position and two boxed time
 * values, each read and replaced through plain accessors.
 */
package com.garrilin.streannott.model.user;

import com.garrilin.streannott.model.content.VideoOnDemandDTO;

import java.io.Serializable;

/**
 * Java serialization succeeds only if the held VideoOnDemandDTO is serializable too; with no
 * serialVersionUID declared, changing the fields changes the derived one and breaks reading older
 * streams.
 */
public class PurchasedVodDTO implements Serializable {

    private VideoOnDemandDTO videoOnDemand;
    /**
     * The numeric fields are boxed Longs, so they can be null, and unboxing a null one to long
     * throws NullPointerException.
     */
    private Long watchedToPosition;
    private String id;
    private Long availableToDateTime;
    private Long purchasedDateTime;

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

    public Long getPurchasedDateTime() {
        return purchasedDateTime;
    }

    public void setPurchasedDateTime(Long purchasedDateTime) {
        this.purchasedDateTime = purchasedDateTime;
    }

    public Long getAvailableToDateTime() {
        return availableToDateTime;
    }

    public void setAvailableToDateTime(Long availableToDateTime) {
        this.availableToDateTime = availableToDateTime;
    }

    public VideoOnDemandDTO getVideoOnDemand() {
        return videoOnDemand;
    }

    public void setVideoOnDemand(VideoOnDemandDTO videoOnDemand) {
        this.videoOnDemand = videoOnDemand;
    }
}
