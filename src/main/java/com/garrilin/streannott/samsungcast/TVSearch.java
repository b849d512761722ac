package com.garrilin.streannott.samsungcast;

/**
 * Discovery of Samsung TVs on the local network. The multiscreen SDK stand-in has no discovery,
 * so a search never starts and stopDiscovery only clears the flag.
 */
public class TVSearch {

    private boolean searching;

    public boolean isSearching() {
        return searching;
    }

    public void stopDiscovery() {
        searching = false;
    }
}
