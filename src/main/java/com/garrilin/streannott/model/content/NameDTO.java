package com.garrilin.streannott.model.content;

import java.io.Serializable;

/**
 * A title of a video in one language, as sent in the video's "names" list.
 */
public class NameDTO implements Serializable {

    private String name;
    private String languageCode;

    public NameDTO() {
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
}
