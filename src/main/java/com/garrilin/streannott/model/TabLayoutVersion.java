package com.garrilin.streannott.model;

/**
 * Version of the reseller's tab layout. null when the server has none.
 */
public class TabLayoutVersion {

    private Integer version;

    public TabLayoutVersion() {
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
