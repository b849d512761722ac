/*
 * Lets a user share the current event. onCreateView calls init, which loads the stored event and
 * reseller and wires the buttons. Auto-sign-in resellers, and users who skipped login, then see
 * the no-account panel; everyone else triggers a QR-code request. A successful QR response shows
 * the share panel, loads the QR image with Picasso and keeps the web link used by the plain-text
 * share. Sharing either posts comma-separated emails to the server through shareEventToEmails, or
 * uses the dialog's negative button to hand a text summary to the system share chooser.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.EventDetailsActivity;
import com.garrilin.streannott.activity.LoginConnectActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.reseller.Event;
import com.garrilin.streannott.model.reseller.EventQRCode;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.DateTimeParser;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventShareFragment extends Fragment {

    /**
     * Built in init from the stored actual event; both network calls and the share text read it.
     */
    private Event actualEvent;
    private Button event_create_account_btn;
    private Button event_scan_btn;
    private ImageView event_share_code;
    private Button event_share_btn;
    private LinearLayout event_share_noaccount_wrapper;
    private LinearLayout event_share_wrapper;
    /**
     * Web link from the QR-code response, assigned only in populateInfo, so it stays null until a
     * successful response arrives.
     */
    private String webSharingURL;
    /**
     * Stored full reseller read in init; onCreateView checks its auto-sign-in flag right after
     * init returns.
     */
    private ResellerDTO resellerDto;
    public EventShareFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_event_share, container, false);
        // init has to come before the check below, because it assigns resellerDto and the wrapper
        // views that both branches use.
        init(rootView);
        // In this branch no QR request is sent, so the share panel stays as the layout defines it
        // and webSharingURL stays null.
        if ((resellerDto.isAutoSignIn() || SharedPreferencesHelper.getLoggedWithSkip())) {

            event_share_noaccount_wrapper.setVisibility(View.VISIBLE);
        } else {
            getEventQRCode();
        }
        return rootView;
    }

    private void init(ViewGroup rootView) {
        event_share_code = (ImageView) rootView.findViewById(R.id.event_share_code);
        event_share_btn = (Button) rootView.findViewById(R.id.event_share_btn);
        event_scan_btn = (Button) rootView.findViewById(R.id.event_scan_btn);
        event_create_account_btn = (Button) rootView.findViewById(R.id.event_create_account_btn);
        event_share_wrapper = (LinearLayout) rootView.findViewById(R.id.event_share_wrapper);
        event_share_noaccount_wrapper = (LinearLayout) rootView.findViewById(R.id.event_share_noaccount_wrapper);
        actualEvent = new Event(SharedPreferencesHelper.getActualEvent());
        resellerDto = SharedPreferencesHelper.getFullReseller();

        event_share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialog = Helper.showAlertForEnterEmail(getActivity(), getString(R.string.share_event_title), getString(R.string.share_event_text));
                // Setting a View listener on the button itself, rather than a dialog click
                // listener, keeps the dialog open when validation fails; it is dismissed only
                // after the emails are sent.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText email_et = (EditText) dialog.findViewById(R.id.alert_email_edittext);
                        // Input made only of whitespace counts as empty and gets the
                        // required-field error.
                        if (email_et.getText().toString().trim().equals(""))
                            email_et.setError(getString(R.string.required_field));
                        else {
                            String[] emailArray = email_et.getText().toString().split(",");
                            boolean correctEmails = true;
                            for (String emailString : emailArray) {
                                if (!Helper.isValidEmail(emailString.trim())) {
                                    correctEmails = false;
                                    Toast.makeText(getActivity(), emailString + " " + getString(R.string.is_not_valid_email), Toast.LENGTH_SHORT).show();
                                }
                            }
                            if (correctEmails) {
                                shareEventToEmails(email_et.getText().toString());
                                dialog.dismiss();
                            }
                        }
                    }
                });
                // The negative button works as a share-elsewhere action: it closes the dialog and
                // builds a plain-text intent whose body joins the name, web link, location,
                // formatted start time and description, separated by blank lines.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, actualEvent.getInfo().getName());
                        share.putExtra(Intent.EXTRA_TEXT, actualEvent.getInfo().getName() + "\n\n"
                                + webSharingURL + "\n\n"
                                + actualEvent.getLocation() + "\n\n"
                                + DateTimeParser.parseStartTimeyyyyMMddHHmmAMPM(actualEvent.getEventStart()) + "\n\n"
                                + actualEvent.getInfo().getDescription());
                        // The chooser lets the user pick the receiving app every time instead of
                        // using a default.
                        startActivity(Intent.createChooser(share, getString(R.string.share_via)));
                    }
                });
            }
        });

        event_create_account_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginConnectActivity.class));
            }
        });

        // The cast requires this fragment to be hosted by EventDetailsActivity; under another
        // activity a click throws ClassCastException.
        event_scan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EventDetailsActivity) getActivity()).startScanIntent();
            }
        });
    }

    /**
     * Called only from a successful QR response. It reveals the share panel, loads the QR image
     * into the ImageView and stores the web link.
     */
    private void populateInfo(EventQRCode body) {
        event_share_wrapper.setVisibility(View.VISIBLE);
        Picasso.get().load(body.getQrCodeUrl()).into(event_share_code);
        webSharingURL = body.getWebUrl();
    }

    /**
     * Sends the access token, the auth token and the event id. The result is applied only while
     * getActivity is non-null, so a response arriving after the fragment is detached touches no
     * views. Failures are only logged.
     */
    public void getEventQRCode() {
        Logger.log("getEventQRCode " + actualEvent.getId());
        AppController.getInstance().getApiInterface().getEventQRCode(
                SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(),
                actualEvent.getId()).enqueue(new Callback<EventQRCode>() {
            @Override
            public void onResponse(Call<EventQRCode> call, Response<EventQRCode> response) {
                if (getActivity() != null) {
                    if (response.isSuccessful() && response.body() != null) {
                        populateInfo(response.body());
                    }
                }

            }

            @Override
            public void onFailure(Call<EventQRCode> call, Throwable t) {
                Logger.logError("getEventQRCode error ", t);
            }
        });
    }

    /**
     * Posts the raw comma-separated string as one value. Only a successful response shows the
     * invitation-sent alert; an unsuccessful response or a failure is only logged.
     */
    public void shareEventToEmails(String emails) {
        Logger.log("shareEventToEmails emails " + emails);
        AppController.getInstance().getApiInterface().postShareEventToEmails(
                SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(),
                actualEvent.getId(), emails).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                Logger.log("shareEventToEmails response ");
                if (getActivity() != null) {
                    Logger.log("shareEventToEmails response response.isSuccessful() " + response.isSuccessful());
                    if (response.isSuccessful()) {
                        Helper.showAlert(getActivity(), getString(R.string.invitation_sent), getString(R.string.invitation_sent_text), getString(R.string.ok));
                    }
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Logger.logError("shareEventToEmails error ", t);
            }
        });
    }
}
