/*
 * Opens a barcode scanner as soon as the screen is created and routes the scanned text. Text that
 * starts with the app URL scheme and has "events/" before any query or fragment is opened as a
 * VIEW intent, and the activity then finishes. Any other text without "plan/" brings up an
 * invalid-code alert, whose OK button leaves through onBackPressed.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class ScannerActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    /**
     * Filled from preferences in init.
     */
    private ResellerDTO resellerDTO;

    private ProgressDialog pd;
    private boolean revalidateAction = false;

    private RelativeLayout scan_tickets_wrapper;

    private String paramsReservationId;

    private Target actionBarIconTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        // Replaces the action bar title with a custom view from Helper.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(Helper.createActionBarCustomView(this,true, true));

        init();

        startScanIntent(getString(R.string.scan_code));
    }

    @Override
    protected void onResume() {
        // Resets the background before super.onResume every time the activity returns to the
        // foreground.
        if (scan_tickets_wrapper != null) {
            scan_tickets_wrapper.setBackgroundColor(Color.TRANSPARENT);
        }
        super.onResume();
    }

    private void init() {
        scan_tickets_wrapper = (RelativeLayout) findViewById(R.id.scan_tickets_wrapper);
        resellerDTO = SharedPreferencesHelper.getFullReseller();


        pd = new ProgressDialog(this);
        pd.setTitle(getString(R.string.please_wait));
        pd.setMessage(getString(R.string.checking_code));
        pd.setIndeterminate(true);

    }

    public void startScanIntent(String message) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        intentIntegrator.setPrompt(message);
        intentIntegrator.setCameraId(0);
        intentIntegrator.setBeepEnabled(false);
        intentIntegrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result means another request code, and null contents means the scan was
        // cancelled; either way the activity stays on its own layout.
        final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            // The scanned text must start with the app scheme and carry "events/" before any query
            // or fragment. Event
            // links are opened by VIEW intent, and this activity finishes so Back does not return
            // to the scanner.
            if (result.getContents().startsWith(getString(R.string.app_url_scheme)) && (result.getContents().split("[?#]", 2)[0].contains("events/"))) {
                Intent eventIntent = new Intent(Intent.ACTION_VIEW);
                eventIntent.setData(Uri.parse(result.getContents()));
                startActivity(eventIntent);
                finish();
            } else if (!result.getContents().contains("plan/")) {
                // plan codes are ignored, anything else is reported as invalid
                final AlertDialog alertDialog = Helper.showAlert(this, getString(R.string.invalid_code), getString(R.string.invalid_code_text), getString(R.string.ok));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        onBackPressed();
                    }
                });
            }
        }
        // The superclass sees every result after this method has handled the scan.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
