/*
 * Keeps one reservation as a mutable record, filled through the empty constructor and the setters.
 * It holds the whole EventDTO rather than only an event id, so the event's details travel with the
 * ticket. The purchase data sits in the first four fields, and the scan data in the last four.
 */
package com.garrilin.streannott.model.content;

import com.garrilin.streannott.model.reseller.EventDTO;

/**
 * A bought ticket: the event it is for, its barcode image and seat. When the ticket was
 * scanned, usedDate (ms) and the names of who marked it are set.
 */
public class TicketReservation {

    private String id;
    private EventDTO event;
    private String ticketBarcodeUrl;
    private String seatNumber;
    /**
     * usedDate is a primitive long, so a ticket that was never scanned reads 0 rather than null; a
     * test for "already used" has to compare with 0.
     */
    private long usedDate;
    /**
     * The three marked-by names are separate strings, and any of them may be null on its own. The
     * class never joins them, so code that shows who scanned the ticket builds the full name
     * itself.
     */
    private String markedByUsername;
    private String markedByFirstName;
    private String markedByLastName;

    public TicketReservation() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public EventDTO getEvent() {
        return event;
    }

    public void setEvent(EventDTO event) {
        this.event = event;
    }

    public String getTicketBarcodeUrl() {
        return ticketBarcodeUrl;
    }

    public void setTicketBarcodeUrl(String ticketBarcodeUrl) {
        this.ticketBarcodeUrl = ticketBarcodeUrl;
    }

    public String getSeatNumber() {
        return seatNumber;
    }

    public void setSeatNumber(String seatNumber) {
        this.seatNumber = seatNumber;
    }

    public long getUsedDate() {
        return usedDate;
    }

    public void setUsedDate(long usedDate) {
        this.usedDate = usedDate;
    }

    public String getMarkedByUsername() {
        return markedByUsername;
    }

    public void setMarkedByUsername(String markedByUsername) {
        this.markedByUsername = markedByUsername;
    }

    public String getMarkedByFirstName() {
        return markedByFirstName;
    }

    public void setMarkedByFirstName(String markedByFirstName) {
        this.markedByFirstName = markedByFirstName;
    }

    public String getMarkedByLastName() {
        return markedByLastName;
    }

    public void setMarkedByLastName(String markedByLastName) {
        this.markedByLastName = markedByLastName;
    }
}
