/*
 * Holds one radio station, built from a RadioDTO with an optional CategoryDTO, from a
 * FeaturedContentDTO, or empty. The RadioDTO constructor copies images, type and social profiles,
 * and takes the external stream type from the publishing point. It narrows the radio's
 * per-language infos and the category's infos to one entry each, matching
 * SharedPreferencesHelper.getSelectedLanguage() and otherwise taking the first entry. Narrowing
 * the category changes the passed CategoryDTO itself.
 */
package com.garrilin.streannott.model.content;

import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Radio implements Serializable {

    private String id;

    private String imageLightBg;

    private String imageDarkBg;

    private String type;

    private String image;

    private String imagePlayer;

    private String facebookProfile;

    private String twitterProfile;

    private String instagramProfile;

    private String whatsappProfile;

    private CategoryDTO category;

    /**
     * One per-language entry, picked by findRadioInfo or, for a featured item, a new entry holding
     * only the name.
     */
    private RadioInfoDTO radioInfo;

    /**
     * Read from the DTO's publishing point; stays null when that point is null.
     */
    private String externalStreamType;

    /**
     * Primitive and false by default; neither constructor assigns it, so only setExternalStream
     * changes it.
     */
    private boolean isExternalStream;

    public Radio() {
    }

    /**
     * Minimal radio from a featured item: its one image fills imageLightBg and imagePlayer, and a
     * new RadioInfoDTO carries only the name; imageDarkBg, image, type and category stay null.
     */
    public Radio(FeaturedContentDTO featuredContentDTO) {
        this.id = featuredContentDTO.getId();
        this.imageLightBg = featuredContentDTO.getImage();

        RadioInfoDTO ri = new RadioInfoDTO();
        ri.setName(featuredContentDTO.getName());

        this.radioInfo = ri;

        this.imagePlayer = featuredContentDTO.getImage();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageLightBg() {
        return imageLightBg;
    }

    public void setImageLightBg(String imageLightBg) {
        this.imageLightBg = imageLightBg;
    }

    public String getImageDarkBg() {
        return imageDarkBg;
    }

    public void setImageDarkBg(String imageDarkBg) {
        this.imageDarkBg = imageDarkBg;
    }

    public CategoryDTO getCategory() {
        return category;
    }

    public void setCategory(CategoryDTO category) {
        this.category = category;
    }

    public RadioInfoDTO getRadioInfo() {
        return radioInfo;
    }

    public void setRadioInfos(RadioInfoDTO radioInfo) {
        this.radioInfo = radioInfo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExternalStreamType() {
        return externalStreamType;
    }

    public void setExternalStreamType(String externalStreamType) {
        this.externalStreamType = externalStreamType;
    }

    /**
     * A null categoryDTO leaves category unset; radio.getRadioInfos() is read for its size with no
     * null test, so that list must be non-null.
     */
    public Radio(RadioDTO radio, CategoryDTO categoryDTO) {
        this.id = radio.getId();
        this.imageLightBg = radio.getImageLightBg();
        this.imageDarkBg = radio.getImageDarkBg();
        this.type = radio.getType();
        this.image = radio.getImage();
        this.imagePlayer = radio.getImagePlayer();
        this.facebookProfile = radio.getFacebookProfile();
        this.twitterProfile = radio.getTwitterProfile();
        this.instagramProfile = radio.getInstagramProfile();
        this.whatsappProfile = radio.getWhatsappProfile();

        if (categoryDTO != null) {
            this.category = findCategory(categoryDTO);
        }
        // An empty list leaves radioInfo null and keeps findRadioInfo's get(0) fallback off it.
        if (radio.getRadioInfos().size() > 0) {
            this.radioInfo = findRadioInfo(radio.getRadioInfos());
        }

        if (radio.getPublishingPoint() != null) {
            this.externalStreamType = radio.getPublishingPoint().getExternalStreamType();
        }
    }

    /**
     * Chooses like Channel's findChannelInfo but without skipping null codes, so entries scanned
     * before a match need a non-null language code. Example: codes ["en", "fr"] with selected "FR"
     * returns "fr"; with "DE" returns "en".
     */
    private RadioInfoDTO findRadioInfo(List<RadioInfoDTO> radiosInfos) {
        for (RadioInfoDTO radioInfo : radiosInfos
        ) {
            if (radioInfo.getLanguageCode().toUpperCase().equals(SharedPreferencesHelper.getSelectedLanguage())) {
                return radioInfo;
            }
        }
        return radiosInfos.get(0);
    }

    /**
     * Sets the given category's infos, in place, to a new one-element list: the first entry whose
     * upper-cased code matches the selected language, else the first entry. The original infos
     * list must be non-null and non-empty. Example: ["es", "en"] with "EN" leaves just "en".
     */
    private CategoryDTO findCategory(CategoryDTO categoryDTO) {
        List<CategoryInfoDTO> currentCatInfos = categoryDTO.getCategoryInfos();
        List<CategoryInfoDTO> updatedCatInfos = new ArrayList<>();
        categoryDTO.setCategoryInfos(null);
        for (CategoryInfoDTO categoryInfoDTO : currentCatInfos) {
            if (categoryInfoDTO.getLanguageCode().toUpperCase().equals(SharedPreferencesHelper.getSelectedLanguage())) {
                updatedCatInfos.add(categoryInfoDTO);
                categoryDTO.setCategoryInfos(updatedCatInfos);
                return categoryDTO;
            }

        }
        updatedCatInfos.add(currentCatInfos.get(0));

        categoryDTO.setCategoryInfos(updatedCatInfos);
        return categoryDTO;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImagePlayer() {
        return imagePlayer;
    }

    public void setImagePlayer(String imagePlayer) {
        this.imagePlayer = imagePlayer;
    }

    public boolean isExternalStream() {
        return isExternalStream;
    }

    public void setExternalStream(boolean externalStream) {
        isExternalStream = externalStream;
    }

    public String getFacebookProfile() {
        return facebookProfile;
    }

    public void setFacebookProfile(String facebookProfile) {
        this.facebookProfile = facebookProfile;
    }

    public String getInstagramProfile() {
        return instagramProfile;
    }

    public void setInstagramProfile(String instagramProfile) {
        this.instagramProfile = instagramProfile;
    }

    public String getTwitterProfile() {
        return twitterProfile;
    }

    public void setTwitterProfile(String twitterProfile) {
        this.twitterProfile = twitterProfile;
    }

    public String getWhatsappProfile() {
        return whatsappProfile;
    }

    public void setWhatsappProfile(String whatsappProfile) {
        this.whatsappProfile = whatsappProfile;
    }
}
