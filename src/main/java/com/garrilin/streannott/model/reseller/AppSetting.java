/*
 * Turns an AppSettingDTO with several language variants into a setting that holds just one
 * variant, chosen by the selected language, or builds a local setting from a tag and a
 * description.
 */
package com.garrilin.streannott.model.reseller;

import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class AppSetting {

    private String id;
    private String image;
    private String tag;
    private String parentSettingId;
    private String selectedImagePath;
    private AppSettingsInfoDTO appSettingInfo;

    public AppSetting() {
    }

    /**
     * id is still null at this point, so the info is created with a null id; only tag and info are
     * set.
     */
    public AppSetting(String tag, String settingDescription) {
        this.tag = tag;
        this.appSettingInfo = new AppSettingsInfoDTO(id, settingDescription, "");
    }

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

    public AppSettingsInfoDTO getAppSettingInfo() {
        return appSettingInfo;
    }

    public void setAppSettingInfo(AppSettingsInfoDTO appSettingInfo) {
        this.appSettingInfo = appSettingInfo;
    }

    /**
     * Copies the DTO fields as they are; only the info list is reduced to one entry.
     */
    public AppSetting(AppSettingDTO dto) {
        this.id = dto.getId();
        this.image = dto.getImage();
        this.tag = dto.getTag();
        this.parentSettingId = dto.getParentSettingId();
        this.selectedImagePath = dto.getSelectedImagePath();
        this.appSettingInfo = getInfo(dto.getAppSettingInfos());
    }

    /**
     * Returns the first info whose upper-cased language code equals the selected language, else
     * the first entry, and null for a null or empty list, so getAppSettingInfo can return null.
     * Each entry checked before a match must have a non-null language code.
     */
    private AppSettingsInfoDTO getInfo(List<AppSettingsInfoDTO> list) {
        if (list != null && list.size() > 0) {
            for (AppSettingsInfoDTO dto : list) {
                if (dto.getLanguageCode().toUpperCase().equals(SharedPreferencesHelper.getSelectedLanguage()))
                    return dto;
            }
            return list.get(0);
        }
        return null;
    }

}
