/*
 * Shows the user's cash-out request history in a list. A background AsyncTask starts the API call
 * and then blocks on a CountDownLatch until the Retrofit callback runs. As a result, the progress
 * dialog shown in onPreExecute stays up until onPostExecute, after the response or failure. The
 * callback replaces the stored list and refills the adapter. The first load runs from setAdapter
 * while the list is still null, and refreshList runs another fetch.
 */
package com.garrilin.streannott.selfie_ads;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BaseActivity;
import com.garrilin.streannott.adapter.normal.SefieAdsCashOutAdapter;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.user.CashoutRequest;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelfieAdsCashOutActivity extends BaseActivity {

    private ListView cash_out_history_list_view;
    private SefieAdsCashOutAdapter cashOutAdapter;
    private ProgressDialog progressDialog;
    /**
     * Null until setAdapter first runs, then replaced by each non-null response body.
     */
    private List<CashoutRequest> listCashoutRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie_ads_cash_out);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        Logger.log("SelfieAdsCashOutActivity");
        init();
    }

    private void init() {
        cash_out_history_list_view = (ListView) findViewById(R.id.cash_out_history_list_view);
        setAdapter();
    }

    private void setAdapter() {
        // Only the first call fetches. The adapter is filled with the current list, which is empty
        // at first, and the callback refills it later.
        if (listCashoutRequest == null) {
            listCashoutRequest = new ArrayList<>();
            new GetCashoutRequestAsync().execute("");
        }
        cashOutAdapter = new SefieAdsCashOutAdapter(this);
        cashOutAdapter.addAll(listCashoutRequest);
        cash_out_history_list_view.setAdapter(cashOutAdapter);
    }

    public void refreshList(View view) {
        new GetCashoutRequestAsync().execute("");
    }


    public void backPressed(View view){
        onBackPressed();
    }

    private class GetCashoutRequestAsync extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            Logger.log("getCashoutRequestAsync");
            // A count of one works because exactly one of onResponse or onFailure runs, and each
            // counts down once.
            final CountDownLatch latch = new CountDownLatch(1);
            AppController.getInstance().getApiInterface()
                    .getCashoutRequests(
                            SharedPreferencesHelper.getFullAccessToken(),
                            SharedPreferencesHelper.getXAuthToken())
                    .enqueue(new Callback<List<CashoutRequest>>() {
                        @Override
                        public void onResponse(Call<List<CashoutRequest>> call, Response<List<CashoutRequest>> response) {
                            // The latch is released before the body is processed, so the
                            // background thread may resume while the adapter is still being
                            // refilled.
                            latch.countDown();
                            Logger.log("getCashoutRequestAsync isSuccessful: " + response.isSuccessful());
                            // Checks the body, not isSuccessful. A response without a body leaves
                            // the list unchanged and sends no analytics event.
                            if (response.body() != null) {
                                Logger.log("getCashoutRequestAsync response: " + response.body());
                                listCashoutRequest = response.body();

                                cashOutAdapter.clear();
                                cashOutAdapter.addAll(listCashoutRequest);
                                cashOutAdapter.notifyDataSetChanged();

                                new FirebaseAnalyticsBundleBuilder()
                                        .buildAndSend("CashOutSelfieAds");
                            }
                        }

                        @Override
                        public void onFailure(Call<List<CashoutRequest>> call, Throwable t) {
                            latch.countDown();
                            Logger.log("getCashoutRequestAsync onFailure: " + t.getMessage());
                        }
                    });
            try {
                // Blocks this background thread until a callback arrives. If interrupted, it
                // restores the interrupt flag and returns anyway.
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The returned string is not used by onPostExecute.
            return "";
        }

        @Override
        protected void onPreExecute() {
            // Each run creates a new dialog and stores it in the shared field, replacing any
            // earlier one.
            progressDialog = new ProgressDialog(SelfieAdsCashOutActivity.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setTitle(getString(R.string.app_name));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }
    }

    @Override
    protected void onResume() {
        // Dismisses a loading dialog that is still showing when the screen resumes.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onResume();
    }
}
