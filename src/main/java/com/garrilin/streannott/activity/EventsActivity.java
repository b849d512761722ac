/*
 * Loads the user's events from the API once on creation and picks a screen by how many come back.
 * Two or more events fill a grid, exactly one opens EventDetailsActivity directly, and none shows
 * an alert that leads back. init must run before getEvents, because populateEvents writes to the
 * grid found there. The details screen is opened with a "from" extra of "main" for the direct open
 * and "events" for a pick from the grid.
 */
package com.garrilin.streannott.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.EventsAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.reseller.Event;
import com.garrilin.streannott.model.reseller.EventDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventsActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface{

	private GridView events_gridview;
	private Target actionBarIconTarget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate and setContentView, so the layout and strings loaded for this
		// activity resolve in the saved language.
		Helper.changeLocale(this,
			SharedPreferencesHelper.getSelectedLanguage());

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events);
		init();
		getEvents();
	}

	@Override
	public void onResume(){
		super.onResume();
	}

    private Menu menu;

	private void getEvents(){
		Logger.log("getEvents");

		// Both stored tokens go with the request. A failure is only logged, which leaves the grid
		// empty with no message.
		String fullAccessToken = SharedPreferencesHelper.getFullAccessToken();
		String xAuthToken = SharedPreferencesHelper.getXAuthToken();

		AppController.getInstance().getApiInterface().getAllEvents(fullAccessToken, xAuthToken).enqueue(new Callback<List<EventDTO>>(){

			@Override
			public void onFailure(Call<List<EventDTO>> call, Throwable t) {
				Logger.logError("getEvents error ", t);
			}

			@Override
			public void onResponse(Call<List<EventDTO>> call, Response<List<EventDTO>> response) {
				Logger.log("getEvents response " + response);
				// The activity may have closed before the reply arrived, so results are dropped
				// unless it is still live. An error status or a null body is ignored in the same
				// way.
				if(!isFinishing() && !isDestroyed() && response.isSuccessful() && response.body() != null){
					Logger.log("getEvents response size " + response.body().size());
					// Example: 3 events fill the grid, 1 event skips the grid and opens its
					// details, and 0 events show the no-events alert.
					if(response.body().size() > 1){
						populateEvents(response.body());
					}
					else if(response.body().size() == 1){
						Intent intent = new Intent(EventsActivity.this, EventDetailsActivity.class);
						intent.putExtra("intentTicketId", response.body().get(0).getId());
						intent.putExtra("from", "main");
						EventsActivity.this.startActivity(intent);
					}
					else if(response.body().size() == 0){
						final AlertDialog alertDialog = Helper.showAlert(EventsActivity.this, getString(R.string.no_events_title), getString(R.string.no_events_text), getString(R.string.ok));
						alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
								// Dismissing alone would leave an empty screen, so the back action
								// also runs to leave this activity.
								onBackPressed();
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Builds a new adapter on every call and wraps each EventDTO in an Event in response order, so
	 * grid positions follow the order the server sent.
	 */
	private void populateEvents(List<EventDTO> events){
		EventsAdapter eventsAdapter = new EventsAdapter(this);
		for(EventDTO eventDto : events){
			Event event = new Event(eventDto);
			eventsAdapter.add(event);
		}
		events_gridview.setAdapter(eventsAdapter);

		events_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns what the adapter holds at that index, which is one of the Event objects
				// added above.
				Event clickedEvent = (Event) parent.getItemAtPosition(position);
				if(clickedEvent != null){
					Intent intent = new Intent(EventsActivity.this, EventDetailsActivity.class);
					intent.putExtra("intentTicketId", clickedEvent.getId());
					intent.putExtra("from", "events");
					EventsActivity.this.startActivity(intent);
				}
			}
		});

	}

	private void init(){
		events_gridview = (GridView) findViewById(R.id.events_gridview);
		// The column count comes from Helper and is set once, before any adapter is attached.
		events_gridview.setNumColumns(Helper.calculateColumnsLayoutGrid(this));
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}
}
