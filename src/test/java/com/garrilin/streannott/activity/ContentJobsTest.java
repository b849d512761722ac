/*
 * Runs the content screens of a signed-in user end to end under Robolectric against a BackendStub:
 * the VOD pager's movie, show and news tabs, the web checkout, search, a YouTube category, the
 * inbox and help. Setup replays the app's real start and then drains the activities it started, so
 * each test's nextStartedActivity sees only what its own taps open. Tests act through the helpers
 * tap, row and plays. The nested Http class plays the browser for the checkout against the stub,
 * whose data a test may change mid-run to let a payment through.
 */
package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garrilin.streannott.AppDriver;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backendstub.BackendStub;

/** The content screens' jobs, each opened the way its caller opens it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    /**
     * Started for each test and also read directly, for what the app wrote to it: purchases,
     * notification status, and the checkout's pays flag.
     */
    private BackendStub backend;

    @Before
    public void signedInWithContent() throws Exception {
        backend = AppDriver.startBackend();
        // The start as the app makes it (the splash stores the device), then the user's services and reseller.
        Robolectric.buildActivity(SplashscreenActivity.class).setup();
        // The splash must start its next screen within 10 s, which shows the device step finished.
        assertNotNull(AppDriver.nextStartedActivity(10000));
        AppDriver.signIn("demouser", "demo1234");
        // The result is awaited by polling the preferences: up to 500 rounds of 20 ms, about 10 s,
        // until both the reseller and the user services are stored.
        RetrofitTasks.getUserAndUserServicesAndResellerAndAppLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 500 && (SharedPreferencesHelper.getFullReseller() == null
                || SharedPreferencesHelper.getUserServicesDTO() == null); i++) {
            AppDriver.settle(20);
        }
        assertNotNull(SharedPreferencesHelper.getUserServicesDTO());
        // Takes every activity the start queued, each with a 1 ms wait, until none is left. After
        // that, nextStartedActivity returns only what a test opens.
        while (AppDriver.nextStartedActivity(1) != null) {
            // drop what the start opened
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * The "from" extra picks the pager's starting section. These tests use movies, tvshows and
     * tvnews.
     */
    private static Intent pager(String from) {
        return new Intent(RuntimeEnvironment.getApplication(), VodActivityPager.class).putExtra("from", from);
    }

    @Test
    public void vodTabsListTheRowsAndTheDetailsPlayAndSell() {
        VodActivityPager pager = AppDriver.launch(pager("movies"));
        AppDriver.settle(500);
        // one tab for each section the reseller has: movies, shows, news (no VOD setting)
        assertEquals(3, pager.getSupportActionBar().getTabCount());
        View root = pager.getWindow().getDecorView();
        assertTrue(AppDriver.shows(root, "Drama"));

        // Clicking the row's image opens the details inside the same pager, so the description
        // shows in the same window.
        row(root, "Night Harbor").findViewById(R.id.item_vod_image).performClick();
        AppDriver.settle(300);
        assertTrue("the details show no description", AppDriver.shows(root, "A night at the docks."));
        // For this title the button plays: the intent goes to the player with a URL that ends in
        // the item's vod path.
        pager.findViewById(R.id.vod_buy_btn).performClick();
        Intent play = AppDriver.nextStartedActivity(2000);
        assertEquals(LivePlayerWithAdsActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("URL").endsWith("vod/vod-harbor"));
        pager.findViewById(R.id.vod_details_player_play_image).performClick();
        // The play image over the details starts the trailer, which the intentIsVodTrailer extra
        // marks.
        assertTrue(AppDriver.nextStartedActivity(2000).getBooleanExtra("intentIsVodTrailer", false));
        pager.findViewById(R.id.vod_share_button).performClick();
        // Sharing goes through the system chooser.
        assertEquals(Intent.ACTION_CHOOSER, AppDriver.nextStartedActivity(2000).getAction());

        // priced and not bought: no access, and the button sells it through the web checkout
        pager.onBackPressed();
        AppDriver.settle(300);
        row(root, "Desert Run").findViewById(R.id.item_vod_image).performClick();
        AppDriver.settle(300);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TextView buy = pager.findViewById(R.id.vod_buy_btn);
        // The label is checked only for its currency code. The message argument shows the whole
        // label if the check fails.
        assertTrue(buy.getText().toString(), buy.getText().toString().contains("USD"));
        buy.performClick();
        Intent checkout = AppDriver.nextStartedActivity(2000);
        assertEquals(WebViewActivity.class.getName(), checkout.getComponent().getClassName());
        // The checkout receives the item's id and type, which the page later posts back as form
        // fields.
        assertEquals("vod-desert", checkout.getStringExtra("dataId"));
        assertEquals("vod", checkout.getStringExtra("datatype"));
    }

    @Test
    public void aPaidCheckoutTurnsTheDetailsBuyIntoPlay() throws Exception {
        VodActivityPager pager = AppDriver.launch(pager("movies"));
        AppDriver.settle(500);
        row(pager.getWindow().getDecorView(), "Desert Run").findViewById(R.id.item_vod_image).performClick();
        AppDriver.settle(300);
        pager.findViewById(R.id.vod_buy_btn).performClick();
        // The checkout intent is launched by hand so its WebView can be read. Robolectric's shadow
        // records the URL and headers the page was loaded with; it does not fetch the page.
        android.webkit.WebView view = AppDriver.<WebViewActivity>launch(AppDriver.nextStartedActivity(2000)).findViewById(R.id.webview);
        // The page is fetched over HTTP with those same headers, so the form it returns carries
        // the values the app sent.
        String page = Http.get(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastAdditionalHttpHeaders());
        // Flipped after the page is fetched and before the form is posted, so only the post sees
        // checkout.pays set.
        backend.data().getAsJsonObject("content").getAsJsonObject("checkout").addProperty("pays", true);
        assertTrue(Http.post(shadowOf(view).getLastLoadedUrl(), Http.formOf(page)).contains("Android.successfullyPaid()"));
        Object bridge = shadowOf(view).getJavascriptInterface("Android");
        // The object registered as the JavaScript interface "Android" is what the page's script
        // would call. The test holds it only as an Object, so successfullyPaid is reached through
        // reflection.
        bridge.getClass().getMethod("successfullyPaid").invoke(bridge);
        AppDriver.settle(1000);

        VodActivityPager again = AppDriver.launch(pager("movies"));
        // A fresh pager must load the rows again, and they arrive asynchronously, so this polls up
        // to 500 × 20 ms for the title.
        for (int i = 0; i < 500 && !AppDriver.shows(again.getWindow().getDecorView(), "Desert Run"); i++) {
            AppDriver.settle(20);
        }
        row(again.getWindow().getDecorView(), "Desert Run").findViewById(R.id.item_vod_image).performClick();
        AppDriver.settle(300);
        // Once the title is bought, the button shows the play string instead of the price.
        assertEquals(again.getString(R.string.play_movie), ((TextView) again.findViewById(R.id.vod_buy_btn)).getText().toString());
    }

    @Test
    public void webCheckoutConfirmsAPaymentAndAPlainPageTakesAnError() throws Exception {
        // The extras mirror what the details screen sends: name, amount, id, type, currency and
        // the user's access token.
        Intent checkout = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("name", "Desert Run").putExtra("amount", "4.99").putExtra("dataId", "vod-desert")
                .putExtra("datatype", "vod").putExtra("currency", "USD")
                .putExtra("token", SharedPreferencesHelper.getAccessToken());
        WebViewActivity web = AppDriver.launch(checkout);
        android.webkit.WebView view = web.findViewById(R.id.webview);
        String page = Http.get(shadowOf(view).getLastLoadedUrl(), shadowOf(view).getLastAdditionalHttpHeaders());
        // The page must show the title and carry the id as a form value, which formOf reads back.
        assertTrue(page, page.contains("Desert Run") && page.contains("value=\"vod-desert\""));

        // the stand-in's checkout takes no money unless a test lets it; its page tells the user so
        String declined = Http.post(shadowOf(view).getLastLoadedUrl(), Http.formOf(page));
        // This first post is made before pays is set, so the answer calls the bridge's error path
        // and shows the declined text.
        assertTrue(declined, declined.contains("Android.paymentError()") && declined.contains("Payment declined"));
        backend.data().getAsJsonObject("content").getAsJsonObject("checkout").addProperty("pays", true);
        String answer = Http.post(shadowOf(view).getLastLoadedUrl(), Http.formOf(page));
        assertTrue(answer, answer.contains("Android.successfullyPaid()"));
        // The accepted post also records the id in the first account's purchasedContent.
        assertTrue(purchased().contains(new com.google.gson.JsonPrimitive("vod-desert")));

        Object bridge = shadowOf(view).getJavascriptInterface("Android");
        bridge.getClass().getMethod("successfullyPaid").invoke(bridge);
        AppDriver.settle(300);
        Dialog paid = ShadowDialog.getLatestDialog();
        // Calling successfullyPaid on the bridge shows a dialog titled with the paid string.
        assertEquals(web.getString(R.string.successfully_paid_title), ((TextView) paid.findViewById(R.id.alertTitle)).getText().toString());

        // a plain page (no datatype) whose script reports an error
        WebViewActivity plain = AppDriver.launch(WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "https://example.org/"));
        Object plainBridge = shadowOf((android.webkit.WebView) plain.findViewById(R.id.webview)).getJavascriptInterface("Android");
        plainBridge.getClass().getMethod("paymentError").invoke(plainBridge);
        AppDriver.settle(100);
        // An error reported by a plain page leaves the screen open.
        assertFalse(plain.isFinishing());
    }

    @Test
    public void aShowCategoryOpensItsSeasonsAndAnEpisodePlays() {
        VodActivityPager pager = AppDriver.launch(pager("tvshows"));
        AppDriver.settle(500);
        View root = pager.getWindow().getDecorView();
        // Tapping the category shows the show's details inside the pager, with the seasons block
        // visible and an episode listed.
        tap(root, "Series");
        assertTrue(AppDriver.shows(root, "Harbor Lights"));
        assertEquals(View.VISIBLE, pager.findViewById(R.id.show_details_seasons_wrapper).getVisibility());
        assertTrue(AppDriver.shows(root, "The Arrival"));

        // Choosing Season 2 replaces the episode list with that season's episodes.
        tap(root, "Season 2");
        assertTrue(AppDriver.shows(root, "New Moorings"));
        // a free show's button plays the season shown
        pager.findViewById(R.id.show_buy_btn).performClick();
        // The button plays ep-2-1, which shows it follows the season just chosen.
        assertTrue(AppDriver.nextStartedActivity(2000).getStringExtra("URL").endsWith("episode/ep-2-1"));
        View row = row(root, "New Moorings");
        // The arrow expands the row. The watch button is then clicked on the same row view.
        row.findViewById(R.id.episode_arrow_image).performClick();
        AppDriver.settle(300);
        row.findViewById(R.id.episode_watch_btn).performClick();
        Intent play = AppDriver.nextStartedActivity(2000);
        assertEquals(LivePlayerWithAdsActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("URL"), play.getStringExtra("URL").endsWith("show/show-lights/episode/ep-2-1"));
        // Launching the intent and polling the player confirms the episode resolves to the
        // origin's HLS playlist.
        assertTrue("the episode never played", plays(AppDriver.launch(play), "/stream/episode/ep-2-1/index.m3u8"));
    }

    @Test
    public void searchFindsEachTypeOpensItsScreenAndSaysWhenNothingIsFound() {
        // The query arrives as an extra, so the search runs on start. The 1.5 s settle covers the
        // request.
        SearchActivity search = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("searchQuery", "harbor"));
        AppDriver.settle(1500);
        View root = search.getWindow().getDecorView();
        assertTrue(AppDriver.shows(root, "Night Harbor"));
        assertTrue(AppDriver.shows(root, "Harbor tour"));

        tap(root, "Night Harbor");
        // Each kind of result opens its own screen: a movie opens the details activity, a video
        // opens its watch URL, and a show opens the pager.
        assertEquals(VodDetailsActivity.class.getName(), AppDriver.nextStartedActivity(2000).getComponent().getClassName());
        tap(root, "Harbor tour");
        assertTrue(AppDriver.nextStartedActivity(2000).getStringExtra("intentWebURL").endsWith("watch?v=vidHarbor01"));
        tap(root, "Harbor Lights");
        Intent show = AppDriver.nextStartedActivity(2000);
        assertEquals(VodActivityPager.class.getName(), show.getComponent().getClassName());

        // the pager opens the show it is sent, not only its tab
        VodActivityPager pager = AppDriver.launch(show);
        AppDriver.settle(500);
        assertTrue(AppDriver.shows(pager.getWindow().getDecorView(), "Life on the waterfront."));

        SearchActivity none = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("searchQuery", "no such title"));
        AppDriver.settle(1500);
        Dialog alert = ShadowDialog.getLatestDialog();
        // A search with no results shows an alert with the nothing-found text.
        assertEquals(none.getString(R.string.nothing_found), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Every dialog shown is checked, so a progress dialog left showing behind the alert fails
        // the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("the searching dialog stays", dialog instanceof android.app.ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void aSecondSearchThatFindsNothingClearsTheFirstResults() {
        SearchActivity search = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("searchQuery", "harbor"));
        AppDriver.settle(1500);
        // The search field sits in the toolbar's menu. Expanding it and submitting a query with
        // true runs a second search in the same screen.
        android.view.MenuItem item = ((androidx.appcompat.widget.Toolbar) search.findViewById(androidx.appcompat.R.id.action_bar))
                .getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((android.widget.SearchView) item.getActionView()).setQuery("no such title", true);
        AppDriver.settle(1500);
        AdapterView<?> grid = search.findViewById(R.id.search_gridview);
        // Passes with either no adapter or an empty one. An adapter still holding the harbor
        // results fails.
        assertTrue("the old results stay", grid.getAdapter() == null || grid.getAdapter().getCount() == 0);
    }

    @Test
    public void newsPlaysAFreeItem() {
        VodActivityPager pager = AppDriver.launch(pager("tvnews"));
        AppDriver.settle(500);
        // The free news item plays straight from the tap, with no details step in between.
        tap(pager.getWindow().getDecorView(), "Morning Briefing");
        Intent play = AppDriver.nextStartedActivity(2000);
        assertEquals(LivePlayerWithAdsActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("URL").endsWith("vod/news-morning"));
        assertTrue("the news never played", plays(AppDriver.launch(play), "/stream/vod/news-morning/index.m3u8"));
    }

    @Test
    public void youtubeCategoryListsItsEntriesAPlaylistPagesAndAVideoPlays() {
        // The categoryId extra limits the grid to that category's entries.
        YoutubeActivity youtube = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), YoutubeActivity.class)
                .putExtra("from", "fromAppLayout").putExtra("categoryId", "ytcat-music"));
        AppDriver.settle(1500);
        View root = youtube.getWindow().getDecorView();
        AdapterView<?> grid = youtube.findViewById(R.id.fragment_youtube_grid_gridview);
        // Two entries, and a video from another category must not show.
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(AppDriver.shows(root, "Music sessions"));
        assertFalse("a video outside the category", AppDriver.shows(root, "Dunes at dusk"));

        tap(root, "Music sessions");
        AppDriver.settle(1000);
        // Opening the playlist fills the grid with a first page of 50 videos.
        assertEquals(50, grid.getAdapter().getCount());
        // the last cell asks for the next page
        grid.getAdapter().getView(49, null, (ViewGroup) grid);
        AppDriver.settle(1000);
        // The next page adds 5 entries: 50 + 5 = 55.
        assertEquals(55, grid.getAdapter().getCount());

        // A null view is enough for the item click. Position 0 is the first video.
        grid.performItemClick(null, 0, 0);
        Intent play = AppDriver.nextStartedActivity(2000);
        assertTrue(play.getStringExtra("intentWebURL").endsWith("watch?v=vidMusic01"));
    }

    @Test
    public void inboxMarksReadOpensTheRowAndDeletesAll() {
        InboxActivity inbox = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), InboxActivity.class));
        AppDriver.settle(1000);
        View root = inbox.getWindow().getDecorView();
        View row = row(root, "Welcome");
        row.findViewById(R.id.item_inbox_arrow_image).performClick();
        AppDriver.settle(800);
        // Opening the row through its arrow marks it read in the stub: the first notification's
        // status becomes "read".
        assertEquals("read", notifications().get(0).getAsJsonObject().get("status").getAsString());

        View wrapper = row.findViewById(R.id.item_inbox_wrapper);
        wrapper.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A down and an up at the same point, 10 ms apart, reach the wrapper's touch handling as a
        // single tap.
        wrapper.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        Intent open = AppDriver.nextStartedActivity(2000);
        // The row's link reopens the app through the splash, with the notification URL as the
        // intent's data.
        assertEquals(SplashscreenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://example.org/welcome", open.getDataString());

        inbox.findViewById(R.id.inbox_delete_all).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(800);
        // Confirming the delete-all dialog empties the stub's notification list.
        assertEquals(0, notifications().size());
    }

    @Test
    public void helpExpandsAndCollapsesItsAnswer() {
        HelpActivity help = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class));
        View root = help.getWindow().getDecorView();
        tap(root, "Where are my shows?");
        AppDriver.settle(500);
        // the list binds its rows again (as on a scroll): the open answer stays open
        ((android.widget.BaseAdapter) ((AdapterView<?>) help.findViewById(R.id.help_listview)).getAdapter()).notifyDataSetChanged();
        AppDriver.settle(300);
        assertTrue("the answer folded back", AppDriver.shows(root, "In the Shows tab."));
        // A second tap on the same question folds the answer away.
        tap(root, "Where are my shows?");
        AppDriver.settle(500);
        assertFalse(AppDriver.shows(root, "In the Shows tab."));
    }

    /**
     * Reads the first account's purchasedContent from the stub each time it is called, so it
     * reflects a checkout that just happened.
     */
    private com.google.gson.JsonArray purchased() {
        return backend.data().getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonObject("userServices").getAsJsonArray("purchasedContent");
    }

    /**
     * The first account's notifications, read fresh on each call so status changes and deletes are
     * seen.
     */
    private com.google.gson.JsonArray notifications() {
        JsonElement account = backend.data().getAsJsonArray("accounts").get(0);
        return account.getAsJsonObject().getAsJsonArray("notifications");
    }

    /** Whether the player screen comes to play the stream within 10 s: prepared and running, from the origin's playlist. */
    private static boolean plays(LivePlayerWithAdsActivity screen, String stream) {
        com.zalvomex.exo2player.Player player = screen.findViewById(R.id.live_player);
        // Up to 10 s of wall time, settled in 100 ms steps.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            AppDriver.settle(100);
            if (player.getPlaybackState() == com.google.android.exoplayer2.Player.STATE_READY && player.getPlayWhenReady()) {
                // Returns at the first moment the player is ready and set to play. If its URL is
                // not the expected stream, the result is false at once, with no further waiting.
                return player.getCurrentUrl().contains(stream);
            }
        }
        return false;
    }

    /** Taps the item that shows the text as a user would: its list's item click, or the nearest clickable view. */
    private static void tap(View root, String text) {
        View view = AppDriver.find(root, text);
        assertNotNull("nothing shows " + text, view);
        // Climbs from the matching view. A child of an adapter view gets that list's item click,
        // with its position and id. Otherwise the first view on the way up with a click listener
        // is clicked. Reaching the root with neither fails.
        while (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                // The position comes from the child view itself, so the row holding the text is
                // the item clicked.
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                AppDriver.settle(300);
                return;
            }
            if (view.hasOnClickListeners()) {
                view.performClick();
                AppDriver.settle(300);
                return;
            }
            view = parent;
        }
        throw new AssertionError("nothing to tap for " + text);
    }

    /** The list row (the child of a list or recycler) that shows the text. */
    private static View row(View root, String text) {
        View view = AppDriver.find(root, text);
        // Climbs until the parent is a list or a recycler. The view at that point is the row
        // itself.
        while (!(view.getParent() instanceof AdapterView) && !(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** What a browser does with the checkout page: fetches it with the app's headers, posts its form. */
    private static final class Http {
        static String get(String url, java.util.Map<String, String> headers) throws java.io.IOException {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            // Copies each header the WebView was loaded with, leaving out entries whose value is
            // null.
            for (java.util.Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            return read(connection);
        }

        static String post(String url, String form) throws java.io.IOException {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The form is sent as a URL-encoded UTF-8 body to the same URL the page came from.
            connection.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return read(connection);
        }

        static String formOf(String page) throws java.io.IOException {
            StringBuilder form = new StringBuilder();
            // Collects each name/value pair the pattern matches, in page order, into one form
            // string. For example, name="dataId" value="vod-desert" followed by name="datatype"
            // value="vod" gives dataId=vod-desert&datatype=vod. Only attributes written name
            // first, then value, are picked up.
            java.util.regex.Matcher input = java.util.regex.Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
            while (input.find()) {
                form.append(form.length() > 0 ? "&" : "").append(input.group(1)).append('=')
                        .append(java.net.URLEncoder.encode(input.group(2), "UTF-8"));
            }
            return form.toString();
        }

        private static String read(java.net.HttpURLConnection connection) throws java.io.IOException {
            try (java.util.Scanner scanner = new java.util.Scanner(connection.getInputStream(), "UTF-8")) {
                // The \A delimiter makes next() return the whole body at once. An empty body has
                // no token, so an empty string is returned.
                return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            }
        }
    }
}
