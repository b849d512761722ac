/*
 * Adapter that fills one row per TicketType with its name, its price in dollars, and either the
 * remaining ticket count or a red sold-out label. Rows are reused through a ViewHolder stored in
 * the view's tag. Every text and the reservation color are set on each bind, so no value carries
 * over from a reused row.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.TicketType;

/**
 * Lists an event's ticket types: name, price and how many tickets are left, or sold out in red.
 */
public class TicketsAdapter extends ArrayAdapter<TicketType> {

    private final Context context;

    public TicketsAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TicketType item = getItem(position);
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_tickets, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A ticket whose info is null shows an empty name instead of throwing.
        holder.item_tickets_name.setText(item.getInfo() != null ? item.getInfo().getName() : "");
        // Prices are held in cents: 1999 shows as "$19.99", as on the ticket details screen.
        holder.item_tickets_price.setText("$" + ((float) item.getPrice()) / 100);

        // Same rule as the list click: tickets are left while the total exceeds the reserved count.
        if (item.getTotalTickets() > item.getReservedTickets()) {
            // A total of 100 with 40 reserved shows "60", then the from string, "100", then the
            // more string, separated by spaces.
            holder.item_tickets_reservation.setText((item.getTotalTickets() - item.getReservedTickets()) + " " + context.getString(R.string.from) + " " + item.getTotalTickets() + " " + context.getString(R.string.more));
            // The color is reset to the name's color because a reused row may still be red from a
            // sold-out ticket.
            holder.item_tickets_reservation.setTextColor(holder.item_tickets_name.getCurrentTextColor());
        } else {
            // Reached whenever the reserved count equals or exceeds the total, including a total
            // of 0.
            holder.item_tickets_reservation.setText(context.getString(R.string.sold_out));
            holder.item_tickets_reservation.setTextColor(Color.RED);
        }

        return view;
    }

    /**
     * The three text views are found once per inflated row and reused on later binds.
     */
    public static class ViewHolder {
        private final TextView item_tickets_name;
        private final TextView item_tickets_price;
        private final TextView item_tickets_reservation;

        public ViewHolder(View view) {
            item_tickets_name = (TextView) view.findViewById(R.id.item_tickets_name);
            item_tickets_price = (TextView) view.findViewById(R.id.item_tickets_price);
            item_tickets_reservation = (TextView) view.findViewById(R.id.item_tickets_reservation);
        }
    }

}
