/*
 * Holds one TV program: its id, title, start and end times, descriptive metadata, cast strings,
 * and the id and logos of its channel. It can be built empty, from a start time, from an id, from
 * eight core values, or from a TvListTvProgramDTO, and every field a constructor leaves out stays
 * null until its setter is called. The two times are stored as nullable Longs but read and written
 * as primitive longs, so the constructor used decides whether the time getters can be called.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;

/**
 * Every field is a String, Long or Integer, so serializing an instance does not depend on any
 * other class.
 */
public class TvProgramDTO implements Serializable {

    private String id;
    private String title;
    private String description;
    /**
     * These times are boxed so they can be absent. getStartDateTime and getEndDateTime unbox them,
     * so calling either while its field is null throws NullPointerException.
     */
    private Long startDateTime;
    private Long endDateTime;
    private String longDescription;
    private String episodeTitle;
    private String genre;
    private String productionYear;
    private String episodeNumber;
    private String countryOrigin;
    private String originalTitle;
    private String originalLanguage;
    private String raiting;
    /**
     * Unlike the times, duration stays boxed in its getter, so an unset duration comes back as
     * null rather than throwing.
     */
    private Integer duration;
    private String language;
    private String image;
    private String castDirector;
    private String castActors;

    /**
     * Only the TvListTvProgramDTO copy sets channelId; the channel fields otherwise stay null
     * until their setters are called.
     */
    private String channelId;
    /**
     * No constructor sets either channel logo; only their setters fill them.
     */
    private String channelLogoLightBg;
    private String channelLogoDarkBg;


    /**
     * Leaves both times null, so they must be set through the setters before their getters are
     * called.
     */
    public TvProgramDTO() {
    }

    /**
     * Sets only the start time. For example, new TvProgramDTO(1000L).getStartDateTime() returns
     * 1000, while getEndDateTime() on the same object throws NullPointerException because
     * endDateTime is still null.
     */
    public TvProgramDTO(long startDateTime) {
        this.startDateTime = startDateTime;
    }

    /**
     * The cast parameters come in the order director, then actors, and each is stored in its
     * matching field. Both times are required primitives, so both time getters work on a program
     * built here.
     */
    public TvProgramDTO(String id, String title, long startDateTime, long endDateTime, String description, String castDirector, String castActors, String image) {
        this.id = id;
        this.title = title;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.description = description;
        this.castActors = castActors;
        this.castDirector = castDirector;
        this.image = image;
    }

    /**
     * Sets only the id, so both time getters throw until the times are set.
     */
    public TvProgramDTO(String id) {
        this.id = id;
    }

    /**
     * Copies only id, title, the two times and the channel id. Description, image, cast and the
     * channel's logos stay null.
     */
    public TvProgramDTO(TvListTvProgramDTO tvProgramDTO) {
        this.id = tvProgramDTO.getId();
        this.title = tvProgramDTO.getTitle();
        this.startDateTime = tvProgramDTO.getStartDateTime();
        this.endDateTime = tvProgramDTO.getEndDateTime();
        this.channelId = tvProgramDTO.getChannelId();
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getStartDateTime() {
        return startDateTime;
    }

    /**
     * Takes a primitive long, so once a time is set, this setter cannot put it back to null.
     */
    public void setStartDateTime(long startDateTime) {
        this.startDateTime = startDateTime;
    }

    public long getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(long endDateTime) {

        this.endDateTime = endDateTime;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getProductionYear() {
        return productionYear;
    }

    public void setProductionYear(String productionYear) {
        this.productionYear = productionYear;
    }

    public String getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(String episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public String getCountryOrigin() {
        return countryOrigin;
    }

    public void setCountryOrigin(String countryOrigin) {
        this.countryOrigin = countryOrigin;
    }

    public String getOriginalTitle() {
        return originalTitle;
    }

    public void setOriginalTitle(String originalTitle) {
        this.originalTitle = originalTitle;
    }

    public String getOriginalLanguage() {
        return originalLanguage;
    }

    public void setOriginalLanguage(String originalLanguage) {
        this.originalLanguage = originalLanguage;
    }

    public String getRaiting() {
        return raiting;
    }

    public void setRaiting(String raiting) {
        this.raiting = raiting;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCastDirector() {
        return castDirector;
    }

    public void setCastDirector(String castDirector) {
        this.castDirector = castDirector;
    }

    public String getCastActors() {
        return castActors;
    }

    public void setCastActors(String castActors) {
        this.castActors = castActors;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelLogoLightBg() {
        return channelLogoLightBg;
    }

    public void setChannelLogoLightBg(String channelLogoLightBg) {
        this.channelLogoLightBg = channelLogoLightBg;
    }

    public String getChannelLogoDarkBg() {
        return channelLogoDarkBg;
    }

    public void setChannelLogoDarkBg(String channelLogoDarkBg) {
        this.channelLogoDarkBg = channelLogoDarkBg;
    }

    @Override
    public String toString() {
        // Concatenates the boxed fields directly and covers every field. Unlike the time getters,
        // it prints null for an unset time instead of throwing.
        return "TvProgramDTO{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", startDateTime=" + startDateTime +
                ", endDateTime=" + endDateTime +
                ", longDescription='" + longDescription + '\'' +
                ", episodeTitle='" + episodeTitle + '\'' +
                ", genre='" + genre + '\'' +
                ", productionYear='" + productionYear + '\'' +
                ", episodeNumber='" + episodeNumber + '\'' +
                ", countryOrigin='" + countryOrigin + '\'' +
                ", originalTitle='" + originalTitle + '\'' +
                ", originalLanguage='" + originalLanguage + '\'' +
                ", raiting='" + raiting + '\'' +
                ", duration=" + duration +
                ", language='" + language + '\'' +
                ", image='" + image + '\'' +
                ", castDirector='" + castDirector + '\'' +
                ", castActors='" + castActors + '\'' +
                ", channelId='" + channelId + '\'' +
                ", channelLogoLightBg='" + channelLogoLightBg + '\'' +
                ", channelLogoDarkBg='" + channelLogoDarkBg + '\'' +
                '}';
    }
}
