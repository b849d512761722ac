package com.garrilin.streannott.model.reseller;

import java.io.Serializable;

/**
 * A language the reseller offers: its name, code and flag image. Serializable because
 * BasicResellerDTO holds these.
 */
public class LanguageDTO implements Serializable {

    private String name;
    private String languageCode;
    private String image;

    public LanguageDTO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
