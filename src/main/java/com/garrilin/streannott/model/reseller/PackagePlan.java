/*
 * Holds a package plan converted from a PackagePlanDTO, keeping one localized info entry in place
 * of the DTO's list of per-language entries. The converting constructor copies every scalar field
 * and the content lists as given, then calls getInfo, which reads the selected language from
 * SharedPreferencesHelper during construction. Because the choice is made once, a later change of
 * the selected language does not change packagePlanInfo on an existing instance. The purchased
 * flag is not part of the conversion and stays false until setPurchased is called.
 */
package com.garrilin.streannott.model.reseller;

import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.model.content.ShowDTO;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class PackagePlan {

    private String id;
    private String paymentType;
    private Long price;
    /**
     * These boxed fields can hold null, unlike purchased, so callers must check them before
     * unboxing.
     */
    private Boolean isForSale;
    private Long recordingSecondsAvalable;
    private Integer maxDevices;
    private Integer durationInDays;
    private PackagePlanInfoDTO packagePlanInfo;
    private List<ChannelDTO> channels;
    private List<VideoOnDemandDTO> vods;
    private List<RadioDTO> radios;
    private List<ShowDTO> shows;
    private List<VideoOnDemandDTO> news;
    private boolean purchased;

    public PackagePlan() {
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

    public PackagePlanInfoDTO getPackagePlanInfo() {
        return packagePlanInfo;
    }

    public void setPackagePlanInfo(PackagePlanInfoDTO packagePlanInfo) {
        this.packagePlanInfo = packagePlanInfo;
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

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public PackagePlan(PackagePlanDTO packagePlan) {
        this.id = packagePlan.getId();
        this.paymentType = packagePlan.getPaymentType();
        this.price = packagePlan.getPrice();
        this.isForSale = packagePlan.getIsForSale();
        this.recordingSecondsAvalable = packagePlan.getRecordingSecondsAvalable();
        this.maxDevices = packagePlan.getMaxDevices();
        this.durationInDays = packagePlan.getDurationInDays();
        this.packagePlanInfo = getInfo(packagePlan.getPackagePlanInfos());
        // The constructor makes no copies of the lists itself; it stores whatever the DTO getters
        // return.
        this.channels = packagePlan.getChannels();
        this.vods = packagePlan.getVods();
        this.radios = packagePlan.getRadios();
        this.shows = packagePlan.getShows();
        this.news = packagePlan.getNews();
    }

    /**
     * Returns the first entry whose upper-cased language code equals the selected language; for
     * example, with the selection "DE" and entries coded "en" and "de", the second entry is
     * returned. Only the entry's code is upper-cased, so a selection containing lower-case letters
     * does not match. If no entry matches, the first entry is the fallback, and a null or empty
     * list yields null.
     */
    private PackagePlanInfoDTO getInfo(List<PackagePlanInfoDTO> packagePlanInfoDTOS) {
        String currentLanguage = SharedPreferencesHelper.getSelectedLanguage();
        if (packagePlanInfoDTOS != null && packagePlanInfoDTOS.size() > 0) {
            for (PackagePlanInfoDTO packagePlanInfoDTO : packagePlanInfoDTOS) {
                // Each entry checked must have a non-null language code, since toUpperCase is
                // called on it before any match is found.
                if (packagePlanInfoDTO.getLanguageCode().toUpperCase().equals(currentLanguage)) {
                    return packagePlanInfoDTO;
                }
            }

            return packagePlanInfoDTOS.get(0);
        }
        return null;
    }

    @Override
    public String toString() {
        // purchased does not appear in the output.
        return "PackagePlan{" +
                "id='" + id + '\'' +
                ", paymentType='" + paymentType + '\'' +
                ", price=" + price +
                ", isForSale=" + isForSale +
                ", recordingSecondsAvalable=" + recordingSecondsAvalable +
                ", maxDevices=" + maxDevices +
                ", durationInDays=" + durationInDays +
                ", packagePlanInfo=" + packagePlanInfo +
                ", channels=" + channels +
                ", vods=" + vods +
                ", radios=" + radios +
                ", shows=" + shows +
                ", news=" + news +
                '}';
    }
}
