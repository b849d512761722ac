/*
 * Lists the user's bought tickets in a grid. onCreate sets the column count and then calls
 * getBoughtTickets, which shows a progress dialog and asks the API for the reservations. A
 * successful non-empty result is saved to SharedPreferences and shown. An empty one raises an
 * alert that leaves the screen. An unsuccessful response or a failed call falls back to the saved
 * list. Tapping a ticket opens MyTicketDetailsActivity with the ticket's fields copied into intent
 * extras.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.MyTicketsAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.content.TicketReservation;
import com.garrilin.streannott.model.reseller.Event;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyTicketsActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    private GridView my_tickets_gridview;
    private ProgressDialog pd;
    private Target actionBarIconTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tickets);
        init();
        getBoughtTickets();
    }

    private void init() {
        my_tickets_gridview = this.findViewById(R.id.my_tickets_gridview);
        // The column count comes from Helper, computed for this activity.
        my_tickets_gridview.setNumColumns(Helper.calculateColumnsLayoutGrid(this));
    }

    private void getBoughtTickets() {
        // A new progress dialog is created on each call. Every response path dismisses it before
        // the grid is filled; a response for a screen already left or destroyed is dropped.
        pd = new ProgressDialog(this);
        pd.setTitle(getString(R.string.please_wait));
        pd.setMessage(getString(R.string.reading_your_tickets));
        pd.setIndeterminate(true);
        pd.show();
        Logger.log("getBoughtTickets");
        AppController.getInstance().getApiInterface().getAllBoughtTickets(
                SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken()).enqueue(new Callback<List<TicketReservation>>() {
            @Override
            public void onResponse(Call<List<TicketReservation>> call, Response<List<TicketReservation>> response) {
                Logger.log("getBoughtTickets onResponse " + response);
                if(isFinishing() || isDestroyed())
                    return;
                if (response.isSuccessful() && null != response.body()) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    Logger.log("getBoughtTickets response " + response.body().toString());
                    // The fresh list is saved before it is shown, so a later failed call can still
                    // show it from SharedPreferences.
                    SharedPreferencesHelper.putMyTickets(response.body());
                    if (response.body().size() > 0) {
                        populateTickets(response.body());
                    } else if (response.body().size() == 0) {
                        // With no tickets, the alert's OK button is given its own listener that
                        // both dismisses the dialog and calls onBackPressed, so the user is taken
                        // off an empty grid.
                        AlertDialog alertDialog = Helper.showAlert(MyTicketsActivity.this, getString(R.string.no_bought_tickets_title), getString(R.string.no_bought_tickets_text), getString(R.string.ok));
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                                onBackPressed();
                            }
                        });
                    }
                } else {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    // An unsuccessful response or a null body falls back to the saved list. If
                    // nothing was saved, the grid stays empty because populateTickets ignores null
                    // and empty lists.
                    populateTickets(SharedPreferencesHelper.getMyTickets());
                }
            }

            @Override
            public void onFailure(Call<List<TicketReservation>> call, Throwable t) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // A network failure takes the same fallback path as an unsuccessful response.
                populateTickets(SharedPreferencesHelper.getMyTickets());
                Logger.logError("getBoughtTickets error ", t);
            }
        });
    }

    private void populateTickets(List<TicketReservation> tickets) {
        // Null or empty lists leave any existing adapter and click listener in place.
        if (null != tickets && tickets.size() > 0) {
            // A fresh adapter is built on each call, so the grid holds only the list passed in.
            MyTicketsAdapter adapter = new MyTicketsAdapter(this);
            adapter.addAll(tickets);
            my_tickets_gridview.setAdapter(adapter);

            my_tickets_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TicketReservation item = (TicketReservation) parent.getItemAtPosition(position);
                    Intent intent = new Intent(MyTicketsActivity.this, MyTicketDetailsActivity.class);
                    intent.putExtra("ticketLogo", item.getEvent().getLogo());
                    intent.putExtra("ticketBackground", item.getEvent().getBackground());
                    intent.putExtra("ticketBarcodeUrl", item.getTicketBarcodeUrl());
                    intent.putExtra("seatNumber", item.getSeatNumber());
                    intent.putExtra("reservationId", item.getId());
                    // The download URL is built here from the reservation; the details screen
                    // reads it as downloadTicketPkPassURL.
                    intent.putExtra("reservation", ConnectionHelper.getTicketURL(item));
                    // The name, start time, location and label colour are read through an Event
                    // built from the reservation's event. The other extras come from the
                    // reservation directly.
                    Event event = new Event(item.getEvent());
                    intent.putExtra("eventName", event.getInfo().getName());
                    intent.putExtra("eventStart", event.getEventStart());
                    intent.putExtra("eventLocation", event.getLocation());
                    intent.putExtra("labelColor", event.getLabelColor());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Submitting non-empty search text opens SearchActivity with the query. The item at index 1 of
     * menu_main is handed to Helper.checkNotificationIcon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView =
                (SearchView) searchMenuItem.getActionView();
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (null != query && !query.equals("")) {
                    Intent in = new Intent(MyTicketsActivity.this, SearchActivity.class);
                    in.putExtra("searchQuery", query);
                    startActivity(in);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return true;
            }
        });
        Helper.checkNotificationIcon(this, menu.getItem(1));

        return true;
    }
}
