/*
 * Holds one language's terms text and its code, filled field by field through the empty
 * constructor and the setters.
 */
package com.garrilin.streannott.model.reseller;

import java.io.Serializable;

/**
 * Reseller texts in one language. Reseller picks one entry by languageCode.
 */
public class ResellerInfoDTO implements Serializable {

    /**
     * The text is stored exactly as sent and may be null. This class has no fallback to another
     * language's entry.
     */
    private String termsAndConditionsText;
    private String languageCode;

    public ResellerInfoDTO() {
    }

    public String getTermsAndConditionsText() {
        return termsAndConditionsText;
    }

    public void setTermsAndConditionsText(String termsAndConditionsText) {
        this.termsAndConditionsText = termsAndConditionsText;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
