/*
 * Holds the server's record of the device the app runs on, as a bean with a no-argument
 * constructor and one getter and setter per field, so a JSON mapper or the caller can fill it.
 */
package com.garrilin.streannott.model.user;

/**
 * This device as the server knows it. kind is "phone", "tablet" or "stb".
 */
public class Device {

    /**
     * Every field is a String and stays null until it is set or read from JSON.
     */
    private String id;
    private String macAddress;
    private String model;
    private String kind;
    private String osVersion;
    private String signature;

    public Device() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
