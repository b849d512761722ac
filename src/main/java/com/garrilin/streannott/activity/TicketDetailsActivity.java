/*
 * Shows one ticket type passed in by Intent, lets the user pick a quantity and reserve it on the
 * server, then collects card details, turns them into a Stripe token and buys the tickets. Control
 * runs onCreate, then init reads the extras, then populateTicket fills the screen. The continue
 * button calls continueToBuy, which checks the quantity and calls reserveTickets. A successful
 * reservation opens showBuyingDialog, whose buy button validates the card, creates a token and
 * hands it to buyTickets, which opens MyTicketsActivity on success. The fields filled early
 * (clickedTicket, eventId, referrerId, numOfTickets) are read by both network calls, and text
 * watchers reformat the card number, expiry date and CVC as the user types.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.CustomError;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.content.TicketReservation;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.reseller.TicketType;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.lang.annotation.Annotation;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * Activity for one ticket type of one event. It keeps the reservation and purchase state in
 * instance fields, so the two server calls and the card dialog all see the same event, ticket and
 * quantity.
 */
public class TicketDetailsActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    private TextView ticket_details_name;
    private TextView ticket_details_description;
    private ImageView ticket_details_image;
    private TextView ticket_details_price;
    private TextView ticket_details_reservation;
    private Button continue_to_buy;
    /**
     * Event the ticket belongs to, taken from the "eventId" extra and sent with both the reserve
     * and the buy request.
     */
    private String eventId;

    /**
     * Upper bound on the quantity one user may request. init replaces this 0 with the
     * "maxTicketsPerUser" extra, or with 1 when that extra is absent.
     */
    private long maxTicketsPerUser = 0;

    /**
     * Ticket type chosen on the previous screen; supplies the name, description, image, price in
     * hundredths and the availability counts.
     */
    private TicketType clickedTicket;
    /**
     * Value of the "referrerId" extra, passed unchanged to buyTickets; it is logged and sent even
     * when the extra was not given.
     */
    private String referrerId;

    /**
     * Quantity parsed by continueToBuy. The reserve call, the cost line in the card dialog and the
     * buy call all read this same value, so it must not change between reserving and buying.
     */
    private int numOfTickets = 1;

    private EditText ticket_details_number_of_tickets;

    private Target actionBarIconTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the layout and the strings loaded
        // afterwards are resolved after the selected language has been applied.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ticket_details);

        // Must run before populateTicket, because it both binds the views and reads clickedTicket
        // from the Intent.
        init();

        Logger.log("clickedTicket : " + clickedTicket);
        Logger.log("clickedTicket referrerId : " + referrerId);

        populateTicket(clickedTicket);
    }

    /**
     * Binds the views of activity_ticket_details and copies the launch extras into fields.
     */
    private void init() {
        ticket_details_name = (TextView) findViewById(R.id.ticket_details_name);
        ticket_details_description = (TextView) findViewById(R.id.ticket_details_description);
        ticket_details_image = (ImageView) findViewById(R.id.ticket_details_image);
        ticket_details_price = (TextView) findViewById(R.id.ticket_details_price);
        ticket_details_reservation = (TextView) findViewById(R.id.ticket_details_reservation);

        continue_to_buy = (Button) findViewById(R.id.continue_to_buy);

        ticket_details_number_of_tickets = (EditText) findViewById(R.id.ticket_details_number_of_tickets);

        Intent intent = getIntent();
        // getExtras() is dereferenced directly, so the activity must be started with extras that
        // include a serialized "clickedTicket".
        clickedTicket = (TicketType) intent.getExtras().getSerializable("clickedTicket");
        referrerId = intent.getStringExtra("referrerId");
        eventId = intent.getStringExtra("eventId");
        // Defaults to 1 when the caller sends no limit, so without the extra only single tickets
        // pass the check in continueToBuy.
        maxTicketsPerUser = intent.getLongExtra("maxTicketsPerUser", 1);
    }

    /**
     * Fills the name and description (each only if present), loads the image with Picasso, and
     * shows the price and the remaining availability.
     */
    private void populateTicket(TicketType ticket) {
        if (ticket.getInfo() != null) {
            if (ticket.getInfo().getName() != null) {
                ticket_details_name.setText(ticket.getInfo().getName());
            }
            if (ticket.getInfo().getDescription() != null) {
                ticket_details_description.setText(ticket.getInfo().getDescription());
            }
        }

        // Picasso loads the image asynchronously and sets it on the ImageView once it arrives; it
        // does not block onCreate.
        Picasso.get().load(ticket.getImage()).into(ticket_details_image);

        ticket_details_price = (TextView) findViewById(R.id.ticket_details_price);
        ticket_details_reservation = (TextView) findViewById(R.id.ticket_details_reservation);

        // The price is stored in hundredths and divided as a float; for example a price of 1250 is
        // shown as "$12.5".
        ticket_details_price.setText("$" + ((float) ticket.getPrice()) / 100);

        // Remaining count is total minus reserved. For example 100 total and 40 reserved shows "60
        // <from> 100 <more>" in gray, while 0 or fewer remaining shows the sold-out text in red.
        if (ticket.getTotalTickets() - ticket.getReservedTickets() > 0) {
            ticket_details_reservation.setText((ticket.getTotalTickets() - ticket.getReservedTickets()) + " " + getString(R.string.from) + " " + ticket.getTotalTickets() + " " + getString(R.string.more));
            ticket_details_reservation.setTextColor(getResources().getColor(R.color.color_gray));
        } else {
            ticket_details_reservation.setText(getString(R.string.sold_out));
            ticket_details_reservation.setTextColor(Color.RED);
        }
    }

    /**
     * Its public (View) signature is the form Android requires for a click handler named in a
     * layout's onClick attribute. It accepts only quantities from 1 up to maxTicketsPerUser;
     * anything else shows an alert and sends nothing.
     */
    public void continueToBuy(View v) {
        //validate inputs
        numOfTickets = Helper.toNumber(ticket_details_number_of_tickets.getText().toString());

        // Zero or less covers both a typed 0 and whatever Helper.toNumber returns for text that is
        // not a number; the field is marked with an error and an alert asks for a quantity.
        if (numOfTickets <= 0) {
            ticket_details_number_of_tickets.setError(getString(R.string.invalid_value));
            Helper.showAlert(this, getString(R.string.number_of_tickets_are_required), getString(R.string.enter_number_of_tickets), getString(R.string.ok));

        } else if (numOfTickets > maxTicketsPerUser) {
            // The alert text appends the limit itself, so the user sees how many tickets are
            // allowed.
            Helper.showAlert(this, getString(R.string.you_want_too_much_tickets), getString(R.string.you_want_too_much_tickets_text) + " " + maxTicketsPerUser, getString(R.string.ok));
        } else {
            //everything ok
            //reserve tickets
            reserveTickets();
        }
    }

    /**
     * Asks the server to hold numOfTickets of clickedTicket for eventId, authenticated with both
     * stored tokens, and shows a blocking progress dialog while the call runs.
     */
    private void reserveTickets() {
        // Disabled so repeated taps cannot send several reservations; the button is enabled again
        // when the server answers with an error.
        continue_to_buy.setEnabled(false);

        Logger.log("reserveTickets response called ");
        Logger.log("reserveTickets response eventId " + eventId);
        Logger.log("reserveTickets response  clickedTicket.getId() " + clickedTicket.getId());
        Logger.log("reserveTickets response numOfTickets " + numOfTickets);

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle(getString(R.string.please_wait));
        pd.setMessage(getString(R.string.checking_availability));
        pd.setIndeterminate(true);
        pd.show();

        AppController.getInstance()
                .getApiInterface()
                .reserveTickets(SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), eventId, clickedTicket.getId(), numOfTickets)
                .enqueue(new Callback<List<TicketReservation>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<TicketReservation>> call,
                                           @NonNull Response<List<TicketReservation>> response) {
                        Logger.log("reserveTickets response " + response.body());

                        //dismiss dialog
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }

                        if (TicketDetailsActivity.this != null) {
                            // Success needs both a 2xx status and a non-null body. Only then does
                            // the card dialog open, so no payment can start without a reservation.
                            if (response.isSuccessful() && response.body() != null) {
                                // success
                                showBuyingDialog();
                            } else {
                                continue_to_buy.setEnabled(true);

                                // error case
                                try {
                                    // The error body is parsed into CustomError with the same
                                    // Retrofit instance's converter. Known codes map to specific
                                    // alerts; any other code, or a body that fails to parse (the
                                    // exception is swallowed), shows no alert.
                                    Converter<ResponseBody, CustomError> converter =
                                            AppController.getInstance().getApiInterfaceRetrofit().responseBodyConverter(CustomError.class, new Annotation[0]);
                                    CustomError error = converter.convert(response.errorBody());

                                    Logger.log(error.toString());

                                    if (error.getCode() == 636) {
                                        Helper.showAlert(TicketDetailsActivity.this, getString(R.string.event_expired), getString(R.string.event_expired_text), getString(R.string.ok));
                                    } else if (error.getCode() == 637) {
                                        Helper.showAlert(TicketDetailsActivity.this, getString(R.string.ticket_sold_out), getString(R.string.ticket_sold_out_text), getString(R.string.ok));
                                    } else if (error.getCode() == 638) {
                                        Helper.showAlert(TicketDetailsActivity.this, getString(R.string.no_more_tickets_available_for_user), getString(R.string.no_more_tickets_available_for_user_text), getString(R.string.ok));
                                    }

                                } catch (Exception ex) {
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<TicketReservation>> call,
                                          @NonNull Throwable t) {
                        // A network failure is only logged.
                        Logger.logError("reserveTickets error ", t);
                    }
                });
    }

    /**
     * Card input fields, rebound each time showBuyingDialog builds a dialog and read later by its
     * buy button handler.
     */
    private EditText card_card_cardholder;
    private EditText card_card_number;
    private EditText card_card_cvc;
    private EditText card_card_date;

    /**
     * Builds the card dialog, shows the cost summary, attaches the formatting watchers, and
     * replaces the positive button's click handler with validation plus tokenization.
     */
    private void showBuyingDialog() {
        final AlertDialog alertDialog = Helper.showCreditCardhDialog(this);

        // Views are looked up on the dialog, not the activity, so the dialog's layout must contain
        // these ids.
        final TextView card_total_cost = (TextView) alertDialog.findViewById(R.id.card_total_cost);
        card_card_cardholder = (EditText) alertDialog.findViewById(R.id.card_card_cardholder);
        card_card_number = (EditText) alertDialog.findViewById(R.id.card_card_number);
        card_card_cvc = (EditText) alertDialog.findViewById(R.id.card_card_cvc);
        card_card_date = (EditText) alertDialog.findViewById(R.id.card_card_date);

        card_card_cardholder.requestFocus();

        //set cost info
        card_total_cost.setText(numOfTickets + " x $" + (float) clickedTicket.getPrice() / 100 + " (" + clickedTicket.getInfo().getName() + ")" + "\n\n" + getString(R.string.total) + " $" + (numOfTickets * clickedTicket.getPrice()) / 100.0F);

        // Watchers must be attached before typing starts so that the number and date are kept in
        // the formats the buy handler splits on.
        setupEdittextListeners(card_card_number, card_card_cvc, card_card_date);

        //edit buttons
        final Button buyButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both start at 0 so the Card below can still be built when the date cannot be
                // parsed.
                Integer month = 0, year = 0;

                try {
                    // Expects the "MM/YY" form kept by the date watcher; text without a "/" throws
                    // ArrayIndexOutOfBoundsException and non-digits throw NumberFormatException,
                    // and both reach the catch below.
                    String date[] = card_card_date.getText().toString().split("/");
                    month = Integer.parseInt(date[0]);
                    // A two-digit year is moved into the 2000s; "05/27" gives month 5 and year
                    // 2027.
                    year = Integer.parseInt(date[1]) + 2000;
                    System.out.println(year);
                    Calendar calendar = Calendar.getInstance();
                    int dayOfMonth = 1;
                    // Calendar months count from zero, so month 5 lands on the first of June, the
                    // first day after the card's last valid month; the card counts as expired when
                    // that moment is already past.
                    calendar.set(year, month, dayOfMonth, 0, 0);
                    if (calendar.getTime().getTime() < new Date().getTime()) {
                        card_card_date.setError(getString(R.string.invalid_value));
                        Helper.showAlert(TicketDetailsActivity.this, getString(R.string.enter_date_title), getString(R.string.enter_date_text), getString(R.string.ok));
                    }
                } catch (Exception e) {
                    card_card_date.setError(getString(R.string.invalid_value));
                    Helper.showAlert(TicketDetailsActivity.this, getString(R.string.enter_date_title), getString(R.string.enter_date_text), getString(R.string.ok));
                }

                // The dividers inserted by the number watcher are removed so only digits reach
                // Card.
                String cardNum = card_card_number.getText().toString().replace("-", "");
                // only the last digits of the card number are logged
                Logger.log("cardNum " + (cardNum.length() > 4 ? "****" + cardNum.substring(cardNum.length() - 4) : "****"));

                //validate inputs
                Card card = new Card(cardNum, month, year, card_card_cvc.getText().toString());

                if (!card.validateNumber()) {
                    card_card_number.setError(getString(R.string.invalid_value));
                    Helper.showAlert(TicketDetailsActivity.this, getString(R.string.enter_card_number_name_title), getString(R.string.enter_card_number_name_text), getString(R.string.ok));
                }

                // A failing CVC only shows an alert; it does not by itself stop the token request
                // below.
                if (!card.validateCVC()) {
                    card_card_cvc.setError(getString(R.string.invalid_value));
                    Helper.showAlert(TicketDetailsActivity.this, getString(R.string.enter_cvc_title), getString(R.string.enter_cvc_text), getString(R.string.ok));
                }

                // This check decides whether tokenization runs: an invalid number shows the alert,
                // while a valid one goes on to the Stripe request.
                if (!card.validateNumber()) {
                    card_card_number.setError(getString(R.string.invalid_value));
                    Helper.showAlert(TicketDetailsActivity.this, getString(R.string.enter_card_number_name_title), getString(R.string.enter_card_number_name_text), getString(R.string.ok));

                } else {
                    try {
                        // Disabled before the request so a second tap cannot create a second token
                        // and purchase while the first is pending.
                        buyButton.setEnabled(false);

                        final ProgressDialog pd = new ProgressDialog(TicketDetailsActivity.this);
                        pd.setTitle(getString(R.string.please_wait));
                        pd.setMessage(getString(R.string.making_transaction));
                        pd.setIndeterminate(true);
                        pd.show();

                        // The Stripe publishable key comes from the stored reseller, so payments
                        // go to that reseller's Stripe account.
                        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();

                        Logger.log("reseller.getStripePublicKey " + reseller.getStripePublicKey());
                        Stripe stripe = new Stripe(TicketDetailsActivity.this, reseller.getStripePublicKey());

                        // Card data is sent to Stripe, not to the app's server; only the resulting
                        // token id is later passed to buyTickets.
                        stripe.createToken(
                                card,
                                new TokenCallback() {
                                    // On success the progress dialog stays visible; buyTickets
                                    // dismisses it once the purchase response arrives.
                                    @Override
                                    public void onSuccess(Token stripeToken) {
                                        //buy tickets
                                        buyTickets(alertDialog, stripeToken, pd);
                                    }

                                    // Runs when Stripe rejects the card or the request fails; the
                                    // progress dialog is closed and the Stripe message is shown as
                                    // a toast.
                                    @Override
                                    public void onError(Exception error) {
                                        //dismiss dialog
                                        if (pd != null && pd.isShowing()) {
                                            pd.dismiss();
                                        }

                                        //alert error
                                        Toast.makeText(TicketDetailsActivity.this, error.getLocalizedMessage(),
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                    } catch (Exception e) {
                        // Any exception thrown while setting up the Stripe request is logged here
                        // and the card dialog stays open.
                        if (LoginActivity.pd != null && LoginActivity.pd.isShowing()) {
                            LoginActivity.pd.dismiss();
                        }

                        Logger.logError("stripe.createToken ", e);
                    }
                }
            }
        });
    }

    /**
     * Completes the purchase on the server with the reserved event, ticket and quantity, the
     * referrer and the Stripe token id. It owns the closing of both the progress dialog and the
     * card dialog.
     */
    private void buyTickets(final AlertDialog dialogToDismiss, Token stripeToken, final ProgressDialog pd) {
        Logger.log("buyTickets called " + stripeToken.toString());
        Logger.log("buyTickets eventId " + eventId);
        Logger.log("buyTickets  clickedTicket.getId() " + clickedTicket.getId());
        Logger.log("buyTickets numOfTickets " + numOfTickets);
        Logger.log("buyTickets referrerId " + referrerId);
        Logger.log("buyTickets stripeToken.getId() " + stripeToken.getId());
        AppController.getInstance()
                .getApiInterface()
                .buyTickets(SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken(),
                        eventId,
                        clickedTicket.getId(),
                        numOfTickets,
                        referrerId,
                        stripeToken.getId())
                .enqueue(new Callback<Object>() {
                    @Override
                    public void onResponse(@NonNull Call<Object> call,
                                           @NonNull Response<Object> response) {
                        if (TicketDetailsActivity.this != null) {
                            Logger.log("buyTickets response " + response.body());

                            //dismiss dialog
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }

                            // As with the reservation, success needs a 2xx status and a non-null
                            // body; the user is then sent to MyTicketsActivity.
                            if (response.isSuccessful() && response.body() != null) {
                                if (TicketDetailsActivity.this != null) {
                                    // success
                                    startActivity(new Intent(TicketDetailsActivity.this, MyTicketsActivity.class));
                                }
                            } else {
                                // error case
                                try {
                                    // The same error decoding as in reserveTickets; codes other
                                    // than the three handled ones, or a body that cannot be
                                    // parsed, produce no alert.
                                    Converter<ResponseBody, CustomError> converter =
                                            AppController.getInstance().getApiInterfaceRetrofit().responseBodyConverter(CustomError.class, new Annotation[0]);
                                    CustomError error = converter.convert(response.errorBody());

                                    Logger.log(error.toString());

                                    if (error.getCode() == 636) {
                                        Helper.showAlert(TicketDetailsActivity.this, getString(R.string.event_expired), getString(R.string.event_expired_text), getString(R.string.ok));
                                    } else if (error.getCode() == 637) {
                                        Helper.showAlert(TicketDetailsActivity.this, getString(R.string.ticket_sold_out), getString(R.string.ticket_sold_out_text), getString(R.string.ok));
                                    } else if (error.getCode() == 638) {
                                        Helper.showAlert(TicketDetailsActivity.this, getString(R.string.no_more_tickets_available_for_user), getString(R.string.no_more_tickets_available_for_user_text), getString(R.string.ok));
                                    }

                                } catch (Exception ex) {
                                }
                            }

                            //dismiss credit card dialog
                            dialogToDismiss.dismiss();
                        }
                    }

                    // A transport failure shows a payment-failed alert and closes the card dialog.
                    @Override
                    public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                        if (TicketDetailsActivity.this != null) {
                            Helper.showAlert(TicketDetailsActivity.this, getString(R.string.payment_failed), getString(R.string.canceled_payment_failed), getString(R.string.ok));

                            //dismiss credit card dialog
                            dialogToDismiss.dismiss();
                        }
                    }
                });
    }

    /**
     * Dividers inserted by the formatters and expected by isInputCorrect; the buy handler strips
     * '-' from the number before it is used.
     */
    private static final char CARD_NUMBER_DIVIDER = '-';
    private static final char CARD_DATE_DIVIDER = '/';

    private static final int CARD_NUMBER_TOTAL_SYMBOLS = 19; // size of pattern 0000-0000-0000-0000
    private static final int CARD_NUMBER_TOTAL_DIGITS = 16; // max numbers of digits in pattern: 0000 x 4
    private static final int CARD_NUMBER_DIVIDER_MODULO = 5; // means divider position is every 5th symbol beginning with 1
    private static final int CARD_NUMBER_DIVIDER_POSITION = CARD_NUMBER_DIVIDER_MODULO - 1; // means divider position is every 5th symbol beginning with 1

    private static final int CARD_DATE_TOTAL_SYMBOLS = 5; // size of pattern MM/YY
    private static final int CARD_DATE_TOTAL_DIGITS = 4; // max numbers of digits in pattern: MM + YY
    private static final int CARD_DATE_DIVIDER_MODULO = 3; // means divider position is every 3rd symbol beginning with 1
    private static final int CARD_DATE_DIVIDER_POSITION = CARD_DATE_DIVIDER_MODULO - 1; // means divider position is every 3rd symbol beginning with 1

    private static final int CARD_CVC_TOTAL_SYMBOLS = 3; // size of pattern CVC - 3 digits

    /**
     * Attaches one watcher to each card field. The number watcher works inline on the last
     * character typed, while the CVC and date watchers delegate to the on...TextChanged helpers.
     */
    private void setupEdittextListeners(final EditText card_card_number, EditText card_card_cvc, EditText card_card_date) {

        card_card_number.addTextChangedListener(new TextWatcher() {
            private static final char space = CARD_NUMBER_DIVIDER;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.log("cardNumberEditText afterTextChanged  " + s);
                // Remove spacing char
                Logger.log("cardNumberEditText afterTextChanged s.length() % 5 " + s.length() % 5);
                // Deleting back across a divider: when the text length is a multiple of 5 and it
                // ends in '-', the divider is removed too, so "1234-5" with one backspace becomes
                // "1234".
                if (s.length() > 0 && (s.length() % 5) == 0) {
                    final char c = s.charAt(s.length() - 1);
                    if (space == c) {
                        s.delete(s.length() - 1, s.length());
                    }
                }
                // Insert char where needed.
                if (s.length() > 0 && (s.length() % 5) == 0) {
                    char c = s.charAt(s.length() - 1);
                    // Only if its a digit where there should be a space we insert a space
                    if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                        Logger.log("cardNumberEditText if add  " + String.valueOf(space));
                        // Filters are removed during the insert so a length or character filter on
                        // the field cannot reject the added divider, and they are put back right
                        // after. The insert fires this watcher again, but the new length is not a
                        // multiple of 5, so nothing more changes.
                        InputFilter[] buff = s.getFilters();
                        s.setFilters(new InputFilter[]{});
                        s.insert(s.length() - 1, String.valueOf(space));
                        s.setFilters(buff);
                    }
                }
                Logger.log("cardNumberEditText afterTextChanged2  " + s);
            }
        });

        card_card_cvc.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onCardCVCTextChanged(s);
            }
        });

        card_card_date.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onCardDateTextChanged(s);
            }
        });
    }

    /**
     * Rebuilds the whole text as up to 16 digits with '-' after every fourth one, but only when
     * the current text breaks the pattern.
     */
    protected void onCardNumberTextChanged(Editable s) {
        if (!isInputCorrect(s, CARD_NUMBER_TOTAL_SYMBOLS, CARD_NUMBER_DIVIDER_MODULO, CARD_NUMBER_DIVIDER)) {

            s.replace(0, s.length(), concatString(getDigitArray(s, CARD_NUMBER_TOTAL_DIGITS), CARD_NUMBER_DIVIDER_POSITION, CARD_NUMBER_DIVIDER));
        }
    }

    /**
     * Keeps the date as MM/YY. Typing "123" fails the check, so it is rebuilt from the digits 1, 2
     * and 3 as "12/3". The replace fires the watcher again, but the new text passes, so the loop
     * stops.
     */
    protected void onCardDateTextChanged(Editable s) {
        if (!isInputCorrect(s, CARD_DATE_TOTAL_SYMBOLS, CARD_DATE_DIVIDER_MODULO, CARD_DATE_DIVIDER)) {

            s.replace(0, s.length(), concatString(getDigitArray(s, CARD_DATE_TOTAL_DIGITS), CARD_DATE_DIVIDER_POSITION, CARD_DATE_DIVIDER));
        }
    }

    /**
     * Anything beyond three characters is cut off; only length is enforced here, not digits.
     */
    protected void onCardCVCTextChanged(Editable s) {
        if (s.length() > CARD_CVC_TOTAL_SYMBOLS) {
            s.delete(CARD_CVC_TOTAL_SYMBOLS, s.length());
        }
    }

    /**
     * Checks the length limit and the content: each position i with (i + 1) divisible by the
     * modulo must hold the divider and every other position a digit. For the date, index 2 must be
     * '/', so "12/2" passes and "1232" fails.
     */
    private boolean isInputCorrect(Editable s, int size, int dividerPosition, char divider) {
        boolean isCorrect = s.length() <= size;
        for (int i = 0; i < s.length(); i++) {
            if (i > 0 && (i + 1) % dividerPosition == 0) {
                isCorrect &= divider == s.charAt(i);
            } else {
                isCorrect &= Character.isDigit(s.charAt(i));
            }
        }
        return isCorrect;
    }

    /**
     * Appends the non-empty digit slots and puts the divider after each slot whose 1-based index
     * is a multiple of dividerPosition, except after the last slot. With 4 slots and position 2,
     * ['1','2','3',0] becomes "12/3".
     */
    private String concatString(char[] digits, int dividerPosition, char divider) {
        final StringBuilder formatted = new StringBuilder();

        for (int i = 0; i < digits.length; i++) {
            // Empty slots hold char 0 (left unfilled by getDigitArray) and are skipped, so short
            // input produces no trailing zeros.
            if (digits[i] != 0) {
                formatted.append(digits[i]);
                if ((i > 0) && (i < (digits.length - 1)) && (((i + 1) % dividerPosition) == 0)) {
                    formatted.append(divider);
                }
            }
        }

        return formatted.toString();
    }

    /**
     * Collects the digits of s in order into a fixed array of size slots, ignoring dividers and
     * other characters and dropping digits beyond size; unfilled slots stay at char 0.
     */
    private char[] getDigitArray(final Editable s, final int size) {
        char[] digits = new char[size];
        int index = 0;
        for (int i = 0; i < s.length() && index < size; i++) {
            char current = s.charAt(i);
            if (Character.isDigit(current)) {
                digits[index] = current;
                index++;
            }
        }
        return digits;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search item must use a SearchView as its action view, or this cast fails.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setIconifiedByDefault(true);

        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            // An empty or null query is ignored. Returning true marks the submit as handled, so
            // SearchView starts no default search of its own; SearchActivity receives the text in
            // the "searchQuery" extra.
            public boolean onQueryTextSubmit(String query) {

                if (null != query && !query.equals("")) {

                    Intent searchIntent = new Intent(TicketDetailsActivity.this, SearchActivity.class);
                    searchIntent.putExtra("searchQuery", query);
                    startActivity(searchIntent);
                }
                return true;
            }

            // Typing is not acted on; only submitted queries start a search.
            public boolean onQueryTextChange(String newText) {
                return true;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);

        // The unread badge goes on the menu icon, taken by position: the second item in menu_main.
        MenuItem bellItem = menu.getItem(1);
        Helper.checkNotificationIcon(this, bellItem);


        return true;
    }

}
