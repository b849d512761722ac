package com.garrilin.streannott.model.content;

/**
 * Answer of invalidating or revalidating a ticket: ok says whether the change was made, and
 * reservation is the ticket as it stands now.
 */
public class TicketReservationWrapper {

    private boolean ok;
    private TicketReservation reservation;

    public TicketReservationWrapper() {
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public TicketReservation getReservation() {
        return reservation;
    }

    public void setReservation(TicketReservation reservation) {
        this.reservation = reservation;
    }
}
