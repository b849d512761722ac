package com.garrilin.streannott.model.content;

import java.io.Serializable;

/**
 * Text of one channel in one language. Channel(ChannelDTO) picks one entry by languageCode.
 */
public class ChannelInfo implements Serializable {

    private String infoMessage;
    private String languageCode;

    public ChannelInfo() {
    }

    public String getInfoMessage() {
        return infoMessage;
    }

    public void setInfoMessage(String infoMessage) {
        this.infoMessage = infoMessage;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
