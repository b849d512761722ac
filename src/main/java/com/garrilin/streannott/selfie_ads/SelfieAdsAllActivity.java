/*
 * Lists the user's selfie ads in a grid, fetching them from the API on every resume and on each
 * swipe refresh. It also shows the stored balance. A long press asks for confirmation and then
 * deletes the ad, and the grid is redrawn from the list that the delete call returns. While
 * resumed, the screen shows a success toast on each DownloadManager completion broadcast. One
 * Facebook CallbackManager is shared with the adapter and receives forwarded activity results, and
 * the action bar search opens SearchActivity with the query.
 */
package com.garrilin.streannott.selfie_ads;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.CallbackManager;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BaseActivity;
import com.garrilin.streannott.activity.SearchActivity;
import com.garrilin.streannott.adapter.normal.SelfieAdsAdapter;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.user.SelfieAdDTO;
import com.garrilin.streannott.receivers.DownloadCompleteReceiver;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelfieAdsAllActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface, SwipeRefreshLayout.OnRefreshListener {

    private GridView selfie_ads_gridview;
    private SelfieAdsAdapter adapter;
    private CallbackManager callbackManager;
    private SwipeRefreshLayout selfie_ads_swipe_refresh;
    /**
     * Created once and reused. It is registered on each onResume and unregistered on each onPause.
     */
    private DownloadCompleteReceiver mDownloadBroadcastReciver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before setContentView, so the inflated layout resolves strings in
        // the selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie_ads);

        new FirebaseAnalyticsBundleBuilder()
                .appendScreen("Selfie Ads Library")
                .buildAndSend("OpenScreen");

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume also refreshes the list after returning from the create screen.
        getAllSelfieAds();

        registerDownloadReciver();
    }

    private void registerDownloadReciver(){
        if(mDownloadBroadcastReciver == null){
            mDownloadBroadcastReciver = new DownloadCompleteReceiver(new DownloadCompleteReceiver.DownloadCallback() {
                @Override
                public void onDownloadComplete(long id) {
                    // The toast is shown for any completed download; the id is not checked.
                    Toast.makeText(SelfieAdsAllActivity.this, getString(R.string.string_success), Toast.LENGTH_SHORT).show();
                }
            });
        }
        registerReceiver(mDownloadBroadcastReciver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mDownloadBroadcastReciver != null){
            unregisterReceiver(mDownloadBroadcastReciver);
        }
    }

    @SuppressLint("SetTextI18n")
    private void init() {
        selfie_ads_gridview = findViewById(R.id.selfie_ads_gridview);

        selfie_ads_swipe_refresh = findViewById(R.id.selfie_ads_swipe_refresh);
        selfie_ads_swipe_refresh.setOnRefreshListener(this);

        selfie_ads_gridview.setNumColumns(Helper.calculateColumnsLayoutSelfieAds(this));

        Button selfie_ads_balance_button = (Button) findViewById(R.id.selfie_ads_balance_button);
        double balance = SharedPreferencesHelper.getUser().getBalance();
        // The stored balance is divided by 100 as a double, so 1250 appears as 12.5 inside the
        // parentheses.
        selfie_ads_balance_button.setText(getString(R.string.balance) + " ($" + (balance / 100) + ")");
        // This is created before any response can reach populateSelfieAds, which hands it to the
        // adapter.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to the Facebook callback manager so that its pending
        // callbacks can complete.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void openCreateSelfieAd(View view) {
        // No refresh is triggered here; onResume fetches the list again when this screen returns.
        startActivity(new Intent(this, SelfieAdCreateActivity.class));
    }

    private void getAllSelfieAds() {
        AppController.getInstance().getApiInterface()
                .getAllSelfieAds(
                        SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<List<SelfieAdDTO>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<SelfieAdDTO>> call, @NonNull Response<List<SelfieAdDTO>> response) {
                        Logger.log("getAllSelfieAds response " + response.body());
                        // An unsuccessful response or a null body only stops the spinner, and the
                        // grid keeps its current items.
                        if (response.isSuccessful() && response.body() != null) {
                            populateSelfieAds(response.body());
                        } else {
                            selfie_ads_swipe_refresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<SelfieAdDTO>> call, @NonNull Throwable t) {
                        selfie_ads_swipe_refresh.setRefreshing(false);
                        Logger.logError("getAllSelfieAds error ", t);
                    }
                });
    }

    public void cash_out(View view) {
        Helper.showAlertForCashOut(this);
    }

    /**
     * Shared by the fetch and delete paths. The first call creates the adapter, attaches it and
     * sets the long-press listener. Later calls clear and refill the same adapter and notify the
     * grid, so the listener is attached only once.
     */
    private void populateSelfieAds(List<SelfieAdDTO> selfieAdDTOS) {

        selfie_ads_swipe_refresh.setRefreshing(false);

        if (adapter == null) {
            adapter = new SelfieAdsAdapter(this, callbackManager);
        } else {
            adapter.clear();
        }
        adapter.addAll(selfieAdDTOS);

        if (selfie_ads_gridview.getAdapter() == null) {
            selfie_ads_gridview.setAdapter(adapter);
            selfie_ads_gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is captured before the dialog opens, so the delete acts on the ad
                    // that was pressed.
                    final SelfieAdDTO selfieAdDTO = (SelfieAdDTO) parent.getItemAtPosition(position);
                    final AlertDialog dialog = Helper.showAreYouSureDialog(SelfieAdsAllActivity.this, getString(R.string.delete_video), getString(R.string.delete_video_text));
                    // Replacing the positive button's listener keeps the dialog open until
                    // removeSelfieAd's callback dismisses it.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            removeSelfieAd(selfieAdDTO, dialog);
                        }
                    });
                    // Returns false, which reports the long press as not consumed.
                    return false;
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The server replies with the remaining ads, and that list replaces the grid contents. The
     * dialog is dismissed on both success and failure, and the grid is left unchanged on failure
     * or when the body is null.
     */
    private void removeSelfieAd(SelfieAdDTO selfieAdDTO, final AlertDialog dialog) {
        AppController.getInstance().getApiInterface()
                .removeSelfieAdVideo(
                        SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken(),
                        selfieAdDTO.getId())
                .enqueue(new Callback<List<SelfieAdDTO>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<SelfieAdDTO>> call, @NonNull Response<List<SelfieAdDTO>> response) {
                        Logger.log("removeSelfieAdVideo response " + response.body());
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            populateSelfieAds(response.body());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<SelfieAdDTO>> call, @NonNull Throwable t) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Logger.logError("removeSelfieAdVideo error ", t);
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // A null or empty query opens nothing. Returning true still marks the submit as
                // handled by this listener.
                if (s != null && !s.equals("")) {

                    Intent intent = new Intent(SelfieAdsAllActivity.this, SearchActivity.class);
                    intent.putExtra("searchQuery", s);
                    SelfieAdsAllActivity.this.startActivity(intent);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return true;
            }
        });

        // Passes the menu's second item, by position, to the notification icon helper.
        Helper.checkNotificationIcon(this, menu.getItem(1));

        return true;
    }

    @Override
    public void onRefresh() {
        // The indicator is turned off when the request completes.
        selfie_ads_swipe_refresh.setRefreshing(true);
        getAllSelfieAds();
    }
}
