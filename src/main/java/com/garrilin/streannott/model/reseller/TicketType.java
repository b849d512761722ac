/*
 * Holds one ticket type's id, one localized info entry, total and reserved counts, price and
 * image. An instance is built either from explicit values or from a TicketTypeDTO. The DTO path
 * narrows the DTO's list of DataInfo entries to one, chosen by the language currently selected in
 * shared preferences.
 */
package com.garrilin.streannott.model.reseller;

import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.Serializable;
import java.util.List;

public class TicketType implements Serializable {

    private String id;
    /**
     * A single entry, not a list. Because the class is Serializable, serializing a TicketType also
     * serializes this DataInfo when it is non-null.
     */
    private DataInfo info;
    /**
     * Counts are stored as given; nothing here checks that reservedTickets stays at or below
     * totalTickets.
     */
    private long totalTickets;
    private long reservedTickets;
    private long price;
    private String image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DataInfo getInfo() {
        return info;
    }

    public void setInfo(DataInfo info) {
        this.info = info;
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

    public TicketType(String id, DataInfo info, long totalTickets, long reservedTickets, long price, String image) {
        this.id = id;
        this.info = info;
        this.totalTickets = totalTickets;
        this.reservedTickets = reservedTickets;
        this.price = price;
        this.image = image;
    }

    /**
     * Copies each DTO field directly except infos, which getInfo narrows to one entry. The DTO
     * must be non-null.
     */
    public TicketType(TicketTypeDTO ticketTypeDTO) {
        this.id = ticketTypeDTO.getId();
        this.info = getInfo(ticketTypeDTO.getInfos());
        this.totalTickets = ticketTypeDTO.getTotalTickets();
        this.reservedTickets = ticketTypeDTO.getReservedTickets();
        this.price = ticketTypeDTO.getPrice();
        this.image = ticketTypeDTO.getImage();
    }

    /**
     * Returns the first entry whose upper-cased language code equals the selected language,
     * otherwise the first entry, otherwise null for a null or empty list. With codes [en, de] and
     * DE selected, it returns the de entry; with FR selected, it returns the en entry.
     */
    private DataInfo getInfo(List<DataInfo> infos) {
        Logger.log("TicketType DataInfo getInfo");
        if(infos != null && infos.size() > 0){
            for (DataInfo info: infos) {
                Logger.log("TicketType DataInfo getInfo " + info.getName());
                // Only the entry's code is upper-cased, so a match also needs the stored selection
                // to be in upper case.
                if(info.getLanguageCode().toUpperCase().equals(SharedPreferencesHelper.getSelectedLanguage())){
                    return info;
                }
            }
            return infos.get(0);
        }else{
            return null;
        }
    }
}
