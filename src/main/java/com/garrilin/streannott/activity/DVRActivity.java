/*
 * Fetches recorded TV programs grouped by channel and shows the channels in a grid. A tap on a
 * channel swaps the grid for a list of that channel's programs, split by day headers, and a tap on
 * a program opens the live player with that program's URL. The grid and the list are never visible
 * at the same time, and back from the list rebuilds the grid from the cached channels without a
 * new request. A 401 response hands off to refreshTokenIfExist with the tag
 * "getRecordedTvPrograms". The receiver registered in init repeats the request when a broadcast
 * carrying that tag arrives.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.ChannelsDVRAdapter;
import com.garrilin.streannott.adapter.normal.DVRProgramsAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.content.TvListChannelDTO;
import com.garrilin.streannott.model.content.TvListTvProgramDTO;
import com.garrilin.streannott.model.content.TvProgramDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DVRActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface{
    private GridView dvr_channels_grid_gridview;
    private ListView dvr_programs_listview;
    private Target actionBarIconTarget;
    /**
     * Filled only from a non-empty API response and read each time populateChannels rebuilds the
     * grid, including when back returns from the program list.
     */
    public List<TvListChannelDTO> channelsWithPrograms;
    /**
     * Registered in init and unregistered in onDestroy, so init must run during onCreate for the
     * unregister call to have a receiver.
     */
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;

    private int columns;
    private ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvr);

        init();

        // With no connection there is no dialog and no request: the grid stays empty and only the
        // network problem dialog is shown.
        if (ConnectionHelper.isConnectedToInternet(this)) {
            pd = new ProgressDialog(this);
            pd.setTitle(getString(R.string.please_wait));
            pd.setMessage(getString(R.string.reading_recorded_programs));
            pd.setIndeterminate(true);
            pd.show();
            getRecordedTvPrograms();

        } else {
            ConnectionHelper.showNetworkProblemDialog(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(tokenRefreshBroadcastReceiver);
        super.onDestroy();
    }

    private void init() {
        dvr_channels_grid_gridview = (GridView) findViewById(R.id.dvr_channels_grid_gridview);

        columns = 2;
        // Portrait always gets 2 columns. In landscape a phone gets 3, a tablet 5 and any other
        // device kind 6; for example, a tablet turned to landscape shows 5 channels per row.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columns = 2;
        } else if (SharedPreferencesHelper.getDevice().getKind().equals("phone")) {
            columns = 3;
        }else  if (SharedPreferencesHelper.getDevice().getKind().equals("tablet")) {
            columns = 5;
        } else {
            columns = 6;
        }

        dvr_channels_grid_gridview.setNumColumns(columns);

        dvr_programs_listview = (ListView) findViewById(R.id.dvr_programs_listview);

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Registered before the first request is sent, so a broadcast that follows a token refresh
        // started by that request can already be received.
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));
    }
    private void populateChannels() {
        if (dvr_channels_grid_gridview!=null) {
            // Showing the grid hides the program list, which keeps exactly one of the two views
            // visible.
            dvr_channels_grid_gridview.setVisibility(View.VISIBLE);

            if (dvr_programs_listview!=null && dvr_programs_listview.getVisibility() == View.VISIBLE) {
                dvr_programs_listview.setVisibility(View.GONE);
            }

            // A new adapter is built from channelsWithPrograms on every call, so returning from
            // the program list redraws the grid from the cached data.
            ChannelsDVRAdapter channelsDVRAdapter = new ChannelsDVRAdapter(this);
            channelsDVRAdapter.addAll(channelsWithPrograms);
            dvr_channels_grid_gridview.setAdapter(channelsDVRAdapter);


            dvr_channels_grid_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TvListChannelDTO  channel = (TvListChannelDTO) parent.getItemAtPosition(position);

                    if (channel != null) {
                        // The program list comes straight from the tapped channel object, with no
                        // further network call.
                        populatePrograms(channel.getTvPrograms());
                    }

                }
            });
        }
    }

    private void populatePrograms(List<TvListTvProgramDTO> programs){
        if (dvr_programs_listview!=null) {
            dvr_programs_listview.setVisibility(View.VISIBLE);
            if (dvr_channels_grid_gridview!=null && dvr_channels_grid_gridview.getVisibility() == View.VISIBLE) {
                dvr_channels_grid_gridview.setVisibility(View.GONE);
            }

            // Despite its name this list removes nothing: it copies every program and inserts
            // extra header entries, each built from a start time alone.
            List<TvProgramDTO> tempListToRemoveDuplicates = new ArrayList<>();

            // An empty program list produces an empty adapter. The first program gets no header
            // before it, so headers appear only between days. Example: starts on the 3rd, 3rd and
            // 4th give program, program, header, program.
            if(programs.size()>0) {
                tempListToRemoveDuplicates.add(new TvProgramDTO(programs.get(0)));

                for (int i = 1 ; i<programs.size(); i++){
                    // Date.getDate returns the day of the month in the local time zone, and the
                    // comparison below uses only that value.
                    Date currentDate = new Date(programs.get(i).getStartDateTime());
                    Date previousDate = new Date(programs.get(i - 1).getStartDateTime());

                    // Insert a date header item whenever the day changes
                    if (currentDate.getDate() != previousDate.getDate()) {
                        tempListToRemoveDuplicates.add(new TvProgramDTO(programs.get(i).getStartDateTime()));
                    }

                    tempListToRemoveDuplicates.add(new TvProgramDTO(programs.get(i)));
                }
            }




            DVRProgramsAdapter dvrProgramsAdapter = new DVRProgramsAdapter(this);
            dvrProgramsAdapter.addAll(tempListToRemoveDuplicates);
            dvr_programs_listview.setAdapter(dvrProgramsAdapter);


            dvr_programs_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TvProgramDTO  program = (TvProgramDTO) parent.getItemAtPosition(position);

                    // a row without id is a day's header
                    if (program != null && program.getId() != null) {
                        // The extras carry a source marker, the program itself and a URL built
                        // from the program id.
                        Intent intent = new Intent(DVRActivity.this, LivePlayerWithAdsActivity.class);
                        intent.putExtra("from", "fromTvProgram");
                        intent.putExtra("intentTvProgram", program);
                        intent.putExtra("URL", ConnectionHelper.getProgramURL(program.getId()));

                        startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // A visible grid means the top level is showing, so back falls through to the base
        // handling; otherwise the program list is showing and back returns to the grid.
        if(dvr_channels_grid_gridview.getVisibility()==View.VISIBLE) {
            super.onBackPressed();
        } else {
            populateChannels();
        }
    }

    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));

            // Only a broadcast whose extra equals the tag given to refreshTokenIfExist triggers a
            // new request; other broadcasts on this action are ignored.
            if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")
                    && intent.getStringExtra("tokenBroadcastInfo").equals("getRecordedTvPrograms")) {
                getRecordedTvPrograms();
            }
        }
    }


    private void getRecordedTvPrograms() {
        AppController.getInstance().getApiInterface().
                getRecordedTVPrograms(
                        SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken()
                ).enqueue(new Callback<List<TvListChannelDTO>>() {
            @Override
            public void onResponse(Call<List<TvListChannelDTO>> call, Response<List<TvListChannelDTO>> response) {

                if (response.isSuccessful() && response.body() != null) {
                    Logger.log("getRecordedTvPrograms  response " + response);
                    // The dialog is dismissed before any result or alert is shown.
                    if (pd != null) {
                        pd.dismiss();
                    }

                    // An empty list shows a "nothing recorded" alert and leaves
                    // channelsWithPrograms and the grid unchanged.
                    if (response.body().size() == 0) {
                        // The isFinishing check stops a dialog from being shown on an activity
                        // that is closing.
                        if (!isFinishing()) {
                            Helper.showAlert(DVRActivity.this, getString(R.string.nothing_recorded),
                                    getString(R.string.nothing_recorded_text), getString(R.string.ok));
                        }
                    } else {
                        channelsWithPrograms = response.body();
                        populateChannels();
                    }
                } else {
                    try {
                        if (response != null && response.errorBody() != null) {
                            if (response.code() == 401) {

                                // On 401 the progress dialog is deliberately left open. The
                                // retried request, started by the receiver, dismisses it when it
                                // answers.
                                RetrofitTasks.refreshTokenIfExist(DVRActivity.this, "getRecordedTvPrograms");

                            } else {

                                if (pd != null) {
                                    pd.dismiss();
                                }
                                // You will receive info here if the response code is != 200
                                if (!isFinishing()) {
                                    Helper.showAlert(DVRActivity.this, getString(R.string.server_error), getString(R.string.server_error_try_again), getString(R.string.ok));
                                }

                            }
                        }
                    } catch (Exception e) {
                        // Any exception thrown while handling the error response is logged and not
                        // rethrown, so the callback returns normally.
                        Logger.logError(" getRecordedTvPrograms exception ", e);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<TvListChannelDTO>> call, Throwable t) {
                // A transport failure, such as no route or a timeout, also ends the wait and shows
                // the generic server error.
                if (pd != null) {
                    pd.dismiss();
                }
                if (!isFinishing()) {
                    Helper.showAlert(DVRActivity.this, getString(R.string.server_error), getString(R.string.server_error_try_again), getString(R.string.ok));
                }
            }
        });

    }
}
