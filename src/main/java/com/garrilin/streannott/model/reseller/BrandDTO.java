package com.garrilin.streannott.model.reseller;

import java.util.List;

/**
 * A brand as the server sends it, with its texts in every language. Brand is its one-language form.
 */
public class BrandDTO {

    private String id;
    private List<DataInfo> infos;
    private String logo;
    private List<Integer> durations;

    public BrandDTO() {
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
}
