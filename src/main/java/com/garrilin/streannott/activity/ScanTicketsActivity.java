/*
 * Scans ticket codes with the ZXing scanner and sends the last path segment of the scanned text to
 * the server, either to mark the ticket as used (invalidateTicket) or, after the user confirms, to
 * revalidate it. Each scan result arrives in onActivityResult, and the revalidateAction flag picks
 * which call to make. The Retrofit callback then colours the background green or red and vibrates.
 * On an HTTP 401 it asks for a token refresh with a tag string, and TokenRefreshBroadcastReceiver
 * repeats the matching call with the stored paramsReservationId. A successful invalidation reopens
 * the scanner after three seconds through scanAgainHandler, and each new scan cancels any pending
 * reopen.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.CustomError;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.content.TicketReservationWrapper;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

public class ScanTicketsActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    /**
     * Created once in init and shown during each server call; it is dismissed when the call
     * answers or fails, and also when a new scan starts.
     */
    private ProgressDialog pd;
    /**
     * Set to true only from the confirmed revalidate dialog, and read in onActivityResult. Both
     * call methods reset it to false, so the scan after that defaults to invalidation again.
     */
    private boolean revalidateAction = false;

    private RelativeLayout scan_tickets_wrapper;
    private LinearLayout scan_user_marked_wrapper;
    private TextView scan_user_marked_username;
    private TextView scan_user_marked_fullname;
    private TextView scan_user_marked_time;

    /**
     * Keeps the id of the last scan so the token-refresh receiver can repeat the call without
     * another scan.
     */
    private String paramsReservationId;
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;

    /**
     * A new Handler is created on each successful invalidation. Its callbacks are removed when a
     * scan starts and in onDestroy, so a pending automatic rescan cannot open a second scanner or
     * run after the activity is gone.
     */
    private Handler scanAgainHandler;

    /**
     * Vibrator patterns alternate wait and vibrate durations in milliseconds, starting with a
     * wait. Success is 0 wait, 300 on, 250 off, 300 on (two short pulses). Error is one 2000 ms
     * pulse.
     */
    private long[] patternSuccess = new long[]{0, 300, 250, 300};
    private long[] patternError = new long[]{0, 2000};

    private Target actionBarIconTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_tickets);

        init();

        if (scan_tickets_wrapper != null) {
            scan_tickets_wrapper.setBackgroundColor(Color.TRANSPARENT);
        }
        // The scanner opens at once, so this layout is seen only once a scan result has been
        // handled.
        startScanIntent(getString(R.string.scan_ticket_code));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void init() {
        scan_tickets_wrapper = (RelativeLayout) findViewById(R.id.scan_tickets_wrapper);
        scan_user_marked_wrapper = (LinearLayout) findViewById(R.id.scan_user_marked_wrapper);
        scan_user_marked_username = (TextView) findViewById(R.id.scan_user_marked_username);
        scan_user_marked_fullname = (TextView) findViewById(R.id.scan_user_marked_fullname);
        scan_user_marked_time = (TextView) findViewById(R.id.scan_user_marked_time);

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // The action string and the "tokenBroadcastInfo" extra form the contract with whoever
        // sends the refresh broadcast. The receiver is unregistered in onDestroy.
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));

        SharedPreferencesHelper.getFullReseller();

        pd = new ProgressDialog(this);
        pd.setTitle(getString(R.string.please_wait));
        pd.setMessage(getString(R.string.checking_ticket));
        pd.setIndeterminate(true);

    }

    public void startScanIntent(String message) {
        // Hides the previous ticket's "marked by" details so they do not stay on screen with the
        // next result.
        scan_user_marked_wrapper.setVisibility(View.GONE);
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        // Cancels a pending automatic rescan so that a manual scan does not lead to a second
        // scanner opening three seconds later.
        if (scanAgainHandler != null) {
            scanAgainHandler.removeCallbacksAndMessages(null);
        }
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        intentIntegrator.setPrompt(message);
        intentIntegrator.setCameraId(0);
        // The beep is off; feedback comes from the vibration patterns once the server answers. The
        // scan result returns through onActivityResult.
        intentIntegrator.setBeepEnabled(false);
        intentIntegrator.initiateScan();
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered; that and any other exception is ignored here.
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {

        }
        if (scanAgainHandler != null) {
            scanAgainHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    public void scanAgain(View scan_button) {
        // Clears a pending revalidation choice so this scan invalidates, and resets the colour
        // left by the last result.
        revalidateAction = false;
        scan_tickets_wrapper.setBackgroundColor(Color.TRANSPARENT);
        startScanIntent(getString(R.string.scan_ticket_code));
    }

    public void revalidateTicketButtonClick(View scan_button) {
        final AlertDialog alertDialog = Helper.showAreYouSureDialog(this, getString(R.string.revalidate_ticket),
                getString(R.string.revalidate_ticket_text));
        // The positive button's listener is replaced so that the flag is set before the scanner
        // starts; onActivityResult then routes the next code to revalidateTicket.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revalidateAction = true;
                startScanIntent(getString(R.string.scan_ticket_code_revalidated));
                alertDialog.dismiss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that are not the scanner's, and the
        // contents are null when the scan was cancelled; in both cases nothing is sent and the
        // screen stays as it was.
        final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            Logger.log("paramsReservationId  result.getContents() " + result.getContents());
            // the reservation id is the last path segment of the scanned code
            String[] paramsSplit = result.getContents().split("/");
            paramsReservationId = paramsSplit[paramsSplit.length - 1];

            Logger.log("paramsReservationId  " + paramsReservationId);
            if (revalidateAction) {
                revalidateTicket(paramsReservationId);
            } else {
                invalidateTicket(paramsReservationId);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void revalidateTicket(String paramsReservationId) {
        // Resets the flag at the start, so neither a retry through the receiver nor the next scan
        // stays in revalidate mode.
        revalidateAction = false;
        pd.show();
        Logger.log("revalidateTicket ");
        // The two tokens are read from preferences at each call, so a call repeated after a
        // refresh reads them again.
        Call<TicketReservationWrapper> call = AppController.getInstance().getApiInterface().revalidateTicket(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(), paramsReservationId);
        call.enqueue(new Callback<TicketReservationWrapper>() {
            @Override
            public void onResponse(Call<TicketReservationWrapper> call, Response<TicketReservationWrapper> response) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // The dialog is dismissed before this check so it cannot stay open; beyond this
                // point the views and system services of a finishing activity are not touched.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                Logger.log("revalidateTicket response " + response);
                if (!response.isSuccessful() || response.body() == null) {
                    Logger.log("revalidateTicket response error " + response);
                    try {
                        // A 401 with an error body triggers a refresh tagged "revalidateTicket",
                        // which is the tag the receiver maps back to this method. In that case
                        // there is no colour change and no vibration.
                        if (response != null && response.errorBody() != null && response.code() == 401) {
                            RetrofitTasks.refreshTokenIfExist(ScanTicketsActivity.this, "revalidateTicket");
                        } else {
                            // Any other error turns the screen red with the long pulse. The error
                            // body is converted to CustomError only for logging, and an exception
                            // while converting is swallowed after the red screen is already set.
                            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(patternError, -1);
                            scan_tickets_wrapper.setBackgroundColor(Color.RED);
                            Converter<ResponseBody, CustomError> converter = AppController.getInstance().getApiInterfaceRetrofit().responseBodyConverter(CustomError.class, new Annotation[0]);
                            CustomError error = converter.convert(response.errorBody());
                            Logger.log(error.toString());
                        }
                    } catch (Exception e) {

                    }
                } else {
                    // Here any successful non-empty response counts as success. No automatic
                    // rescan is scheduled, so the next scan starts only from scanAgain or the
                    // revalidate button.
                    scan_tickets_wrapper.setBackgroundColor(Color.GREEN);
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(patternSuccess, -1);
                }
            }

            @Override
            public void onFailure(Call<TicketReservationWrapper> call, Throwable t) {
                Logger.logError("revalidateTicket  error ", t);
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // Network or parsing failure: the colour and vibration run in every case, but the
                // alert is shown only while the activity is alive.
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(patternError, -1);
                scan_tickets_wrapper.setBackgroundColor(Color.RED);
                if (!isFinishing() && !isDestroyed()) {
                    Helper.showAlert(ScanTicketsActivity.this, getString(R.string.server_error), getString(R.string.server_error_try_again), getString(R.string.ok));
                }
            }
        });
    }

    private void invalidateTicket(String paramsReservationId) {
        revalidateAction = false;
        pd.show();
        Logger.log("invalidateTicket ");
        Call<TicketReservationWrapper> call = AppController.getInstance().getApiInterface().invalidateTicket(SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(), paramsReservationId);
        call.enqueue(new Callback<TicketReservationWrapper>() {
            @Override
            public void onResponse(Call<TicketReservationWrapper> call, Response<TicketReservationWrapper> response) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                Logger.log("invalidateTicket response " + response.body());
                if (!response.isSuccessful() || response.body() == null) {
                    Logger.log("invalidateTicket response error " + response.message());
                    // In this method errors other than a 401 are only logged. The dialog closes,
                    // and the screen gets no colour or vibration.
                    if (response != null) {
                        try {
                            if (response.errorBody() != null && response.code() == 401) {
                                RetrofitTasks.refreshTokenIfExist(ScanTicketsActivity.this, "invalidateTicket");
                            }
                        } catch (Exception e) {

                        }
                    }
                } else {
                    // isOk from the body decides acceptance, not just the HTTP status. If it is
                    // true the screen turns green, and 3000 ms later the background is cleared and
                    // the scanner reopens.
                    if (response.body().isOk()) {
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(patternSuccess, -1);
                        scan_tickets_wrapper.setBackgroundColor(Color.GREEN);
                        scanAgainHandler = new Handler();
                        scanAgainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scan_tickets_wrapper.setBackgroundColor(Color.TRANSPARENT);
                                startScanIntent(getString(R.string.scan_ticket_code));
                            }
                        }, 3000);
                    } else {
                        // If isOk is false the ticket was rejected. When the body has reservation
                        // details, the screen shows when the ticket was used and who marked it.
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(patternError, -1);
                        scan_tickets_wrapper.setBackgroundColor(Color.RED);
                        if (response.body().getReservation() != null) {
                            scan_user_marked_time.setText(getString(R.string.time) + " " + DateTimeParser.parseStartTimeHHmmAMPM(response.body().getReservation().getUsedDate()));
                            scan_user_marked_username.setText(getString(R.string.marked_by) + " " + response.body().getReservation().getMarkedByUsername());
                            // The full name is shown only when both parts are non-null; otherwise
                            // the view is blanked so it does not show a name from an earlier
                            // ticket.
                            if (response.body().getReservation().getMarkedByFirstName() != null && response.body().getReservation().getMarkedByLastName() != null) {
                                scan_user_marked_fullname.setText(response.body().getReservation().getMarkedByFirstName() + " " + response.body().getReservation().getMarkedByLastName());
                            } else {
                                scan_user_marked_fullname.setText("");
                            }
                            scan_user_marked_wrapper.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<TicketReservationWrapper> call, Throwable t) {
                Logger.logError("invalidateTicket error ", t);
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(patternError, -1);
                scan_tickets_wrapper.setBackgroundColor(Color.RED);
                if (!isFinishing() && !isDestroyed()) {
                    Helper.showAlert(ScanTicketsActivity.this, getString(R.string.server_error), getString(R.string.server_error_try_again), getString(R.string.ok));
                }
            }
        });
    }

    /**
     * Non-static so it can call the outer call methods. It retries with whatever
     * paramsReservationId holds when the broadcast arrives.
     */
    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));
            // Tags other than the two below, or intents without extras, are ignored.
            if (intent != null && intent.getExtras() != null && intent.hasExtra("tokenBroadcastInfo")) {
                String tokenInfo = intent.getStringExtra("tokenBroadcastInfo");
                if (tokenInfo.equals("invalidateTicket")) {
                    invalidateTicket(paramsReservationId);
                } else if (tokenInfo.equals("revalidateTicket")) {
                    revalidateTicket(paramsReservationId);
                }
            }

        }

    }

}
