package com.garrilin.streannott.model;

/**
 * Answer of services/configurations (asked of the load balancer): where this reseller's server,
 * web shop and inside-ad server are.
 */
public class ServerUrl {
    private String serverUrl;
    private String buyWebUrl;
    private String insideAdUrl;

    public String getServerUrl() {
        return serverUrl;
    }

    public String getBuyWebUrl() {
        return buyWebUrl;
    }

    public String getInsideAdUrl() {
        return insideAdUrl;
    }
}
