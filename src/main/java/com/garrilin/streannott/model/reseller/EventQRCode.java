package com.garrilin.streannott.model.reseller;

/**
 * QR code image of an event and the web address it stands for.
 */
public class EventQRCode {

    private String qrCodeUrl;
    private String webUrl;

    public EventQRCode() {
    }

    public String getQrCodeUrl() {
        return qrCodeUrl;
    }

    public void setQrCodeUrl(String qrCodeUrl) {
        this.qrCodeUrl = qrCodeUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
