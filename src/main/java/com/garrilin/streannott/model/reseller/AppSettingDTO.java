/*
 * Plain data holder for a setting as received, carrying every language variant of its info in one
 * list, which AppSetting reduces to a single entry.
 */
package com.garrilin.streannott.model.reseller;

import java.util.List;

public class AppSettingDTO {

    private String id;
    private String image;
    private String tag;
    private String parentSettingId;
    private String selectedImagePath;
    /**
     * May be null or empty; AppSetting then leaves its info null.
     */
    private List<AppSettingsInfoDTO> appSettingInfos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getParentSettingId() {
        return parentSettingId;
    }

    public void setParentSettingId(String parentSettingId) {
        this.parentSettingId = parentSettingId;
    }

    public String getSelectedImagePath() {
        return selectedImagePath;
    }

    public void setSelectedImagePath(String selectedImagePath) {
        this.selectedImagePath = selectedImagePath;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object.
     */
    public List<AppSettingsInfoDTO> getAppSettingInfos() {
        return appSettingInfos;
    }

    public void setAppSettingInfos(List<AppSettingsInfoDTO> appSettingInfos) {
        this.appSettingInfos = appSettingInfos;
    }

    /**
     * Prints all six fields, with the info list rendered by the list's own toString.
     */
    @Override
    public String toString() {
        return "AppSettingDTO{" +
                "id='" + id + '\'' +
                ", image='" + image + '\'' +
                ", tag='" + tag + '\'' +
                ", parentSettingId='" + parentSettingId + '\'' +
                ", selectedImagePath='" + selectedImagePath + '\'' +
                ", appSettingInfos=" + appSettingInfos +
                '}';
    }
}
