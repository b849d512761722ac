/*
 * Start-up is a chain of asynchronous calls, each started from the previous one's callback. The
 * chain runs: the load balancer's server URL, the basic reseller, server time and polls side by
 * side, the splash campaign, and finally proceed, which picks the next screen. A failed step
 * mostly passes on to the next one with whatever is already stored. Only a basic reseller that was
 * neither loaded nor stored stops the chain, with an alert. The proceeded flag and the handler
 * cleanup in onDestroy keep the next screen from opening twice or after this one is gone.
 */
package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.ApiInterface;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.LoginDialogFragment;
import com.garrilin.streannott.interfaces.OnAdReceivedInterface;
import com.garrilin.streannott.model.ServerTime;
import com.garrilin.streannott.model.ServerUrl;
import com.garrilin.streannott.model.content.InsideAds;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.PollDTO;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.UrlHandler;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The launcher. It asks the load balancer where the server is, loads what the other screens read
 * and nothing else writes (basic reseller, registration polls, server time, this device, the
 * language), shows the splash campaign, and then goes on to the home screen when a user is stored
 * or to the login screen when none is. Extras: "exit" closes the app; the Intent data,
 * "analytics" and "openExternalUrl" are handed on to the next screen, which opens the link. An
 * event's link (the app's scheme, events/{referral id}) opens that event for a stored user, and
 * after sign-in for anyone else.
 */
public class SplashscreenActivity extends AppCompatActivity implements OnAdReceivedInterface {
    // Set while the reseller reports a newer app version: the store alert then takes over.
    public static boolean hasNewVersion = false;

    /**
     * Created on the main thread, so a delayed proceed runs there too; onDestroy clears it.
     */
    private final Handler handler = new Handler();
    private ImageView splash_image;
    /**
     * Set by the first proceed; any later call, e.g. a delayed one after an immediate one, returns
     * at once.
     */
    private boolean proceeded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before any layout or request, so an "exit" start just finishes without loading
        // anything.
        if (getIntent().getBooleanExtra("exit", false)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splashscreen);
        splash_image = findViewById(R.id.splash_image);
        // The device record is built only on a start that finds none stored, then reused; proceed
        // reads its kind.
        if (SharedPreferencesHelper.getDevice() == null) {
            Device device = new Device();
            device.setMacAddress(Helper.getMacAdress(this));
            device.setModel(Build.MODEL);
            device.setKind(Helper.getDeviceKind(this));
            device.setOsVersion(Build.VERSION.RELEASE);
            SharedPreferencesHelper.putDevice(device);
        }
        // When offline the chain never starts and only the network dialog is shown.
        if (ConnectionHelper.isConnectedToInternet(this)) {
            loadServerUrl();
        } else {
            ConnectionHelper.showNetworkProblemDialog(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending delayed proceed so it cannot fire after this screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void loadServerUrl() {
        // A one-off Retrofit pointed at the load balancer, separate from the app's API interface,
        // which is rebuilt once the server's address is known.
        new Retrofit.Builder()
                .baseUrl(UrlHandler.getLoadbalancerUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiInterface.class)
                .getServerUrl("YOUR_API_TOKEN", "YOUR_RESELLER_ID")
                .enqueue(new Callback<ServerUrl>() {
                    @Override
                    public void onResponse(Call<ServerUrl> call, Response<ServerUrl> response) {
                        ServerUrl serverUrl = response.body();
                        if (response.isSuccessful() && serverUrl != null) {
                            // Each URL replaces the current one only when non-empty; a blank field
                            // keeps the earlier value.
                            if (!TextUtils.isEmpty(serverUrl.getServerUrl())) {
                                AppController.setServerBaseUrl(serverUrl.getServerUrl());
                            }
                            if (!TextUtils.isEmpty(serverUrl.getBuyWebUrl())) {
                                AppController.setBuyWebUrl(serverUrl.getBuyWebUrl());
                            }
                            if (!TextUtils.isEmpty(serverUrl.getInsideAdUrl())) {
                                AppController.setInsideAdUrl(serverUrl.getInsideAdUrl());
                            }
                            // Rebuilt after the URLs change so that later getApiInterface calls
                            // use the new server base URL.
                            AppController.resetApiInterface();
                        }
                        // Runs on every response, good or bad, so a load-balancer error falls back
                        // to the URLs already set.
                        loadReseller();
                    }

                    @Override
                    public void onFailure(Call<ServerUrl> call, Throwable t) {
                        Logger.logError("getServerUrl", t);
                        loadReseller();
                    }
                });
    }

    private void loadReseller() {
        AppController.getInstance().getApiInterface().getResellerBasic("YOUR_API_TOKEN", "YOUR_RESELLER_ID")
                .enqueue(new Callback<BasicResellerDTO>() {
                    @Override
                    public void onResponse(Call<BasicResellerDTO> call, Response<BasicResellerDTO> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            SharedPreferencesHelper.putResellerBasic(response.body());
                            // The reseller's default language is stored only when none has been
                            // chosen, so a choice made on the language screen survives restarts.
                            if (TextUtils.isEmpty(SharedPreferencesHelper.getSelectedLanguage()) && response.body().getDefaultLanguage() != null) {
                                SharedPreferencesHelper.putSelectedLanguage(response.body().getDefaultLanguage().getLanguageCode().toUpperCase());
                            }
                            // The splash image is shown only from a freshly loaded reseller; the
                            // stored-reseller fallback skips it.
                            showSplashImage(response.body());
                            loadPollsAndServerTime();
                        } else {
                            resellerMissing();
                        }
                    }

                    @Override
                    public void onFailure(Call<BasicResellerDTO> call, Throwable t) {
                        Logger.logError("getResellerBasic", t);
                        resellerMissing();
                    }
                });
    }

    // Without a basic reseller, stored from an earlier start or just loaded, no screen can open.
    private void resellerMissing() {
        // A basic reseller kept from an earlier start lets the chain go on when this load fails.
        if (SharedPreferencesHelper.getResellerBasic() != null) {
            loadPollsAndServerTime();
        } else {
            // Closing the alert finishes the screen, since without a reseller no later screen can
            // open.
            Helper.showAlert(this, getString(R.string.server_error), getString(R.string.server_error_try_again), getString(R.string.ok))
                    .setOnDismissListener(dialog -> finish());
        }
    }

    private void showSplashImage(BasicResellerDTO reseller) {
        // Portrait orientation picks the portrait image; any other orientation uses the plain one.
        String image = getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
                ? reseller.getSplashScreenPortraitImage() : reseller.getSplashScreenImage();
        if (!TextUtils.isEmpty(image)) {
            Picasso.get().load(image).into(splash_image);
        }
    }

    private void loadPollsAndServerTime() {
        ApiInterface api = AppController.getInstance().getApiInterface();
        // The chain does not wait for server time, and a failure keeps whatever difference was
        // stored before.
        api.getServerTime("YOUR_API_TOKEN").enqueue(new Callback<ServerTime>() {
            @Override
            public void onResponse(Call<ServerTime> call, Response<ServerTime> response) {
                if (response.isSuccessful() && response.body() != null) {
                    SharedPreferencesHelper.putServerTimeDifference(response.body());
                }
            }

            @Override
            public void onFailure(Call<ServerTime> call, Throwable t) {
                Logger.logError("getServerTime", t);
            }
        });
        api.getPolls("YOUR_API_TOKEN", "YOUR_RESELLER_ID").enqueue(new Callback<List<PollDTO>>() {
            @Override
            public void onResponse(Call<List<PollDTO>> call, Response<List<PollDTO>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    SharedPreferencesHelper.putPolls(response.body());
                }
                // Success or failure, the splash campaign is requested only after the polls have
                // answered.
                requestSplashAd();
            }

            @Override
            public void onFailure(Call<List<PollDTO>> call, Throwable t) {
                Logger.logError("getPolls", t);
                requestSplashAd();
            }
        });
    }

    private void requestSplashAd() {
        // This activity is passed as the listener, so the campaign's answer arrives in
        // onAdReceivedInterface.
        RetrofitTasks.getActiveCampaign(this, null, null, "splash", SharedPreferencesHelper.getUserId(), this, -1, -1L);
    }

    /**
     * The splash campaign's image stays for its duration before the next screen opens; without a
     * campaign the next screen opens at once.
     */
    @Override
    public void onAdReceivedInterface(InsideAds insideAds) {
        if (insideAds != null && !TextUtils.isEmpty(insideAds.getPreloadImage())) {
            Picasso.get().load(insideAds.getPreloadImage()).into(splash_image);
            RetrofitTasks.putInsideAdImpression(insideAds.getId());
            // The delay is in milliseconds, e.g. a 5 second campaign waits 5000 ms. The long
            // multiplier keeps the product in long arithmetic.
            handler.postDelayed(this::proceed, insideAds.getDurationInSeconds() * 1000L);
        } else {
            proceed();
        }
    }

    private void proceed() {
        // hasNewVersion stops the move on. isFinishing catches a call that arrives after the
        // screen has begun to close, such as after the reseller-error alert.
        if (proceeded || hasNewVersion || isFinishing()) {
            return;
        }
        proceeded = true;
        String referral = Helper.eventReferral(this, getIntent().getData());
        // With a stored user and an event link, the event flow takes over and none of the extras
        // below are passed on.
        if (SharedPreferencesHelper.getUser() != null && referral != null) {
            // An event's link names the referral it was shared with; the event opens once the user is loaded.
            RetrofitTasks.getUserAndUserServicesAndResellerOnLogin(this, null, referral);
            return;
        }
        Intent intent;
        if (SharedPreferencesHelper.getUser() != null) {
            // Started alongside the home screen and not waited for.
            RetrofitTasks.getUserAndUserServicesAndResellerAndAppLayout(this);
            intent = new Intent(this, MainLayoutActivity.class);
        } else if ("stb".equals(SharedPreferencesHelper.getDevice().getKind())) {
            // A TV or set-top box offers the login with a code from another device; the dialog
            // opens the chosen login and finishes this screen.
            new LoginDialogFragment().show(getFragmentManager(), "loginDialog");
            return;
        } else {
            // Any other device without a stored user goes to the plain login screen.
            intent = new Intent(this, LoginActivity.class);
        }
        if (getIntent().getData() != null) {
            intent.setData(getIntent().getData());
        }
        if (getIntent().hasExtra("analytics")) {
            intent.putExtra("analytics", getIntent().getIntExtra("analytics", -1));
        }
        // Always put, defaulting to false, so the next screen can read it without checking whether
        // it is present.
        intent.putExtra("openExternalUrl", getIntent().getBooleanExtra("openExternalUrl", false));
        startActivity(intent);
        // Finished so that going back from the next screen does not return to the splash screen.
        finish();
    }
}
