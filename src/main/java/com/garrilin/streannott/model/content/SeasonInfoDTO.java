/*
 * Holds one season's name and description in one language, filled field by field through the empty
 * constructor and the setters; because it is Serializable, Java serialization of an object that
 * holds it does not fail on it.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;

/**
 * Name and description of one season in one language. Season(SeasonDTO) picks one entry by
 * languageCode.
 */
public class SeasonInfoDTO implements Serializable {

    private String name;
    private String description;
    /**
     * languageCode is the only field that tells one entry from another in a list of these, and
     * nothing here checks its case or format.
     */
    private String languageCode;

    public SeasonInfoDTO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
