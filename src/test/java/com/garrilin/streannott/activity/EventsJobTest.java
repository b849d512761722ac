/*
 * Drives the app's events and ticket screens under Robolectric against a BackendStub that is
 * started before each test and stopped after it. Tests set up their cases by editing the stub's
 * live "events" JSON, and they read the same JSON to check what the app sent. Screens are reached
 * as a user would reach them: sign in through splash and login, tap a main-menu entry by its tag,
 * tap list rows, then launch whatever activity the tap started. Scanner results are handed back to
 * the screen with receiveResult, so no capture activity runs. Every wait on server-driven UI goes
 * through until, which polls while the app runs and fails after 10 s.
 */
package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.garrilin.streannott.AppDriver;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.stripe.android.TestPayments;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backendstub.BackendStub;

/** Events and tickets: the list, an event, buying (declined, and paid in a test), my tickets, the door scan, event links. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobTest {
    /**
     * A fresh stub for each test; its data() JSON is shared between the test and the server, so
     * edits made here change later server answers.
     */
    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        // Payments go back to declining so that a test calling TestPayments.pay() leaves later
        // tests unaffected; the decline test relies on this default, because it never switches
        // payments itself.
        TestPayments.decline();
        backend.stop();
    }

    @Test
    public void theEventsMenuListsTheEventsAndOpensOneWithItsTicketTypes() {
        EventsActivity events = tapMenu(home(), "events");
        // The grid fills from a server answer, so one title is awaited before both titles are
        // checked.
        until(() -> shows(events, "Rock Festival"));
        assertTrue(shows(events, "Jazz Night"));
        assertTrue(shows(events, "Rock Festival"));

        // Row 0 is Jazz Night, as the checks that follow confirm.
        EventDetailsActivity event = tapItem(events, R.id.events_gridview, 0);
        assertTrue(shows(event, "Jazz Night"));
        assertTrue(shows(event, "Old Town Hall"));
        assertTrue(shows(event, "Standard"));
        // Row 1 is a sold-out type, so the tap starts no activity and tapItem returns null; a
        // toast is shown instead.
        assertTrue("a sold-out type opened", tapItem(event, R.id.event_tickets_listview, 1) == null);
        assertEquals(event.getString(R.string.ticket_sold_out), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEventLinkOpenedBeforeSignInOpensTheEventAfterItAndCreditsTheReferral() {
        // the referral "sleeper" made by sharing Jazz Night (the stand-in's data)
        JsonObject referral = events().getAsJsonArray("referrals").get(0).getAsJsonObject();
        // The events link reaches the splash before anyone is signed in, so the app has to carry
        // it through the login.
        Robolectric.buildActivity(SplashscreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("streannott://events/ref-sleeper"))).setup();
        // The splash moves on to login; the test waits up to 10 s for that start.
        LoginActivity login = AppDriver.launch(AppDriver.nextStartedActivity(10000));
        ((EditText) login.findViewById(R.id.login_username)).setText("demouser");
        ((EditText) login.findViewById(R.id.login_password)).setText("demo1234");
        login.findViewById(R.id.login_login_btn).performClick();
        // After login the pending link opens the event details directly, and the home screen is
        // skipped.
        EventDetailsActivity event = AppDriver.launch(AppDriver.nextStartedActivity(15000));
        until(() -> shows(event, "Standard"));
        assertTrue(shows(event, "Jazz Night"));

        // Only from this point does the card service accept the payment.
        TestPayments.pay();
        pay(reserve(tapItem(event, R.id.event_tickets_listview, 0), "1"));
        // The stub records the purchase as a reservation with status "bought".
        until(() -> heldOrBought("bought") == 1);
        // The referral object was taken from the stub's live data before the purchase, so its
        // ticketsSold now reads the credited count.
        assertEquals(1, referral.get("ticketsSold").getAsInt());
    }

    @Test
    public void aReservedTicketIsDeclinedByTheCardServiceAndNotBought() {
        // Reserving 2 creates two held reservations before any card details are entered.
        Dialog card = reserve(standardTicketOfJazzNight(home()), "2");
        assertEquals(2, heldOrBought("held"));

        // Payments were never switched to pay here, so the card service declines and its message
        // shows as a toast.
        pay(card);
        assertEquals("Your card was declined.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, heldOrBought("bought"));
        // The decline leaves the app on the current screen; no activity is started within 1 s.
        assertTrue(AppDriver.nextStartedActivity(1000) == null);
    }

    @Test
    public void aPaidTicketShowsInMyTicketsWithItsQrCodeAndIsMarkedOnceAtTheDoor() {
        TestPayments.pay();
        Activity home = home();
        pay(reserve(standardTicketOfJazzNight(home), "1"));
        // A successful payment starts the user's tickets screen, which is then launched by hand.
        MyTicketsActivity tickets = AppDriver.launch(AppDriver.nextStartedActivity(5000));
        // The rows come from the server, so the test waits for at least one.
        until(() -> ((AdapterView<?>) tickets.findViewById(R.id.my_tickets_gridview)).getCount() > 0);
        assertEquals(1, heldOrBought("bought"));
        MyTicketDetailsActivity pass = tapItem(tickets, R.id.my_tickets_gridview, 0);
        // The QR image loads asynchronously; the test waits until the image view holds a drawable.
        until(() -> ((ImageView) pass.findViewById(R.id.item_my_tickets_code)).getDrawable() != null);
        // The label and the event name are joined by a CRLF in the shown text.
        assertTrue(shows(pass, pass.getString(R.string.event) + "\r\nJazz Night"));
        // The code the door scans is the "text" query parameter of the barcode URL that was passed
        // to this screen.
        String code = Uri.parse(pass.getIntent().getStringExtra("ticketBarcodeUrl")).getQueryParameter("text");

        SettingsActivity settings = tapMenu(home, "settings");
        // Row 0 of the settings list opens the door's ticket check.
        ScanTicketsActivity door = tapItem(settings, R.id.settings_listview, 0);
        scan(door, code);
        // A first scan of an unused ticket turns the door's background green.
        until(() -> background(door) == Color.GREEN);
        // Idling 3 s lets the door start its automatic rescan; scan needs that started scanner to
        // deliver the second result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        scan(door, code);
        // A second scan of the same code is refused in red, showing who marked it and the
        // cardholder name typed in pay.
        until(() -> background(door) == Color.RED);
        assertTrue(shows(door, door.getString(R.string.marked_by) + " demouser"));
        assertTrue(shows(door, "Demo Viewer"));
    }

    @Test
    public void aScannedEventLinkOpensTheEventItWasSharedFor() {
        Activity home = home();
        // Opening Jazz Night's details adds a referral to the stub; index 0 is the one already in
        // its data, so the new one is at index 1.
        tapItem(tapMenu(home, "events"), R.id.events_gridview, 0);
        until(() -> events().getAsJsonArray("referrals").size() > 1);
        JsonObject referral = events().getAsJsonArray("referrals").get(1).getAsJsonObject();
        // The same link form as the one handed to the splash in the referral test.
        String link = "streannott://events/" + referral.get("id").getAsString();

        ScannerActivity scanner = tapMenu(home, "scan");
        scan(scanner, link);
        // For an app link, the scanner screen fires a view intent rather than an explicit start.
        Intent view = AppDriver.nextStartedActivity(2000);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Resolving through the package manager checks that the manifest routes this link to the
        // splash.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(SplashscreenActivity.class.getName(), handler.activityInfo.name);

        // Robolectric does not run resolved intents, so the splash is started by hand with the
        // same intent.
        Robolectric.buildActivity(SplashscreenActivity.class, view).setup();
        EventDetailsActivity event = AppDriver.launch(AppDriver.nextStartedActivity(15000));
        until(() -> shows(event, "Jazz Night"));
        // The referral id is stored for ev-jazz, so that a later purchase of that event can credit
        // it.
        assertEquals(referral.get("id").getAsString(), SharedPreferencesHelper.getReferrerForEvent("ev-jazz"));
    }

    @Test
    public void quantityAndTheServersSaleRulesGiveTheirAlerts() {
        TicketDetailsActivity ticket = standardTicketOfJazzNight(home());
        // A quantity of 0 and a quantity of 5 are each refused with their own alert title.
        assertEquals(ticket.getString(R.string.number_of_tickets_are_required), alertAfterContinue(ticket, "0"));
        assertEquals(ticket.getString(R.string.you_want_too_much_tickets), alertAfterContinue(ticket, "5"));

        JsonObject jazz = events().getAsJsonArray("list").get(0).getAsJsonObject();
        JsonObject standard = jazz.getAsJsonArray("ticketTypes").get(0).getAsJsonObject();
        // The stub's ticket type is edited in place, so the next server answer reports 99 reserved
        // and a request for 2 is sold out.
        standard.addProperty("reservedTickets", 99);
        assertEquals(ticket.getString(R.string.ticket_sold_out), alertAfterContinue(ticket, "2"));

        // A cap of 1 per user is exceeded by a request for 2; reservedTickets is reset on the next
        // line so that the sold-out rule no longer wins.
        jazz.addProperty("maxTicketsPerUser", 1);
        standard.addProperty("reservedTickets", 0);
        assertEquals(ticket.getString(R.string.no_more_tickets_available_for_user), alertAfterContinue(ticket, "2"));

        // A start 1 s in the past makes the event expired, even for a single ticket.
        jazz.addProperty("eventStart", System.currentTimeMillis() - 1000);
        assertEquals(ticket.getString(R.string.event_expired), alertAfterContinue(ticket, "1"));
        // None of the refused attempts left a held reservation behind.
        assertEquals(0, heldOrBought("held"));
    }

    @Test
    public void noEventsAnsweredAfterTheEventsScreenIsLeftShowNoAlert() {
        Activity home = home();
        // An empty list would make the events screen raise its no-events alert.
        events().add("list", new JsonArray());
        synchronized (events()) { // the stand-in answers once the screen is left
            tapMenu(home, "events").finish();
        }
        // Once the lock is released the late answer arrives, and 2 s are allowed for the app to
        // handle it.
        AppDriver.settle(2000);
        // The late answer must not put up an alert for a screen that has already finished.
        assertFalse(alertShown(home.getString(R.string.no_events_title)));
    }

    @Test
    public void noTicketsAnsweredAfterMyTicketsIsLeftShowNoAlert() {
        Activity home = home();
        synchronized (events()) { // the stand-in answers once the screen is left
            tapMenu(home, "tickets").finish();
        }
        // As above, the empty tickets answer comes only after the screen is gone.
        AppDriver.settle(2000);
        assertFalse(alertShown(home.getString(R.string.no_bought_tickets_title)));
    }

    @Test
    public void aTicketCheckThatCannotReachTheServerClosesItsProgressDialog() {
        ScanTicketsActivity door = door().get();
        // The server is stopped, so the ticket check fails to connect.
        backend.stop();
        AppController.resetApiInterface(); // no connection kept from before
        // The ticket is written into the stub's data, but the check fails anyway because the
        // server is down.
        scan(door, boughtTicket());
        // A failed check also shows red.
        until(() -> background(door) == Color.RED);
        // Every dialog that was shown is checked, so a progress dialog still open with the
        // checking text fails the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("progress left showing", dialog.isShowing() && AppDriver.shows(dialog.getWindow().getDecorView(), door.getString(R.string.checking_ticket)));
        }
    }

    @Test
    public void aTicketCheckFailingAfterTheDoorIsLeftShowsNoAlert() {
        ScanTicketsActivity door = door().get();
        backend.stop();
        AppController.resetApiInterface(); // no connection kept from before
        scan(door, boughtTicket());
        // The screen is left before the failed check can answer.
        door.finish();
        AppDriver.settle(2000);
        assertFalse(alertShown(door.getString(R.string.server_error)));
    }

    @Test
    public void leavingTheDoorRightAfterAGoodTicketStartsNoScannerLater() {
        ActivityController<ScanTicketsActivity> door = door();
        scan(door.get(), boughtTicket());
        until(() -> background(door.get()) == Color.GREEN);
        // The full lifecycle is run down to destroy while the 3 s automatic rescan is still
        // pending.
        door.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The pending rescan must not start a scanner once the door is destroyed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aScanCancelledAfterTheAutomaticRescanDoesNotLeaveTheDoorGreen() {
        ScanTicketsActivity door = door().get();
        scan(door, boughtTicket());
        until(() -> background(door) == Color.GREEN);
        // After 3 s the automatic rescan has started, so a scanner result is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // That rescan is cancelled instead of being answered.
        shadowOf(door).receiveResult(shadowOf(door).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        // A cancelled rescan clears the background rather than leaving it green from the earlier
        // ticket.
        assertEquals(Color.TRANSPARENT, background(door));
    }

    @Test
    public void plainTextScannedOnAnEventsShareTabOpensNothing() {
        EventsActivity events = tapMenu(home(), "events");
        until(() -> shows(events, "Jazz Night"));
        EventDetailsActivity event = tapItem(events, R.id.events_gridview, 0);
        until(() -> shows(event, "Standard"));
        ((ViewPager) event.findViewById(R.id.event_details_pager)).setCurrentItem(2);
        event.findViewById(R.id.event_scan_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as on a device, a start that no app takes fails
        // Plain text is not a link, so nothing should handle it.
        scan(event, "Door 3, row 12");
        // The event screen is still open after the scan.
        assertFalse(event.isFinishing());
    }

    /** Splash, login as demouser, the home screen. */
    private Activity home() {
        // signInAtLogin yields the intent that follows login, and that intent is launched as the
        // home screen.
        return AppDriver.launch(AppDriver.signInAtLogin("demouser", "demo1234"));
    }

    /** Taps the main menu's entry with this tag and opens the screen it starts. */
    private <T extends Activity> T tapMenu(Activity screen, String tag) {
        AdapterView<?> menu = screen.findViewById(R.id.main_menu_gridview);
        for (int i = 0; i < menu.getCount(); i++) {
            // Menu entries are AppSetting items matched on their tag, not on their position.
            if (tag.equals(((AppSetting) menu.getItemAtPosition(i)).getTag())) {
                return tapItem(screen, R.id.main_menu_gridview, i);
            }
        }
        // Reached only when no entry carries the tag.
        throw new AssertionError("no menu entry " + tag);
    }

    /** Taps a list's row and opens the screen it starts. */
    private <T extends Activity> T tapItem(Activity screen, int list, int position) {
        // Starts recorded earlier are drained, so that the next one read is caused by this tap.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before this tap
        }
        AdapterView<?> view = screen.findViewById(list);
        until(() -> view.getCount() > position); // rows that come from the server
        view.performItemClick(null, position, position);
        Intent next = AppDriver.nextStartedActivity(1000);
        // Implicit intents have no component; they are skipped so that only an explicit screen
        // start is launched.
        while (next != null && next.getComponent() == null) {
            next = AppDriver.nextStartedActivity(1000); // a view intent left by an earlier test's screens
        }
        // Null when the tap started nothing, as with the sold-out ticket type.
        return next == null ? null : AppDriver.<T>launch(next);
    }

    private TicketDetailsActivity standardTicketOfJazzNight(Activity home) {
        // Row 0 of events is Jazz Night.
        EventDetailsActivity event = tapItem(tapMenu(home, "events"), R.id.events_gridview, 0);
        until(() -> shows(event, "Standard"));
        // Row 0 of its ticket types is Standard.
        return tapItem(event, R.id.event_tickets_listview, 0);
    }

    private Dialog reserve(TicketDetailsActivity ticket, String quantity) {
        ((EditText) ticket.findViewById(R.id.ticket_details_number_of_tickets)).setText(quantity);
        ticket.findViewById(R.id.continue_to_buy).performClick();
        // The card dialog appears only after the app accepts the quantity; the wait holds until
        // the latest dialog contains the card number field.
        until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.card_card_number) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the card form and presses its positive button; whether the payment succeeds depends on
     * TestPayments.
     */
    private void pay(Dialog card) {
        ((EditText) card.findViewById(R.id.card_card_cardholder)).setText("Demo Viewer");
        ((EditText) card.findViewById(R.id.card_card_number)).setText("4242424242424242");
        ((EditText) card.findViewById(R.id.card_card_date)).setText("12/40");
        ((EditText) card.findViewById(R.id.card_card_cvc)).setText("123");
        ((AlertDialog) card).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private String alertAfterContinue(TicketDetailsActivity ticket, String quantity) {
        ((EditText) ticket.findViewById(R.id.ticket_details_number_of_tickets)).setText(quantity);
        ticket.findViewById(R.id.continue_to_buy).performClick();
        // The wait lasts until a showing dialog with an alert title is the latest dialog.
        until(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle) != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        String title = String.valueOf(((TextView) alert.findViewById(R.id.alertTitle)).getText());
        // Dismissing makes isShowing false, so the next call's wait cannot match this same alert.
        alert.dismiss();
        return title;
    }

    /** Feeds the scanner's result back to the screen that started it, as the capture activity would. */
    private void scan(Activity screen, String contents) {
        // The screen must already have started an activity for result, which is the scanner being
        // answered.
        ShadowActivity.IntentForResult scanning = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("no scanner started", scanning);
        // The scanner's plain start record is drained, so that later reads of started activities
        // do not mistake it for a screen.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the scanner itself
        }
        // The result carries SCAN_RESULT and SCAN_RESULT_FORMAT extras in the form a capture
        // activity returns.
        shadowOf(screen).receiveResult(scanning.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", contents).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
    }

    /** The door's ticket check, opened from the settings list. */
    private ActivityController<ScanTicketsActivity> door() {
        ((AdapterView<?>) tapMenu(home(), "settings").findViewById(R.id.settings_listview)).performItemClick(null, 0, 0);
        // Built through a controller, so tests can drive the door's pause, stop and destroy
        // themselves.
        return Robolectric.buildActivity(ScanTicketsActivity.class, AppDriver.nextStartedActivity(1000)).setup();
    }

    /** A bought, unused Jazz Night ticket of demouser in the stand-in's data; the code on it. */
    private String boughtTicket() {
        JsonObject ticket = new JsonObject();
        ticket.addProperty("id", "t-door");
        ticket.addProperty("eventId", "ev-jazz");
        ticket.addProperty("username", "demouser");
        ticket.addProperty("status", "bought");
        ticket.addProperty("usedDate", 0);
        events().getAsJsonArray("reservations").add(ticket);
        // The door code for this ticket is a tickets link carrying its id.
        return "streannott://tickets/t-door";
    }

    private JsonObject events() {
        // The "events" section of the stub's live JSON; edits here change what the server answers
        // next.
        return backend.data().getAsJsonObject("events");
    }

    /** How many of the stand-in's reservations are in this status. */
    private int heldOrBought(String status) {
        int count = 0;
        for (JsonElement reservation : events().getAsJsonArray("reservations")) {
            // Each reservation adds 1 when its status string equals the given one.
            count += status.equals(reservation.getAsJsonObject().get("status").getAsString()) ? 1 : 0;
        }
        return count;
    }

    private static int background(Activity door) {
        // The door shows its verdict as the colour of the wrapper's background, which is read as a
        // ColorDrawable.
        return ((ColorDrawable) door.findViewById(R.id.scan_tickets_wrapper).getBackground()).getColor();
    }

    /** Whether an alert with this title has been shown. */
    private static boolean alertShown(String title) {
        // The search covers every dialog ever shown, including dismissed ones, so an alert that
        // flashed and closed still counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView shown = dialog.findViewById(R.id.alertTitle);
            if (shown != null && title.contentEquals(shown.getText())) {
                return true;
            }
        }
        return false;
    }

    /** Lets the app work until the condition holds (10 s at most). */
    private static void until(BooleanSupplier done) {
        // A wall-clock deadline of 10 s; the condition is checked before each 20 ms settle, so a
        // condition that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppDriver.settle(20);
        }
    }

    private static boolean shows(Activity screen, String text) {
        // Searches the whole window, dialogs excluded, for the text.
        return AppDriver.shows(screen.getWindow().getDecorView(), text);
    }
}
