/*
 * Shows one bought ticket using only values passed as extras by the launching intent, and lets the
 * user fetch the ticket's pkpass file. init binds and sizes the views, then reads the extras into
 * fields. populateTicket loads the background, logo and barcode images with Picasso and fills the
 * labels and their colour. openTicketInWalletApp opens a file of the same name already in the
 * public Downloads folder. Otherwise it queues a DownloadManager request carrying the access
 * token, and it opens the result when a matching completion broadcast arrives.
 */
package com.garrilin.streannott.activity;

import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.File;

public class MyTicketDetailsActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    private Target actionBarIconTarget;
    private ImageView item_my_tickets_image;
    private ImageView item_my_tickets_code;
    private ImageView item_my_tickets_logo;
    private TextView item_my_tickets_event_name;
    private TextView item_my_tickets_event_location;
    private TextView item_my_tickets_event_time;
    private TextView item_my_tickets_seat;
    private String ticketLogo;
    private String ticketBackground;
    private String ticketBarcodeUrl;
    private String eventName;
    private String eventLocation;
    private long eventStart;
    private String seatNumber;
    private String reservationId;
    /**
     * Read from the "reservation" extra, which the ticket list fills with
     * ConnectionHelper.getTicketURL for the chosen reservation.
     */
    private String downloadTicketPkPassURL;
    //font color hex value
    private String labelColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ticket_details);
        init();
        populateTicket();
    }

    private void init(){
        item_my_tickets_event_location = this.findViewById(R.id.item_my_tickets_event_location);
        item_my_tickets_event_name = this.findViewById(R.id.item_my_tickets_event_name);
        item_my_tickets_event_time = this.findViewById(R.id.item_my_tickets_event_time);
        item_my_tickets_seat = this.findViewById(R.id.item_my_tickets_seat);
        item_my_tickets_image = this.findViewById(R.id.item_my_tickets_image);
        item_my_tickets_logo = this.findViewById(R.id.item_my_tickets_logo);
        item_my_tickets_code = this.findViewById(R.id.item_my_tickets_code);
        // getDimension returns pixels, so COMPLEX_UNIT_PX applies the resource size without
        // scaling it a second time.
        item_my_tickets_event_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_default_heading_1));
        item_my_tickets_event_location.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_default_heading_1));
        item_my_tickets_event_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_default_heading_1));
        item_my_tickets_seat.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_default_heading_1));
        // The barcode view is made square, with the same dimen resource used for both width and
        // height.
        ViewGroup.LayoutParams params = item_my_tickets_code.getLayoutParams();
        params.width = getResources().getDimensionPixelSize(R.dimen.my_ticket_code_dimens);
        params.height = getResources().getDimensionPixelSize(R.dimen.my_ticket_code_dimens);
        item_my_tickets_code.setLayoutParams(params);

        Intent intent = getIntent();
        ticketLogo = intent.getStringExtra("ticketLogo");
        ticketBackground = intent.getStringExtra("ticketBackground");
        ticketBarcodeUrl = intent.getStringExtra("ticketBarcodeUrl");
        eventName = intent.getStringExtra("eventName");
        eventLocation = intent.getStringExtra("eventLocation");
        // Defaults to 0 when the extra is absent; that value is still passed to the date
        // formatter.
        eventStart = intent.getLongExtra("eventStart", 0);
        seatNumber = intent.getStringExtra("seatNumber");
        labelColor = intent.getStringExtra("labelColor");
        reservationId = intent.getStringExtra("reservationId");
        downloadTicketPkPassURL = intent.getStringExtra("reservation");

    }

    private void populateTicket() {
        Logger.log("item.getLogo " + ticketLogo);
        Logger.log("item.getBackground " + ticketBackground);
        Logger.log("item.getBackground " + ticketBarcodeUrl);
        //item_my_tickets_image
        if (ticketBackground != null && ticketBackground.contains("http")) {
            Picasso.get().load(ticketBackground).into(item_my_tickets_image);
        }
        //item_my_tickets_logo
        if (ticketLogo != null && ticketLogo.contains("http")) {
            Picasso.get().load(ticketLogo).into(item_my_tickets_logo);
        }
        //item_my_tickets_barcode
        if (ticketBarcodeUrl != null && ticketBarcodeUrl.contains("http")) {
            Picasso.get().load(ticketBarcodeUrl).into(item_my_tickets_code);
        }
        //item_my_tickets_event_name
        item_my_tickets_event_name.setText(getString(R.string.event) + "\r\n" + eventName);
        //item_my_tickets_event_location
        item_my_tickets_event_location.setText(getString(R.string.location) + "\r\n" + eventLocation);
        //item_my_tickets_event_time
        item_my_tickets_event_time.setText(getString(R.string.date) + "\r\n" + DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(eventStart));
        //item_my_tickets_seat
        if(seatNumber != null && !seatNumber.trim().equals("")){
            item_my_tickets_seat.setText(getString(R.string.seat_number) + "\n\n" + seatNumber);
        }
        // Color.parseColor throws for strings it cannot read. The exception is caught and logged,
        // and the labels keep their default colours.
        if(labelColor != null){
            try{
                int textColor = Color.parseColor(labelColor);
                item_my_tickets_event_name.setTextColor(textColor);
                item_my_tickets_event_location.setTextColor(textColor);
                item_my_tickets_event_time.setTextColor(textColor);
                item_my_tickets_seat.setTextColor(textColor);
            } catch (Exception e){
                Logger.logError(labelColor + " is not color", e);
            }
        }
    }

    public void openTicketInWalletApp(View view) {
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        // Example: event "Concert" with reservation id "42" gives "Concert_42_" and then
        // "Concert_42_.pkpass".
        String file_name = eventName + "_" + reservationId + "_";
        if(!"".trim().equals(""))
            file_name += "_" + "";
        file_name += ".pkpass";

        // The download is saved under this same name in Downloads, so a tap after a finished
        // download finds the file and opens it directly.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file_name);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
            startActivity(intent);
        } else {

            //download the ticket with the download manager
            Logger.log("SharedPreferencesHelper.getFullAccessToken() set: " + (SharedPreferencesHelper.getFullAccessToken() != null));
            // The id returned by enqueue is captured by the receiver below to pick out this
            // download's completion.
            long enqueue = dm.enqueue(new DownloadManager.Request(Uri.parse(downloadTicketPkPassURL))
                    .setTitle(file_name)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file_name)
                    .setDescription(getString(R.string.please_wait))
                    .setMimeType("pkpass")
                    .addRequestHeader("Authorization", SharedPreferencesHelper.getFullAccessToken())
            );
            Toast.makeText(this, getString(R.string.your_ticket_will_be_downloaded), Toast.LENGTH_SHORT).show();


            // A new receiver is created and registered for each download started here. It hears
            // every completed download and acts only on the matching one.
            BroadcastReceiver receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                        Bundle extras = intent.getExtras();
                        DownloadManager.Query q = new DownloadManager.Query();
                        Long downloadId = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                        // Completions of other downloads fail this id check and are ignored.
                        if (enqueue == downloadId) {
                            q.setFilterById(downloadId);
                            DownloadManager manager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
                            Cursor c = manager.query(q);
                            // The status is read from the first row of the query. On success the
                            // local URI is shown in a toast and opened with ACTION_VIEW; any other
                            // status shows a server-error alert.
                            if (c.moveToFirst()) {
                                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                //is successful
                                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                    String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                    if (null != uriString) {
                                        Logger.log("onReceive status = uriString1 " + uriString);
                                        Logger.log("onReceive status = uriString2 " + Uri.parse(uriString));
                                        Toast.makeText(MyTicketDetailsActivity.this, getString(R.string.ticket_downloaded_in) + " " + uriString, Toast.LENGTH_LONG).show();
                                        Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
                                        startActivity(intent1);
                                    }
                                } else {
                                    Helper.showAlert(MyTicketDetailsActivity.this, getString(R.string.server_error), getString(R.string.cannot_download_ticket), getString(R.string.ok));
                                }
                            }
                            // The cursor is closed whether or not a row was found.
                            c.close();
                        }
                    }
                }
            };

            registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    /**
     * Same action bar as the other screens: submitting non-empty search text opens SearchActivity
     * with the text under "searchQuery".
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
                    Intent in = new Intent(MyTicketDetailsActivity.this, SearchActivity.class);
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
