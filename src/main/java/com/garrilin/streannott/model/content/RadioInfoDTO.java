/*
 * Holds four strings with plain getters and setters that store and return each value unchanged,
 * with no validation, so any of them may be null.
 */
package com.garrilin.streannott.model.content;

import java.io.Serializable;

/**
 * Text of one radio in one language. Radio(RadioDTO) picks one entry by languageCode.
 */
public class RadioInfoDTO implements Serializable {

    private String name;
    private String infoMessage;
    private String shortMessage;
    /**
     * The key a Radio matches on; kept exactly as received.
     */
    private String languageCode;

    /**
     * Leaves all four fields null.
     */
    public RadioInfoDTO() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfoMessage() {
        return infoMessage;
    }

    public void setInfoMessage(String infoMessage) {
        this.infoMessage = infoMessage;
    }

    public String getShortMessage() {
        return shortMessage;
    }

    public void setShortMessage(String shortMessage) {
        this.shortMessage = shortMessage;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
