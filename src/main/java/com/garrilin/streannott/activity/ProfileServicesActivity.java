/*
 * Shows the current user's services in a list. The list is fetched once on creation behind a
 * non-cancelable progress dialog, and a ServicesAdapter renders the fetched list. When the fetch
 * answers 401 with an error body, RetrofitTasks.refreshTokenIfExist is called with the tag
 * "getSubscriptions". The inner receiver listens for the "tokenBroadcastReceiverIntent" action and
 * fetches again when a broadcast carries that same tag. The adapter can also push a new list back
 * through reloadServices. onDestroy unregisters the receiver, cancels the latest request and
 * closes the dialog.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.ServicesAdapter;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.interfaces.SubscriptionInterface;
import com.garrilin.streannott.model.user.ServiceDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileServicesActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface, SubscriptionInterface {


    private ListView subscription_listview;
    private ServicesAdapter adapter;
    private ProgressDialog pd;
    private SubscriptionInterface subscriptionInterface;
    private Target actionBarIconTarget;
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    /**
     * Holds only the most recent request. Each fetch overwrites it, so onDestroy can cancel only
     * the last one started.
     */
    private Call<List<ServiceDTO>> subscriptionsCall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supscriptions);

        // One analytics event is sent per creation of this screen.
        new FirebaseAnalyticsBundleBuilder().appendScreen("Services").buildAndSend("OpenScreen");

        init();
        showLoading();
        getUserSubscriptions();

        // The enqueued fetch reports back only after onCreate returns, so this is already set when
        // populateServices passes it to a new adapter.
        subscriptionInterface = this;
    }

    @Override
    protected void onResume() {
         super.onResume();
    }
    /**
     * Initializes all the objects on the activity
     */
    private void init() {
        subscription_listview = (ListView) findViewById(R.id.subscription_listview);
        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Registered here and unregistered in onDestroy, where a failed unregister is swallowed.
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));
    }


    /**
     * Creates a new instance of ServicesAdapter if null and populates the adapter with the new list of services
     * @param services List<ServiceDTO>
     */
    private void populateServices(List<ServiceDTO> services) {

        // The dialog shown by showLoading is closed as soon as data arrives. Errors from
        // dismissing are logged and do not stop the list update.
        if(pd != null && pd.isShowing()) {
            try {
                pd.dismiss();
            }catch (Exception ex) {
                Logger.logError("populateServices dismos", ex);
            }
        }
        // The adapter is created once. Later calls, whether from a new fetch or from
        // reloadServices, clear it and refill it in place.
        if (adapter == null) {
            adapter = new ServicesAdapter(this, subscriptionInterface);
            adapter.addAll(services);
            subscription_listview.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(services);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows loading progress bar
     */
    private void showLoading() {
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.please_wait));
        // Not cancelable, so it stays until a callback or onDestroy closes it.
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }


    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception ex) {
        }
        if (subscriptionsCall != null) {
            subscriptionsCall.cancel();
        }
        if (pd != null && pd.isShowing()) {
            try {
                pd.dismiss();
            } catch (Exception ex) {
                Logger.logError("onDestroy dismiss", ex);
            }
        }
        // Clearing pd makes the null check in any later callback skip the dialog.
        pd = null;
        super.onDestroy();
    }

    /**
     * Gets subscriptions for the current user
     */
    private void getUserSubscriptions() {
        subscriptionsCall = AppController.getInstance()
                .getApiInterface()
                .getUserSubscriptions(SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken());
        subscriptionsCall.enqueue(new Callback<List<ServiceDTO>>() {
                    @Override
                    public void onResponse(Call<List<ServiceDTO>> call, Response<List<ServiceDTO>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            Logger.log("getUserSubscriptions success " + response.body());
                            populateServices(response.body());
                        } else {
                            try {
                                // Only a 401 that has an error body asks for a token refresh. The
                                // "getSubscriptions" tag matches the string the receiver below
                                // checks, and any other failure leaves the list unchanged.
                                if (response != null && response.errorBody() != null && response.code() == 401)
                                    RetrofitTasks.refreshTokenIfExist(ProfileServicesActivity.this, "getSubscriptions");
                            } catch (Exception ex) {
                                Logger.logError(" getUserSubscriptions exception ", ex);
                            }
                        }

                        if(pd != null && pd.isShowing()) {
                            try {
                                pd.dismiss();
                            }catch (Exception ex) {
                                Logger.logError("populateServices dismos", ex);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ServiceDTO>> call, Throwable t) {
                        if(pd != null && pd.isShowing()) {
                            try {
                                pd.dismiss();
                            }catch (Exception ex) {
                                Logger.logError("populateServices dismos", ex);
                            }
                        }
                    }
                });
    }


    /**
     * Upon subscribing to service this method will populate the services list.
     */
    @Override
    public void reloadServices(List<ServiceDTO> servicesByUser) {
        // The adapter calls this with the updated services. The list is replaced in the same way
        // as after a fetch.
        populateServices(servicesByUser);
    }

    /**
     * Inner class, so onReceive can call this activity's getUserSubscriptions directly.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));
            // Broadcasts on the same action with any other tag, or with no extras, are ignored.
            // Only the matching tag starts a new fetch, and that fetch replaces subscriptionsCall.
            if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")
                    && intent.getStringExtra("tokenBroadcastInfo").equals("getSubscriptions")) {
                getUserSubscriptions();
            }
        }
    }

}
