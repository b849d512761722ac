/*
 * Shows a short-lived login code from the server with a one-minute countdown beside it. A tap on
 * the progress area calls getNewCode, but only when no countdown is running and no request is
 * pending. getNewCode stores the response in loginCode, and startCountDownTimer then shows the
 * code and counts down the time left from the code's own date. When the countdown finishes,
 * setProgressBarValues resets the display to the "get code" prompt. onResume rebuilds the
 * countdown from the stored code, and onDestroy cancels it.
 */
package com.garrilin.streannott.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.user.LoginCode;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginCodeActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface{

    /**
     * Lifetime of one code in milliseconds. Divided by 1000 it gives the progress bar's 60 steps,
     * one per second.
     */
    private static final long CODE_TIME = 60000;
    private LoginCode loginCode;
    private CountDownTimer countDownTimer;
    private ProgressBar login_code_progress;
    private TextView login_code_tv;
    private TextView login_code_progress_tv;
    /**
     * Set before the API call and cleared in both callbacks, so taps made while a request is
     * pending do not send a second request.
     */
    private boolean waitingForResponse = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView, so the layout is
        // inflated with the selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_code);
        new FirebaseAnalyticsBundleBuilder().appendScreen("Multiscreen Code").buildAndSend("OpenScreen");

        init();
    }

    private void init() {
        View login_code_progress_wrapper = findViewById(R.id.login_code_progress_wrapper);
        login_code_progress = findViewById(R.id.login_code_progress);
        login_code_tv = findViewById(R.id.login_code_tv);
        login_code_progress_tv = findViewById(R.id.login_code_progress_tv);
        // Until a code arrives the bar is full and the label shows the "get code" prompt.
        setProgressBarValues();
        login_code_progress_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null timer means a code is still showing. It becomes null in onFinish
                // (or when no code is held), and only then can a tap request a new code.
                if(countDownTimer != null){
                    Toast.makeText(LoginCodeActivity.this, getString(R.string.code_active), Toast.LENGTH_SHORT).show();
                } else if(!waitingForResponse){
                    getNewCode();
                }
            }
        });
    }

    private void getNewCode() {
        waitingForResponse = true;
        AppController.getInstance().getApiInterface().getLoginCode(
                SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken()).enqueue(new Callback<LoginCode>() {
            @Override
            public void onResponse(@NonNull Call<LoginCode> call, @NonNull Response<LoginCode> response) {
                Logger.log("getLoginCode response " + response.body());
                Logger.log("getLoginCode response.isSuccessful() " + response.isSuccessful());
                // The body can be null, for example on an unsuccessful response.
                // startCountDownTimer then only resets the display.
                loginCode = response.body();
                startCountDownTimer();
                waitingForResponse = false;
            }

            @Override
            public void onFailure(@NonNull Call<LoginCode> call, @NonNull Throwable t) {
                Logger.logError("getLoginCode error ", t);
                // On failure only the display is reset; loginCode keeps whatever it held before.
                setProgressBarValues();
                Toast.makeText(LoginCodeActivity.this, getString(R.string.server_error_try_again), Toast.LENGTH_LONG).show();
                waitingForResponse = false;
            }
        });

    }

    private void startCountDownTimer() {
        // Any earlier timer is cancelled first so only one ever drives the views. This matters
        // because onResume also calls this method.
        cancelCountDownTimer();
        if(this.loginCode == null){
            setProgressBarValues();
            return;
        }
        // Example: a code dated 10:00:00.000 read at 10:00:45.000 has 15000 ms left, so the code
        // is shown. Read at 10:01:01 it has expired, and the prompt is shown instead.
        if(loginCode.getDate() + CODE_TIME <= System.currentTimeMillis()){
            setProgressBarValues();
        }
        else{
            login_code_tv.setText(loginCode.getCode());
        }
        // The time left is measured from the code's server date, not from when the response
        // arrived. A resumed screen therefore continues from the code's real age.
        countDownTimer = new CountDownTimer(loginCode.getDate() + CODE_TIME - System.currentTimeMillis(), 1000) {
            public void onTick(long millisUntilFinished) {
                login_code_progress_tv.setText(msTimeFormatter(millisUntilFinished));
                // Whole seconds match the bar's max of 60: 15000 ms left gives a progress of 15.
                login_code_progress.setProgress((int)(millisUntilFinished/1000));
            }
            public void onFinish() {
                setProgressBarValues();
                // Clearing the field is what lets the click handler request a new code.
                countDownTimer = null;
            }
        }.start();

        countDownTimer.start();
    }

    private void setProgressBarValues() {
        // The cast binds before the division: (int) 60000 / 1000 = 60.
        login_code_progress.setMax((int) CODE_TIME/1000);
        login_code_progress.setProgress((int) CODE_TIME/1000);
        login_code_progress_tv.setText(getString(R.string.get_code));
        login_code_tv.setText("");
    }

    /**
     * Formats the time as mm:ss. Whole hours are removed from the minutes, and whole minutes from
     * the seconds. Example: 75000 ms gives 1 minute and 75 - 60 = 15 seconds, so "01:15".
     */
    private String msTimeFormatter(long millis) {
        return String.format(getResources().getConfiguration().locale, "%02d:%02d"
                        ,TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis))
                        ,TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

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
                // Null or empty queries are ignored. Returning true marks the submit as handled
                // either way.
                if (null != query && !query.equals("")) {
                    Intent in = new Intent(LoginCodeActivity.this, SearchActivity.class);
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

    @Override
    protected void onResume() {
        // Restarts the countdown from the stored loginCode each time the screen comes back. If no
        // code is held, only the display is reset.
        startCountDownTimer();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelled so the timer's callbacks stop updating views once the activity is gone.
        cancelCountDownTimer();
        super.onDestroy();
    }

    private void cancelCountDownTimer() {
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
