/*
 * Lets the user add a payment card and choose a default one among the cards already stored on the
 * server. On creation it fetches all payment accounts, and populateCards either shows them in a
 * list through a CreditCardsAdapter or hides that list. savePaymentCard checks the form fields and
 * passes a PaymentCard to setPaymentCard. Tapping a card's button in the adapter calls
 * setDefaultPaymentCard. The responses to both requests replace the shared paymentAccounts list
 * and refresh the adapter. Each callback applies its data only while the activity is not
 * finishing, and the single progressDialog field is reused by whichever request started last.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.Toast;

import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.CreditCardsAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.interfaces.OnButtonClick;
import com.garrilin.streannott.model.user.PaymentAccount;
import com.garrilin.streannott.model.user.PaymentCard;
import com.garrilin.streannott.util.FourDigitCardFormatWatcher;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentInformationActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {


    private Target actionBarIconTarget;
    private ProgressDialog progressDialog;
    private EditText payment_info_card_number;
    private EditText payment_info_card_exp_year;
    private EditText payment_info_card_exp_month;
    private Switch payment_info_card_default;
    private EditText payment_info_card_cvc;
    private LinearLayout payment_info_form_wrapper;
    private ListView payment_info_card_list;
    private CreditCardsAdapter creditCardsAdapter;
    /**
     * Latest card list from the server. It is null until the first response arrives, and each
     * later response replaces it as a whole instead of merging into it.
     */
    private List<PaymentAccount> paymentAccounts;
    private PaymentAccount paymentAccount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView, so the inflated layout
        // and the strings use the selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_information);
        // init runs before the fetch because the fetch's callback calls populateCards, which reads
        // the list and wrapper views set here.
        init();
        getAllPaymentAccounts();
    }

    /**
     * Initialize the widgets
     */
    private void init() {
        payment_info_card_number = (EditText) findViewById(R.id.payment_info_card_number);
        payment_info_card_exp_year = (EditText) findViewById(R.id.payment_info_card_exp_year);
        payment_info_card_exp_month = (EditText) findViewById(R.id.payment_info_card_exp_month);
        payment_info_card_cvc = (EditText) findViewById(R.id.payment_info_card_cvc);
        payment_info_card_default = (Switch) findViewById(R.id.payment_info_card_default);
        payment_info_form_wrapper = (LinearLayout) findViewById(R.id.payment_info_form_wrapper);
        payment_info_card_list = (ListView) findViewById(R.id.payment_info_card_list);
        // The watcher formats the number field as the user types; savePaymentCard removes every
        // '-' from this text before storing it.
        payment_info_card_number.addTextChangedListener(new FourDigitCardFormatWatcher());
    }


    /**
     * Set the card to the server
     */
    public void savePaymentCard(View view) {
        // Checks run in a fixed order: CVC, then expiry, then card number. The first failure shows
        // a toast and returns, so no request is sent.
        PaymentCard paymentCard = new PaymentCard();
        paymentCard.setCardNumber(payment_info_card_number.getText().toString().replace("-", ""));

        try {
            // An empty or non-numeric CVC makes parseInt throw, and the catch turns that into the
            // CVC format toast.
            paymentCard.setCvc(Integer.parseInt(payment_info_card_cvc.getText().toString()));
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.cvc_format), Toast.LENGTH_LONG).show();
            return;
        }

        // Only the first two characters of each expiry field are checked. A field shorter than two
        // characters makes substring throw, which the catch below reports as an expiry format
        // error.
        try {
            // The two-digit year is compared with the current year minus 2000. When the current
            // year ends in 30, '29' is rejected and '30' passes. The month must fall in 1 to 12,
            // so '00' and '13' are rejected.
            if (Integer.parseInt(payment_info_card_exp_year.getText().toString().substring(0, 2)) < Calendar.getInstance().get(Calendar.YEAR) - 2000) {
                Toast.makeText(this, getString(R.string.expiry_format), Toast.LENGTH_LONG).show();
                return;
            } else if (Integer.parseInt(payment_info_card_exp_month.getText().toString().substring(0, 2)) == 0 ||
                    Integer.parseInt(payment_info_card_exp_month.getText().toString().substring(0, 2)) > 12) {
                Toast.makeText(this, getString(R.string.expiry_format), Toast.LENGTH_LONG).show();
                return;
            }

            // After the checks pass, the full text of each field is parsed again and stored as the
            // month and year.
            paymentCard.setExpMonth(Integer.parseInt(payment_info_card_exp_month.getText().toString()));
            paymentCard.setExpYear(Integer.parseInt(payment_info_card_exp_year.getText().toString()));

        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.expiry_format), Toast.LENGTH_LONG).show();
            return;
        }

        // Numbers of 12 characters or fewer are rejected. Longer ones get a masked display name: a
        // 16-character number ending in 1234 becomes '**** **** **** 1234'.
        if (paymentCard.getCardNumber().length() > 12) {
            paymentCard.setCardName("**** **** **** " + paymentCard.getCardNumber().substring(paymentCard.getCardNumber().length() - 4));
        } else {
            Toast.makeText(this, getString(R.string.card_number_not_valid), Toast.LENGTH_LONG).show();
            return;
        }

        // The default flag comes from the switch's state.
        if (payment_info_card_default.isChecked()) {
            paymentCard.setDefaultCard(true);
        } else {
            paymentCard.setDefaultCard(false);
        }


        setPaymentCard(paymentCard);
    }

    /**
     * Set payment card for a user
     */
    private void setPaymentCard(PaymentCard paymentCard) {
        Logger.log("setPaymentCard called");
        // A new dialog replaces the field on every call. It is cancelable, so the user can close
        // it while the request is still running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(true);
        progressDialog.show();
        AppController
                .getInstance()
                .getApiInterface()
                .postSetPaymentCard(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), paymentCard)
                .enqueue(new Callback<List<PaymentAccount>>() {
                    @Override
                    public void onResponse(Call<List<PaymentAccount>> call, Response<List<PaymentAccount>> response) {
                        Logger.log("setPaymentCard response " + response.body());

                        // The server's list is applied only while the activity is alive. A null
                        // body, which Retrofit returns for an error status, shows the invalid-card
                        // toast instead.
                        if (!isFinishing() && response.body() != null) {
                            Logger.log("setPaymentCard response " + response.body());
                            Logger.log("setPaymentCard response.isSuccessful() " + response.isSuccessful());

                            // A non-empty list means populateCards has already built the adapter,
                            // so only a refresh is needed. Otherwise populateCards must create the
                            // adapter and show the list.
                            if (paymentAccounts != null && !paymentAccounts.isEmpty()) {
                                paymentAccounts = response.body();
                                updateCreditCardAdapter();
                            } else {
                                paymentAccounts = response.body();
                                populateCards();
                            }

                        } else if (!isFinishing() && response.body() == null) {
                            Toast.makeText(PaymentInformationActivity.this, getString(R.string.invalid_credit_card), Toast.LENGTH_SHORT).show();
                        }
                        // The dialog is closed whatever the outcome, even when the activity is
                        // finishing.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<PaymentAccount>> call, Throwable t) {
                        Logger.logError("setPaymentCard error ", t);
                        progressDialog.dismiss();
                    }
                });
    }


    /**
     * Sets default payment card for the user
     */
    private void setDefaultPaymentCard(String cardId) {

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(true);
        progressDialog.show();

        AppController
                .getInstance()
                .getApiInterface()
                .postSetDefaultCard(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), cardId)
                .enqueue(new Callback<List<PaymentAccount>>() {
                    @Override
                    public void onResponse(Call<List<PaymentAccount>> call, Response<List<PaymentAccount>> response) {
                        Logger.log("setDefaultPaymentCard response ");

                        if (!isFinishing() && response.body() != null) {
                            Logger.log("setDefaultPaymentCard response " + response.body().toString());
                            Logger.log("setDefaultPaymentCard response.isSuccessful() " + response.isSuccessful());
                            // The server sends back the whole updated list, which replaces the
                            // local one.
                            paymentAccounts = response.body();
                            updateCreditCardAdapter();
                        } else if (!isFinishing() && response.body() == null) {
                            Toast.makeText(PaymentInformationActivity.this, getString(R.string.server_error_try_again), Toast.LENGTH_SHORT).show();
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<PaymentAccount>> call, Throwable t) {
                        Logger.logError("setDefaultPaymentCard error ", t);

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }


    /**
     * Gets all added cards for all payment accounts
     */
    private void getAllPaymentAccounts() {
        AppController
                .getInstance()
                .getApiInterface()
                .getAllPaymentAccounts(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken())
                .enqueue(new Callback<List<PaymentAccount>>() {
                    @Override
                    public void onResponse(Call<List<PaymentAccount>> call, Response<List<PaymentAccount>> response) {
                        Logger.log("getAllPaymentAccounts response " + response.body());
                        // Unlike the other callbacks, this one accepts a null body. populateCards
                        // then treats it as "no cards" and hides the list.
                        if (!isFinishing()) {
                            Logger.log("getAllPaymentAccounts response.isSuccessful() " + response.isSuccessful());
                            paymentAccounts = response.body();
                            Logger.log("getAllPaymentAccounts size " + (paymentAccounts != null ? paymentAccounts.size() : 0));
                            populateCards();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<PaymentAccount>> call, Throwable t) {
                        Logger.logError("getAllPaymentAccounts error ", t);
                        if (!isFinishing()) {
                            // On failure paymentAccounts keeps whatever it last held. Before any
                            // response that is null, so populateCards hides the list and shows
                            // only the form.
                            populateCards();
                        }
                    }
                });
    }


    /**
     * Populate the credit card list with the list of paymentAccounts
     */
    private void populateCards() {
        if (paymentAccounts != null && !paymentAccounts.isEmpty()) {
            // The wrapper's weight sum is 2 while the card list is visible and 1 once the list is
            // gone.
            payment_info_form_wrapper.setWeightSum(2f);
            payment_info_card_list.setVisibility(View.VISIBLE);
            // A new adapter is built each time this branch runs. Its button callback hands the
            // chosen card's id to setDefaultPaymentCard.
            creditCardsAdapter = new CreditCardsAdapter(this, new OnButtonClick() {
                @Override
                public void onButtonClick(String cardId) {
                    setDefaultPaymentCard(cardId);
                }
            });
            creditCardsAdapter.addAll(paymentAccounts);
            payment_info_card_list.setAdapter(creditCardsAdapter);
        } else {
            payment_info_form_wrapper.setWeightSum(1f);
            payment_info_card_list.setVisibility(View.GONE);
        }
    }


    /**
     * Refresh the adapter with the updated paymentAccounts list
     */
    private void updateCreditCardAdapter() {
        // The adapter exists only after populateCards has shown a non-empty list. Without one, the
        // new data sits in paymentAccounts and is not shown.
        if (creditCardsAdapter != null) {
            creditCardsAdapter.clear();
            creditCardsAdapter.addAll(paymentAccounts);
            creditCardsAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);


        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView =
                (SearchView) menu.findItem(R.id.action_search).getActionView();

        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // Null or empty queries are ignored. Returning true in every case marks the submit
                // as handled by this listener.
                if (text != null && !text.equals("")) {
                    Intent intent1 = new Intent(PaymentInformationActivity.this, SearchActivity.class);
                    intent1.putExtra("searchQuery", text);
                    startActivity(intent1);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return true;
            }
        });

        // Index 1 is the second item of the inflated menu_main.
        Helper.checkNotificationIcon(this, menu.getItem(1));
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A dialog still showing when the activity resumes, for example after a request started
        // earlier, is closed here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // A request still pending answers after this; its callback then finds the dialog closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
