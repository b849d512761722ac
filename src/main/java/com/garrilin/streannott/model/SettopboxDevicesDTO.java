package com.garrilin.streannott.model;

/**
 * A set-top box registered to the user, with the name it was saved under.
 */
public class SettopboxDevicesDTO {

    private String id;
    private String name;

    public SettopboxDevicesDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
