// Stand-in for the Samsung Smart View (multiscreen) SDK (not served by the registry): only the members this app calls.
package com.samsung.multiscreen;

/**
 * A TV found by discovery. Only discovery creates services, and the stand-in discovers none, so
 * callers only ever hold null.
 */
public class Service {
    private final String name;

    Service(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
