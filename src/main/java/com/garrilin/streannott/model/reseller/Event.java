/*
 * Builds an event view model from an EventDTO, copying ticket types, dates, location, images and
 * styling fields by reference. It picks one localized info entry for the selected language. The
 * only constructor takes the DTO, so an Event is always filled from one, and the setters can then
 * overwrite single fields. getInfo repeats the same choice rule used for brands: first language
 * match, then first entry, else null.
 */
package com.garrilin.streannott.model.reseller;

import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.Arrays;
import java.util.List;

public class Event {

    private String id;
    private DataInfo info;
    private List<String> landscapeImages;
    private String portraitImage;
    private String facebookUrl;
    private String twitterUrl;
    private List<TicketTypeDTO> ticketTypes;
    /**
     * Copied as a primitive long, so it defaults to 0 when the DTO value is 0; its unit is
     * whatever the DTO supplies, since nothing here converts it.
     */
    private long ticketSaleStart;
    private long eventStart;
    private String location;
    /**
     * Kept as the array the DTO returned, not a copy; toString prints its values through
     * Arrays.toString.
     */
    private double[] mapLocation;
    /**
     * Copied straight from the DTO; no check here that it is positive or fits the ticket types.
     */
    private long maxTicketsPerUser;
    private String logo;
    private String background;
    private String labelColor;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DataInfo getInfo() {
        return info;
    }

    public void setInfo(DataInfo info) {
        this.info = info;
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

    public long getMaxTicketsPerUser() {
        return maxTicketsPerUser;
    }

    public void setMaxTicketsPerUser(long maxTicketsPerUser) {
        this.maxTicketsPerUser = maxTicketsPerUser;
    }

    public List<TicketTypeDTO> getTicketTypes() {
        return ticketTypes;
    }

    public void setTicketTypes(List<TicketTypeDTO> ticketTypes) {
        this.ticketTypes = ticketTypes;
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

    /**
     * Reads every field from eventDTO in turn, so a null argument throws on the first line. Lists
     * and the mapLocation array are shared with the DTO rather than copied. The localized info is
     * chosen once, when the event is built.
     */
    public Event(EventDTO eventDTO) {
        this.id = eventDTO.getId();
        this.info = getInfo(eventDTO.getInfos());
        this.landscapeImages = eventDTO.getLandscapeImages();
        this.portraitImage = eventDTO.getPortraitImage();
        this.facebookUrl = eventDTO.getFacebookUrl();
        this.twitterUrl = eventDTO.getTwitterUrl();
        this.ticketTypes = eventDTO.getTicketTypes();
        this.ticketSaleStart = eventDTO.getTicketSaleStart();
        this.eventStart = eventDTO.getEventStart();
        this.location = eventDTO.getLocation();
        this.mapLocation = eventDTO.getMapLocation();
        this.maxTicketsPerUser = eventDTO.getMaxTicketsPerUser();
        this.logo = eventDTO.getLogo();
        this.background = eventDTO.getBackground();
        this.labelColor = eventDTO.getLabelColor();
    }

    /**
     * Picks the entry for the current language. With infos [en, DE] and selected language "DE",
     * "en" upper-cases to "EN" and fails, then "DE" matches and is returned. With selected "FR"
     * nothing matches, so the first entry, en, is returned. A null or empty list returns null, so
     * callers of getInfo() must allow for that.
     */
    private DataInfo getInfo(List<DataInfo> infos) {
        Logger.log("DataInfo getInfo");
        DataInfo info = null;
        if (infos != null && infos.size() > 0) {
            for (DataInfo dataInfo : infos) {
                Logger.log("AppSettingsInfoDTO getInfo " + dataInfo.getName());
                // The selected language is read again for each entry inside the loop, and the
                // entry's name is logged before the compare, so every entry checked is logged.
                if (dataInfo.getLanguageCode().toUpperCase().equals(SharedPreferencesHelper.getSelectedLanguage())) {
                    info = dataInfo;
                    break;
                }
            }
            if (info == null) {
                info = infos.get(0);
            }
            return info;
        }
        return null;
    }

    /**
     * Uses Arrays.toString for mapLocation so the coordinates print as values such as [1.5, 2.0]
     * rather than as an array reference; a null array prints as null.
     */
    @Override
    public String toString() {
        return "Event{" +
                "id='" + id + '\'' +
                ", info=" + info +
                ", landscapeImages=" + landscapeImages +
                ", portraitImage='" + portraitImage + '\'' +
                ", ticketSaleStart=" + ticketSaleStart +
                ", eventStart=" + eventStart +
                ", location='" + location + '\'' +
                ", mapLocation=" + Arrays.toString(mapLocation) +
                ", facebookUrl='" + facebookUrl + '\'' +
                ", twitterUrl='" + twitterUrl + '\'' +
                ", maxTicketsPerUser=" + maxTicketsPerUser +
                ", ticketTypes=" + ticketTypes +
                ", logo='" + logo + '\'' +
                ", background='" + background + '\'' +
                ", labelColor='" + labelColor + '\'' +
                '}';
    }
}
