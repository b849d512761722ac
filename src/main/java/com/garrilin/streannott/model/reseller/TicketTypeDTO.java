/*
 * Carries one ticket kind of an event between the server's JSON and the app: its texts per
 * language as DataInfo entries, how many tickets exist and are reserved, its price and its image,
 * each with a plain getter and setter.
 */
package com.garrilin.streannott.model.reseller;

import java.util.List;

/**
 * A kind of ticket of an event, with its texts in every language. price is in cents.
 * TicketType is its one-language form.
 */
public class TicketTypeDTO {

    private String id;
    /**
     * Null until set; the getter hands back this same list, so changes made through it change this
     * object.
     */
    private List<DataInfo> infos;
    private long totalTickets;
    private long reservedTickets;
    private long price;
    private String image;

    public TicketTypeDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<DataInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<DataInfo> infos) {
        this.infos = infos;
    }

    public long getTotalTickets() {
        return totalTickets;
    }

    public void setTotalTickets(long totalTickets) {
        this.totalTickets = totalTickets;
    }

    public long getReservedTickets() {
        return reservedTickets;
    }

    public void setReservedTickets(long reservedTickets) {
        this.reservedTickets = reservedTickets;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
