package com.garrilin.streannott.model.reseller;

import java.io.Serializable;

/**
 * Name and description of an event, ticket type or brand in one language. Serializable because
 * TicketType holds one and travels as an Intent extra.
 */
public class DataInfo implements Serializable {

    private String name;
    private String description;
    private String languageCode;

    public DataInfo() {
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
