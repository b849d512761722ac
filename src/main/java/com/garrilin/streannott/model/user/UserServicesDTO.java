/*
 * Bundles content lists, service entries, purchased-content ids and two numeric limits behind
 * plain accessors. The exception is categoryVods, kept as an untyped Object and converted on each
 * read into a map from key to VideoOnDemandDTO list by a Gson round trip. expirationMilis is
 * transient, so it stays out of JSON handled through Gson.
 */
package com.garrilin.streannott.model.user;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.model.content.ShowDTO;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.YoutubeVideos;

import java.util.List;
import java.util.Map;

public class UserServicesDTO {

    /**
     * These boxed values may be null when never set, so callers that unbox them must check first.
     */
    private Long recordingSecondsAvalable;
    private Integer maxDevices;
    private List<ChannelDTO> channels;
    private List<RadioDTO> radios;
    private List<VideoOnDemandDTO> vods;
    private List<ShowDTO> shows;
    private List<VideoOnDemandDTO> news;
    private List<YoutubeVideos> youtubeVideos;
    private List<ServiceDTO> services;
    /**
     * Declared as Object so it can hold any untyped structure; setCategoryVods accepts anything,
     * and only getCategoryVods gives it a type.
     */
    private Object categoryVods;
    /**
     * Gson skips transient fields by default, so this value is neither written to nor read from
     * JSON and stays 0 after parsing until set.
     */
    private transient long expirationMilis;
    private List<String> purchasedContent;

    public Long getRecordingSecondsAvalable() {
        return recordingSecondsAvalable;
    }

    public void setRecordingSecondsAvalable(Long recordingSecondsAvalable) {
        this.recordingSecondsAvalable = recordingSecondsAvalable;
    }

    public Integer getMaxDevices() {
        return maxDevices;
    }

    public void setMaxDevices(Integer maxDevices) {
        this.maxDevices = maxDevices;
    }

    public List<ChannelDTO> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelDTO> channels) {
        this.channels = channels;
    }

    public List<RadioDTO> getRadios() {
        return radios;
    }

    public void setRadios(List<RadioDTO> radios) {
        this.radios = radios;
    }

    public List<VideoOnDemandDTO> getVods() {
        return vods;
    }

    public void setVods(List<VideoOnDemandDTO> vods) {
        this.vods = vods;
    }

    public List<ShowDTO> getShows() {
        return shows;
    }

    public void setShows(List<ShowDTO> shows) {
        this.shows = shows;
    }

    public List<VideoOnDemandDTO> getNews() {
        return news;
    }

    public void setNews(List<VideoOnDemandDTO> news) {
        this.news = news;
    }

    public List<YoutubeVideos> getYoutubeVideos() {
        return youtubeVideos;
    }

    public void setYoutubeVideos(List<YoutubeVideos> youtubeVideos) {
        this.youtubeVideos = youtubeVideos;
    }

    public List<ServiceDTO> getServices() {
        return services;
    }

    public void setServices(List<ServiceDTO> services) {
        this.services = services;
    }

    public long getExpirationMilis() {
        return expirationMilis;
    }

    public void setExpirationMilis(long expirationMilis) {
        this.expirationMilis = expirationMilis;
    }

    public void setCategoryVods(Object categoryVods) {
        this.categoryVods = categoryVods;
    }

    /**
     * Any non-Map value, including null, yields null. A Map is written to JSON and parsed back
     * with a TypeToken, so a key mapped to a list of untyped inner maps comes back as that key
     * mapped to a List of VideoOnDemandDTO.
     */
    public Map<String, List<VideoOnDemandDTO>> getCategoryVods() {
        if (categoryVods instanceof Map) {
            try {
                // Each call builds a new map and new VideoOnDemandDTO objects, so edits to the
                // result do not reach the stored field, and the cost grows with the map's size.
                String json = new Gson().toJson(categoryVods);
                Map<String, List<VideoOnDemandDTO>> map = new Gson().fromJson(json, new TypeToken<Map<String, List<VideoOnDemandDTO>>>() {
                }.getType());
                return map;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public List<String> getPurchasedContent() {
        return purchasedContent;
    }

    public void setPurchasedContent(List<String> purchasedContent) {
        this.purchasedContent = purchasedContent;
    }

    @Override
    public String toString() {
        // Prints categoryVods as stored rather than converted, and includes the transient
        // expirationMilis.
        return "UserServicesDTO{" +
                "recordingSecondsAvalable=" + recordingSecondsAvalable +
                ", maxDevices=" + maxDevices +
                ", channels=" + channels +
                ", radios=" + radios +
                ", vods=" + vods +
                ", shows=" + shows +
                ", news=" + news +
                ", youtubeVideos=" + youtubeVideos +
                ", services=" + services +
                ", categoryVods=" + categoryVods +
                ", expirationMilis=" + expirationMilis +
                ", purchasedContent=" + purchasedContent +
                '}';
    }
}
