package com.garrilin.streannott.model;

/**
 * The server's clock (ms), used to work out the difference to the device clock.
 */
public class ServerTime {

    private long serverTime;

    public ServerTime() {
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }
}
