/*
 * Shows the selfie-ads settings screen. It has a PayPal email field prefilled from the stored
 * user, a button that opens SelfieAdsAllActivity, a back image, and a list whose single entry
 * opens the cash-out history. updatePayPalAcc has the public (View) form used by layout onClick
 * attributes. It validates the email, shows a progress dialog, and posts the address with the
 * stored access and auth tokens on the io scheduler, handling the result on the main thread. The
 * progressDialog field is shared by that request and onDestroy, which dismisses the dialog if it
 * is still showing.
 */
package com.garrilin.streannott.selfie_ads;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BaseActivity;
import com.garrilin.streannott.adapter.normal.SefieAdsSettingsOptionsAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.user.PayPalAccount;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SelfieAdsSettingsActivity extends BaseActivity {
    private ListView selfie_settings_options;
    private EditText selfie_settings_email;
    private Button selfie_settings_library_button;
    private ImageView selfie_settings_back;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, or Android throws.
        // The locale is also changed before the layout is inflated, and changeLocale's return
        // value is not used.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie_ads_settings);
        // LOW_PROFILE dims the system bars without hiding them.
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE);
        Logger.log("SelfieAdsSettingsActivity onCreate");

        init();
    }

    private void init() {
        selfie_settings_options = findViewById(R.id.selfie_settings_options);
        selfie_settings_email = findViewById(R.id.selfie_settings_email);
        selfie_settings_library_button = findViewById(R.id.selfie_settings_library_button);
        selfie_settings_back = findViewById(R.id.selfie_settings_back);

        selfie_settings_email.setText(SharedPreferencesHelper.getUser().getPaypalEmail());
        selfie_settings_library_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SelfieAdsSettingsActivity.this, SelfieAdsAllActivity.class));
            }
        });

        selfie_settings_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setOptions();
    }

    private void setOptions() {

        Logger.log("Initialize options adapter");
        SefieAdsSettingsOptionsAdapter sefieAdsSettingsOptionsAdapter =
                new SefieAdsSettingsOptionsAdapter(SelfieAdsSettingsActivity.this);

        // Only this one entry is added, so the click handler below has a single case to match.
        sefieAdsSettingsOptionsAdapter.add(getString(R.string.cash_out_history));

        selfie_settings_options.setAdapter(sefieAdsSettingsOptionsAdapter);
        selfie_settings_options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The match is by the localized text rather than by position. It works because
                // both the entry and the comparison come from the same string resource under the
                // same locale.
                String selectedOption = (String) parent.getItemAtPosition(position);

                if (selectedOption.equals(getString(R.string.cash_out_history))) {
                    startActivity(new Intent(SelfieAdsSettingsActivity.this, SelfieAdsCashOutActivity.class));
                }
            }
        });

    }

    public void updatePayPalAcc(View view) {
        Logger.log("updatePayPalAcc");
        // The field is read twice, once to validate and once to build the account. Both reads run
        // on the main thread in the same call, so they see the same text.
        if (Helper.isValidEmail(selfie_settings_email.getText().toString())) {

            // The dialog keeps the default cancelable setting, so back can close it while the
            // request goes on. Each callback checks isShowing() before dismissing.
            progressDialog = new ProgressDialog(SelfieAdsSettingsActivity.this);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setTitle(getString(R.string.app_name));
            progressDialog.show();

            String emailString = selfie_settings_email.getText().toString();

            PayPalAccount payPalAccount = new PayPalAccount(emailString);

            AppController.getInstance().getApiInterface().postUpdatePaypal(
                    SharedPreferencesHelper.getFullAccessToken(),
                    SharedPreferencesHelper.getXAuthToken(),
                    payPalAccount)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onComplete() {
                            // On success the code shows only a toast. Nothing in this class writes
                            // the new email back into stored preferences.
                            if (progressDialog != null && progressDialog.isShowing() == true) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(SelfieAdsSettingsActivity.this, getString(R.string.string_success), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (progressDialog != null && progressDialog.isShowing() == true) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(SelfieAdsSettingsActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();

                        }
                    });

        } else {
            Logger.log("Invalid paypal email");
            // The rejected text is put in front of the localized message, separated by a space.
            // Focus then returns to the field so the user can correct it.
            Toast.makeText(this, selfie_settings_email.getText().toString() + " " + getString(R.string.is_not_valid_email), Toast.LENGTH_LONG).show();
            selfie_settings_email.requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity when the activity
        // is destroyed with a request still pending.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
