/*
 * Builds a brand view model from a BrandDTO, copying its id, logo and durations by reference and
 * reducing its list of localized infos to one entry. getInfo picks the first entry whose
 * upper-cased language code equals the selected language from SharedPreferencesHelper. It falls
 * back to the first entry when none match, and gives null when the list is null or empty.
 */
package com.garrilin.streannott.model.reseller;

import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class Brand {

    private String id;
    private DataInfo info;
    private String logo;
    private List<Integer> durations;

    public Brand() {
    }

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public List<Integer> getDurations() {
        return durations;
    }

    public void setDurations(List<Integer> durations) {
        this.durations = durations;
    }

    public Brand(String id, DataInfo info, String logo, List<Integer> durations) {
        this.id = id;
        this.info = info;
        this.logo = logo;
        this.durations = durations;
    }

    /**
     * A null brandDTO throws a NullPointerException on the first read; the info choice is made
     * once here, so changing the selected language later does not change this brand's info.
     */
    public Brand(BrandDTO brandDTO) {
        this.id = brandDTO.getId();
        this.info = getInfo(brandDTO.getInfos());
        this.logo = brandDTO.getLogo();
        this.durations = brandDTO.getDurations();
    }

    private DataInfo getInfo(List<DataInfo> infos) {
        Logger.log("DataInfo getInfo");
        DataInfo info = null;
        if (infos != null && infos.size() > 0) {
            for (DataInfo dataInfo : infos) {
                Logger.log("AppSettingsInfoDTO getInfo " + dataInfo.getName());
                // Only the entry's code is upper-cased, so a selected language stored in lower
                // case never matches; an entry with a null language code throws here.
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

}
