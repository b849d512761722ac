/*
 * Holds a plan as a mutable wire object. Its numeric and flag fields are boxed types, so each can
 * also be null when not sent. The content lists reuse the content DTOs, so a plan carries whole
 * content objects rather than only ids. Because the class is Serializable, every type placed in
 * these lists must be Serializable too, or serializing the plan throws NotSerializableException.
 */
package com.garrilin.streannott.model.reseller;

import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.model.content.ShowDTO;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;

import java.io.Serializable;
import java.util.List;

/**
 * A package plan as the server sends it, with its texts in every language and the content it
 * unlocks. PackagePlan is its one-language form. Serializable because BasicResellerDTO holds a
 * list of these.
 */
public class PackagePlanDTO implements Serializable {

    private String id;
    private String paymentType;
    /**
     * price is a boxed Long that is null when left out. Unboxing it into a long for arithmetic
     * then throws a NullPointerException, so check for null first.
     */
    private Long price;
    /**
     * isForSale is a Boolean object, so a plain if on getIsForSale() throws when it is null, while
     * Boolean.TRUE.equals(getIsForSale()) treats null as false.
     */
    private Boolean isForSale;
    private Long recordingSecondsAvalable;
    /**
     * maxDevices and durationInDays are boxed as well, so null means the value was not given,
     * which is different from 0.
     */
    private Integer maxDevices;
    private Integer durationInDays;
    private List<PackagePlanInfoDTO> packagePlanInfos;
    /**
     * Each content list may be null rather than empty when the plan unlocks nothing of that kind,
     * so callers must check for both.
     */
    private List<ChannelDTO> channels;
    private List<VideoOnDemandDTO> vods;
    private List<RadioDTO> radios;
    private List<ShowDTO> shows;
    /**
     * news uses the same VideoOnDemandDTO type as vods, so only the list an item sits in tells a
     * news item from a video.
     */
    private List<VideoOnDemandDTO> news;

    public PackagePlanDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public Boolean getIsForSale() {
        return isForSale;
    }

    public void setIsForSale(Boolean isForSale) {
        this.isForSale = isForSale;
    }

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

    public Integer getDurationInDays() {
        return durationInDays;
    }

    public void setDurationInDays(Integer durationInDays) {
        this.durationInDays = durationInDays;
    }

    public List<PackagePlanInfoDTO> getPackagePlanInfos() {
        return packagePlanInfos;
    }

    public void setPackagePlanInfos(List<PackagePlanInfoDTO> packagePlanInfos) {
        this.packagePlanInfos = packagePlanInfos;
    }

    public List<ChannelDTO> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelDTO> channels) {
        this.channels = channels;
    }

    public List<VideoOnDemandDTO> getVods() {
        return vods;
    }

    public void setVods(List<VideoOnDemandDTO> vods) {
        this.vods = vods;
    }

    public List<RadioDTO> getRadios() {
        return radios;
    }

    public void setRadios(List<RadioDTO> radios) {
        this.radios = radios;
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
}
