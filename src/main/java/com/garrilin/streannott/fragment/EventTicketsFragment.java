/*
 * Lists the current event's ticket types and opens a purchase screen for the one clicked. init
 * reads the stored event and converts each TicketTypeDTO into a TicketType. populateListview then
 * hands that list to a TicketsAdapter and handles clicks. A click starts TicketDetailsActivity
 * with the ticket, the event id, the per-user limit and a referrer, or shows a sold-out toast when
 * none remain.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.TicketDetailsActivity;
import com.garrilin.streannott.adapter.normal.TicketsAdapter;
import com.garrilin.streannott.model.reseller.EventDTO;
import com.garrilin.streannott.model.reseller.TicketType;
import com.garrilin.streannott.model.reseller.TicketTypeDTO;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class EventTicketsFragment extends Fragment {


    private EventDTO event;
    private ListView event_tickets_listview;
    /**
     * Cleared at the start of each init, so a recreated view does not append the same types twice.
     */
    List<TicketType> ticketTypes = new ArrayList<>();

    public EventTicketsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_event_tickets, container, false);
        init(rootView);

        populateListview();
        return rootView;
    }

    private void init(ViewGroup rootView) {
        event_tickets_listview = (ListView) rootView.findViewById(R.id.event_tickets_listview);
        event = SharedPreferencesHelper.getActualEvent();
        ticketTypes.clear();
        // A null event or a null ticket list leaves the list empty, so the screen shows no rows.
        if (event != null && event.getTicketTypes() != null) {
            for (TicketTypeDTO t : event.getTicketTypes()) {
                ticketTypes.add(new TicketType(t));
            }
        }
    }


    private void populateListview() {
        final TicketsAdapter adapter = new TicketsAdapter(getActivity());
        adapter.addAll(ticketTypes);
        event_tickets_listview.setAdapter(adapter);
        event_tickets_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TicketType clickedTicket = (TicketType) parent.getItemAtPosition(position);
                // A type can be bought only while total exceeds reserved; for example, 100 total
                // with 100 reserved counts as sold out.
                if (clickedTicket.getTotalTickets() > clickedTicket.getReservedTickets()) {
                    Logger.log("Lets buy ticket event: " + event.getId());

                    // An event-specific referrer takes priority. A null or empty one falls back to
                    // the global referrer, and if that is also null or empty no referrerId extra
                    // is added.
                    String referrer = SharedPreferencesHelper.getReferrerForEvent(event.getId());
                    if (referrer == null || referrer.equals("")) {
                        referrer = SharedPreferencesHelper.getReferrer();
                    }

                    Logger.log("Lets buy ticket Referrer: " + SharedPreferencesHelper.getReferrer());
                    Intent i = new Intent(getActivity(), TicketDetailsActivity.class);

                    Bundle b = new Bundle();
                    // The started activity receives the ticket as a Serializable extra under
                    // clickedTicket, next to eventId and maxTicketsPerUser.
                    b.putSerializable("clickedTicket", clickedTicket);
                    i.putExtras(b);
                    if (referrer != null && !referrer.equals("")) {
                        i.putExtra("referrerId", referrer);
                    }
                    i.putExtra("eventId", event.getId());
                    i.putExtra("maxTicketsPerUser", event.getMaxTicketsPerUser());
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.ticket_sold_out), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
