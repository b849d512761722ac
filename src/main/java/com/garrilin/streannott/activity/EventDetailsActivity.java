/*
 * Shows one event, loaded either by ticket id or by referrer id taken from the launching intent.
 * The screen has a horizontal image carousel, a live countdown to the event start and three tabs
 * for description, tickets and sharing. Both loads end in populateEvent, which stores the event in
 * shared preferences, sets actualEvent and only then builds the images, starts the timer and
 * attaches the pager; the pager fragments and the Twitter, Facebook and map handlers all read
 * actualEvent. A one-second Handler loop drives both the countdown and the carousel and is removed
 * in onDestroy. A ticket QR scan is started through IntentIntegrator, and its result comes back in
 * onActivityResult.
 */
package com.garrilin.streannott.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.recycler.EventImageAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.fragment.EventDescriptionFragment;
import com.garrilin.streannott.fragment.EventShareFragment;
import com.garrilin.streannott.fragment.EventTicketsFragment;
import com.garrilin.streannott.model.reseller.Event;
import com.garrilin.streannott.model.reseller.EventDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.Date;

import org.solovyev.android.views.llm.LinearLayoutManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventDetailsActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface{
    private Target actionBarIconTarget;
    private RecyclerView event_details_recycler_view;
    private LinearLayoutManager eventImagesLayoutManager;
    private TextView event_details_time_countdown;
    private TextView event_details_title;
    /**
     * Read in onBackPressed, where the values "splash" and "main" change what back does.
     */
    private String from;
    private Event actualEvent;
    private Handler countdownHandler;
    /**
     * Kept in a field so onDestroy can remove every pending post of this same runnable.
     */
    private Runnable runable;
    private ViewPager event_details_pager;
    private EventPagerAdapter mPagerAdapter;

    private String referrerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);

        init();

        String ticketId = getIntent().getStringExtra("intentTicketId");
        from = getIntent().getStringExtra("from");

        Logger.log("intentTicketId " + ticketId);

       // A ticket id takes precedence, and the referrer id is read only when there is none. With
       // neither id nothing is loaded and the screen keeps its empty layout.
       if (ticketId!=null){
           getEventById(ticketId);
       }else{
           referrerId = getIntent().getStringExtra("referrerId");
           if (referrerId!=null) {
               getEventByReferrerId(referrerId);
           }
       }


    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacks(runable);
        }
        super.onDestroy();
    }

    private void init() {
        event_details_recycler_view = (RecyclerView) findViewById(R.id.event_details_recycler_view);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;


        // Carousel height is one third of the screen height in landscape and half the screen width
        // in portrait. For a 1080x1920 portrait display that is 540 px, and for 1920x1080
        // landscape it is 360 px. The LayoutParams class differs by orientation, and it has to
        // match the type of the view's parent in the layout used for that orientation.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
            event_details_recycler_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,screenHeight/3));
        }else{
            event_details_recycler_view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,screenWidth/2));
        }

        // This LinearLayoutManager comes from the org.solovyev library rather than androidx; it
        // scrolls horizontally and is not reversed.
        eventImagesLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        event_details_recycler_view.setHasFixedSize(true);
        event_details_recycler_view.setLayoutManager(eventImagesLayoutManager);

        event_details_title = (TextView) findViewById(R.id.event_details_title);
        event_details_time_countdown = (TextView) findViewById(R.id.event_details_time_countdown);


    }

    private void getEventById(String ticketId) {
        Logger.log( "getEventById " + ticketId);

        AppController.getInstance().getApiInterface().
                getEventById(
                        SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken(),
                        ticketId
                ).enqueue(new Callback<EventDTO>() {
            @Override
            public void onResponse(Call<EventDTO> call, Response<EventDTO> response) {

                if (EventDetailsActivity.this!=null && response.isSuccessful() && response.body() != null) {

                    Logger.log( "getEventById response.body() " + response.body());

                    // Only a successful response with a body fills the screen; any other response
                    // is ignored without a message, and a failure is only logged.
                    populateEvent(response.body());

                }

            }

            @Override
            public void onFailure(Call<EventDTO> call, Throwable t) {
                Logger.logError( "getEvents error ",t);
            }
        });
    }

    private void getEventByReferrerId(String referrerId) {
        Logger.log( "getEventByReferrerId " + referrerId);

        AppController.getInstance().getApiInterface().
                getEventByReferrerId(
                        SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken(),
                        referrerId
                ).enqueue(new Callback<EventDTO>() {
            @Override
            public void onResponse(Call<EventDTO> call, Response<EventDTO> response) {

                if (EventDetailsActivity.this!=null && response.isSuccessful() && response.body() != null) {

                    Logger.log( "getEventByReferrerId response.body() " + response.body());
                    // The referrer id is stored against the id of the returned event before the
                    // screen is filled.
                    SharedPreferencesHelper.putReferrerForEvent(referrerId,response.body().getId());
                    populateEvent(response.body());

                }

            }

            @Override
            public void onFailure(Call<EventDTO> call, Throwable t) {
                Logger.logError( "getEvents error ",t);
            }
        });
    }

    private void populateEvent(EventDTO event) {

        Logger.log("populateEvent " + event.toString());

        // The event is saved to preferences before the UI is built.
        SharedPreferencesHelper.putActualEvent(event);

        actualEvent = new Event(event);

        // With no images the carousel is hidden, but populateImages still runs so that the timer
        // starts and the countdown keeps updating.
        if (actualEvent.getLandscapeImages().size()==0){
            event_details_recycler_view.setVisibility(View.GONE);
        }


        event_details_title.setText(actualEvent.getInfo().getName());

        populateImages();

        // The pager is looked up here rather than in init. When the current layout has no pager,
        // no tabs are built at all.
        event_details_pager = (ViewPager) findViewById(R.id.event_details_pager);

        if (event_details_pager != null) {
            PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.event_details_tab_strip);

            mPagerAdapter =
                    new EventDetailsActivity.EventPagerAdapter(getSupportFragmentManager());
            event_details_pager.setAdapter(mPagerAdapter);

            ViewPager.LayoutParams layoutParams = (ViewPager.LayoutParams) pagerTabStrip.getLayoutParams();
            // isDecor makes the ViewPager treat the tab strip as a decoration laid out around the
            // pages rather than as a page itself.
            layoutParams.isDecor = true;

            // Open on the tickets tab
            event_details_pager.setCurrentItem(1);
        }




    }

    private void populateImages() {
        EventImageAdapter eventImageAdapter = new EventImageAdapter(this,actualEvent.getLandscapeImages());
        event_details_recycler_view.setAdapter(eventImageAdapter);

        createTimer(eventImageAdapter);
    }

    private void createTimer(EventImageAdapter eventImageAdapter) {
       // A one-element array is used because the anonymous Runnable can capture only effectively
       // final locals; it counts ticks across runs.
       final int[] counter = {0};
        countdownHandler = new Handler();

        // Ticks every second: updates the countdown and advances the image carousel every fourth tick
        runable = new Runnable() {
            public int currentIndex = 0;
            @Override
            public void run() {
                Logger.log("featured content timer event: " + currentIndex);
                   if (eventImagesLayoutManager != null ) {
                       // The carousel moves on every fourth tick (ticks 0, 4, 8 and so on). With 3
                       // images, currentIndex goes to 1 at tick 0, to 2 at tick 4, and wraps back
                       // to 0 at tick 8 because 3 > 3 is false.
                       if(counter[0] % 4==0) {

                           if (eventImageAdapter.getItemCount() > (currentIndex + 1)) {
                               event_details_recycler_view.smoothScrollToPosition(++currentIndex);
                           } else {
                               event_details_recycler_view.smoothScrollToPosition(0);
                               currentIndex = 0;
                           }
                       }
                   }
                   if (event_details_time_countdown ==null ){
                       event_details_time_countdown  = (TextView) findViewById(R.id.event_details_time_countdown);
                   }
                   if(event_details_time_countdown !=null) {
                       // The value passed is the event start minus the current epoch milliseconds,
                       // so it shrinks by about 1000 each tick and becomes negative once the event
                       // has started.
                       event_details_time_countdown.setText(Helper.transformTime(EventDetailsActivity.this,actualEvent.getEventStart() - (new Date()).getTime()));
                   }

                // The runnable reposts itself before the counter is incremented, so the loop goes
                // on until onDestroy removes it.
                countdownHandler.postDelayed(this, 1000 );
                counter[0]++;
            }
        };

        // A zero delay makes the first tick, and so the first countdown text and carousel move,
        // happen on the next pass of the main loop.
        countdownHandler.postDelayed(runable, 0);

    }

    private class EventPagerAdapter extends FragmentStatePagerAdapter {

        public EventPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {

            if (position == 0) {
                // When the description is missing, the description tab shows the event name
                // instead.
                if (actualEvent.getInfo() != null && actualEvent.getInfo().getDescription() != null) {
                    EventDescriptionFragment eventDescriptionFragment = new EventDescriptionFragment();

                    Bundle arguments = new Bundle();
                    arguments.putString("intentEventDescription", actualEvent.getInfo().getDescription());
                    eventDescriptionFragment.setArguments(arguments);

                    return eventDescriptionFragment;
                } else {
                    EventDescriptionFragment eventDescriptionFragment = new EventDescriptionFragment();

                    Bundle arguments = new Bundle();
                    arguments.putString("intentEventDescription", actualEvent.getInfo().getName());
                    eventDescriptionFragment.setArguments(arguments);

                    return eventDescriptionFragment;
                }
            } else if (position == 1) {
                // Position 1 is the tickets tab; every position from 2 up gets the share fragment.
                return new EventTicketsFragment();
            } else {
                return new EventShareFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.info);
            } else if (position == 1) {
                return getString(R.string.view_tickets);
            } else {
                return getString(R.string.share_and_earn);
            }

        }

        @Override
        public int getCount() {
            // Fixed at three pages, matching the three branches in getItem and getPageTitle.
            return 3;
        }
    }

    @Override
    public void onBackPressed() {
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {

            // When opened from splash or main, back restarts MainLayoutActivity as the root of a
            // new task and clears the existing stack, but only if a user is stored; without a
            // user, back does nothing. Any other source uses the default back behaviour.
            if(from.equals("splash") || from.equals("main")){
                if(SharedPreferencesHelper.getUser()!=null){
                    Intent intent = new Intent(this,MainLayoutActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                }
            }
            else {
                super.onBackPressed();
            }

        }
    }

    public void goToTwitter(View view){
        Intent intent = new Intent(this,WebViewActivity.class);
        intent.putExtra("intentWebURL",actualEvent.getTwitterUrl());

        startActivity(intent);
    }

    public void goToFacebook(View view){

        Intent intent = new Intent(this,WebViewActivity.class);
        intent.putExtra("intentWebURL",actualEvent.getFacebookUrl());

        startActivity(intent);
    }

    public void openMap(View view){
        // Needs exactly two coordinates. For [a, b] it builds "geo:a,b?q=a,b", which both centres
        // the map and drops a marker at that point, and sends the intent only to the package named
        // below.
        if (actualEvent!=null && actualEvent.getMapLocation().length==2) {
//          Create a Uri from an intent string. Use the result to create an Intent.
            Uri gmmIntentUri = Uri.parse("geo:" + actualEvent.getMapLocation()[0] + "," + actualEvent.getMapLocation()[1] + "?q=" + actualEvent.getMapLocation()[0] + "," + actualEvent.getMapLocation()[1]);

//          Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

            mapIntent.setPackage("com.google.android.apps.maps");

            startActivity(mapIntent);
        }
    }

    public void startScanIntent(){
        // Scans QR codes only, on camera 0 with the beep turned off.
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        intentIntegrator.setPrompt(getString(R.string.scan_ticket_code));
        intentIntegrator.setCameraId(0);  // Use a specific camera of the device
        intentIntegrator.setBeepEnabled(false);
        intentIntegrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // parseActivityResult returns null for request codes that did not come from the scanner,
        // so those results go straight to super. A scanned code is opened as a URI by whichever
        // app handles it, and this screen then closes; a code no app handles is ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null && result.getContents() != null) {
            Intent qrCodeIntent = new Intent(Intent.ACTION_VIEW);
            qrCodeIntent.setData(Uri.parse(result.getContents()));
            if (qrCodeIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(qrCodeIntent);
                finish();
            }
        }
        // super is called for every result, including one just handled as a scan.
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
