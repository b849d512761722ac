/*
 * Binds Event items to grid cells, reusing cells through a ViewHolder kept in the tag. Each bind
 * cancels and clears the image before an optional load and writes every text field. As a result, a
 * recycled cell carries nothing over from the event it showed before.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.Event;
import com.garrilin.streannott.util.DateTimeParser;

/**
 * Grid of the reseller's events: portrait image, name, start date and location of each.
 */
public class EventsAdapter extends ArrayAdapter<Event> {

    private final Context context;

    public EventsAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Not null-checked: the image, info, start time and location are all read from it
        // directly.
        Event item = getItem(position);
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_events, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The image loads only when its URL contains "http"; a recycled row is cleared first so it
        // never shows the previous event's image.
        Picasso.get().cancelRequest(holder.item_events_image);
        holder.item_events_image.setImageDrawable(null);
        if (item.getPortraitImage() != null && item.getPortraitImage().contains("http")) {
            Picasso.get().load(item.getPortraitImage()).into(holder.item_events_image);
        }

        // An event without info shows an empty name, which still replaces the name left in a
        // recycled cell.
        holder.item_events_name.setText(item.getInfo() != null ? item.getInfo().getName() : "");
        // Uses the same DateTimeParser formatter as the reminder and cash-out lists.
        holder.item_events_time.setText(DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(item.getEventStart()));
        // Set on every bind, even when the location is null, so a recycled cell never keeps the
        // previous event's location.
        holder.item_events_location.setText(item.getLocation());

        return view;
    }

    public static class ViewHolder {
        private final ImageView item_events_image;
        private final TextView item_events_name;
        private final TextView item_events_time;
        private final TextView item_events_location;

        public ViewHolder(View view) {
            item_events_image = (ImageView) view.findViewById(R.id.item_events_image);
            item_events_name = (TextView) view.findViewById(R.id.item_events_name);
            item_events_time = (TextView) view.findViewById(R.id.item_events_time);
            item_events_location = (TextView) view.findViewById(R.id.item_events_location);
        }
    }

}
