package com.garrilin.streannott.model.content;

import java.io.Serializable;

/**
 * Name of one category in one language. CategoryDTO holds a list of these, and VideoOnDemand
 * narrows that list to one entry by languageCode.
 */
public class CategoryInfoDTO implements Serializable {

    private String id;
    private String name;
    private String languageCode;

    public CategoryInfoDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
