package com.garrilin.streannott.model.reseller;

import java.io.Serializable;

/**
 * Name and description of one package plan in one language. PackagePlan(PackagePlanDTO) picks
 * one entry by languageCode.
 */
public class PackagePlanInfoDTO implements Serializable {

    private String name;
    private String description;
    private String languageCode;

    public PackagePlanInfoDTO() {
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
