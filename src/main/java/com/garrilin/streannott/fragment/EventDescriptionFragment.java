/*
 * Shows the details of the currently stored event in read-only views. onCreateView inflates the
 * layout, init looks up the views, and populateEventDetails fills them from the event saved in
 * SharedPreferencesHelper. The sale-start line and the Facebook, Twitter and map-location icons
 * are shown or hidden depending on that event's data.
 */
package com.garrilin.streannott.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.Event;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.Date;

public class EventDescriptionFragment extends Fragment {

    /**
     * View references assigned in init and written by populateEventDetails; they belong to the
     * view inflated in the latest onCreateView call.
     */
    private TextView event_description;
    private ImageView event_details_facebook;
    private TextView event_details_location;
    private ImageView event_details_location_icon;
    private TextView event_details_time;
    private TextView event_details_time_goes_on_sale;
    private ImageView event_details_twitter;


    public EventDescriptionFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_event_description, container, false);
        // init must run before populateEventDetails, because the latter writes to the fields that
        // init assigns and the reverse order would reach null views.
        init(rootView);

        populateEventDetails();
        return rootView;
    }

    private void populateEventDetails() {
        // Builds an Event from the stored actual event each time the view is created, so the
        // screen reflects whichever event was saved last.
        Event event = new Event(SharedPreferencesHelper.getActualEvent());
        event_details_location.setText(event.getLocation());

        // The sale start is compared with the current time in epoch milliseconds; a start one hour
        // from now shows the "goes on sale" line, while a start already passed leaves that view as
        // the layout defines it.
        if (event.getTicketSaleStart() > new Date().getTime()) {
            event_details_time_goes_on_sale.setText(getString(R.string.goes_on_sale) + " " + DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(event.getTicketSaleStart()));
            event_details_time_goes_on_sale.setVisibility(View.VISIBLE);
        }
        event_details_time.setText(DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(event.getEventStart()));

        // A null URL and an empty URL both hide the icon; only a non-empty string shows it.
        if (event.getFacebookUrl() != null && !event.getFacebookUrl().isEmpty()) {
            event_details_facebook.setVisibility(View.VISIBLE);
        } else {
            event_details_facebook.setVisibility(View.GONE);
        }
        if (event.getTwitterUrl() != null && !event.getTwitterUrl().isEmpty()) {
            event_details_twitter.setVisibility(View.VISIBLE);
        } else {
            event_details_twitter.setVisibility(View.GONE);
        }

        // The location icon appears only for a map location array of exactly two entries; null,
        // one or three entries hide it.
        if (event.getMapLocation() != null && event.getMapLocation().length == 2) {
            event_details_location_icon.setVisibility(View.VISIBLE);
        } else {
            event_details_location_icon.setVisibility(View.GONE);
        }

        event_description.setText(event.getInfo().getDescription());
    }


    private void init(ViewGroup rootView) {
        event_description = (TextView) rootView.findViewById(R.id.event_description);
        event_details_facebook = (ImageView) rootView.findViewById(R.id.event_details_facebook);
        event_details_twitter = (ImageView) rootView.findViewById(R.id.event_details_twitter);
        event_details_time = (TextView) rootView.findViewById(R.id.event_details_time);
        event_details_time_goes_on_sale = (TextView) rootView.findViewById(R.id.event_details_time_goes_on_sale);
        event_details_location = (TextView) rootView.findViewById(R.id.event_details_location);
        event_details_location_icon = (ImageView) rootView.findViewById(R.id.event_details_location_icon);
        event_description = (TextView) rootView.findViewById(R.id.event_description);
    }

}
