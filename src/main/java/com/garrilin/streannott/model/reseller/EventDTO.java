/*
 * Holds an event as a mutable wire object, with an empty constructor and a getter and setter for
 * each field. The per-language texts are in infos, and the rest is language-free data such as
 * images, times, place and ticket types. Unlike DataInfo, it does not implement Serializable, so
 * it cannot be put into an Intent as a Serializable extra as it stands.
 */
package com.garrilin.streannott.model.reseller;

import java.util.List;

/**
 * A ticketed event as the server sends it, with its texts in every language. Event is its
 * one-language form.
 */
public class EventDTO {

    private String id;
    /**
     * infos holds one DataInfo per language. Choosing the entry for the user's language happens
     * outside this class.
     */
    private List<DataInfo> infos;
    private List<String> landscapeImages;
    private String portraitImage;
    private String facebookUrl;
    private String twitterUrl;
    private List<TicketTypeDTO> ticketTypes;
    /**
     * ticketSaleStart and eventStart are primitive longs, so either reads 0 when it is not sent.
     * Nothing here checks that the sale starts before the event.
     */
    private long ticketSaleStart;
    private long eventStart;
    private String location;
    /**
     * mapLocation is a raw double array with no check on its length, and this class does not say
     * which index holds which coordinate. A missing value leaves the field null, so reading index
     * 0 then throws a NullPointerException. The getter returns the array itself, so writing into
     * it changes this event.
     */
    private double[] mapLocation;
    /**
     * maxTicketsPerUser is a primitive long that reads 0 when it is not sent; nothing here says
     * whether 0 means no limit.
     */
    private long maxTicketsPerUser;
    private String logo;
    private String background;
    /**
     * labelColor is stored as plain text, and its format is not checked here.
     */
    private String labelColor;

    public EventDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<DataInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<DataInfo> infos) {
        this.infos = infos;
    }

    public List<String> getLandscapeImages() {
        return landscapeImages;
    }

    public void setLandscapeImages(List<String> landscapeImages) {
        this.landscapeImages = landscapeImages;
    }

    public String getPortraitImage() {
        return portraitImage;
    }

    public void setPortraitImage(String portraitImage) {
        this.portraitImage = portraitImage;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public List<TicketTypeDTO> getTicketTypes() {
        return ticketTypes;
    }

    public void setTicketTypes(List<TicketTypeDTO> ticketTypes) {
        this.ticketTypes = ticketTypes;
    }

    public long getTicketSaleStart() {
        return ticketSaleStart;
    }

    public void setTicketSaleStart(long ticketSaleStart) {
        this.ticketSaleStart = ticketSaleStart;
    }

    public long getEventStart() {
        return eventStart;
    }

    public void setEventStart(long eventStart) {
        this.eventStart = eventStart;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double[] getMapLocation() {
        return mapLocation;
    }

    public void setMapLocation(double[] mapLocation) {
        this.mapLocation = mapLocation;
    }

    public long getMaxTicketsPerUser() {
        return maxTicketsPerUser;
    }

    public void setMaxTicketsPerUser(long maxTicketsPerUser) {
        this.maxTicketsPerUser = maxTicketsPerUser;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(String labelColor) {
        this.labelColor = labelColor;
    }
}
