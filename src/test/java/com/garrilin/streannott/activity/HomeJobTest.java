/*
 * Robolectric tests that drive the home screen and the screens it leads to against a backend stub
 * whose JSON data each test may edit. A fresh stub starts before each test and stops after it.
 * Most tests sign in through home(), then tap views and check what follows: the next started
 * activity intent, a dialog or toast, a view's text, or the stub's data after the app's requests.
 * Data edits made before home() shape what the screens load at sign-in. The helpers tap, started
 * and findView locate views and read started intents for every test.
 */
package com.garrilin.streannott.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garrilin.streannott.AppDriver;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.application_layout.tab_layout.AppLayoutTabLayout;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.selfie_ads.SelfieAdCreateActivity;
import com.garrilin.streannott.thumbview.InsideLiveNotificationView;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backendstub.BackendStub;

/** The home screen's jobs: tabs and their rows, item taps, the menu, continue watching, likes, bookmarks, the unread badge, follow, ads. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {
    /**
     * Stub for the current test; its data() is the live JSON that tests edit to change what is
     * served and read back to see what the app sent.
     */
    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        // Runs before every test, so no test sees another's data edits.
        backend = AppDriver.startBackend();
    }

    @After
    public void stopBackend() {
        // @After runs whether the test passed or failed, so the stub is stopped either way.
        backend.stop();
    }

    /** Signs in as demouser on the login screen, as a user does, and opens the home screen it starts. */
    private MainLayoutActivity home() {
        MainLayoutActivity main = AppDriver.signInToHome();
        // getNextStartedActivity pops one queued intent per call, so this loop empties the queue;
        // later started() calls then see only intents produced by the test's own taps.
        while (started() != null) {
            // the location permission request
        }
        return main;
    }

    private JsonObject data(String section) {
        // Returns the named section of the stub's data itself, so edits to it reach the stub and
        // values written by the stub can be read here.
        return backend.data().getAsJsonObject(section);
    }

    private JsonObject demo() {
        // The first entry of accounts, treated by these tests as the signed-in demo user (its id
        // is expected to appear as u-demo in likes and followers).
        return backend.data().getAsJsonArray("accounts").get(0).getAsJsonObject();
    }

    /** Taps the item showing text, as a finger on it would: the nearest view that listens for clicks takes it. */
    private static void tap(View root, String text) {
        View view = AppDriver.find(root, text);
        assertNotNull("nothing shows " + text, view);
        // Climbs from the view showing the text while the current view has no click listener; at
        // each level, a sibling with a listener wins over the ancestors above.
        for (; !view.hasOnClickListeners(); view = (View) view.getParent()) {
            // Scans every child of the current view's parent; the current view itself has no
            // listener, so only a sibling can match here.
            for (int i = 0; view.getParent() instanceof ViewGroup && i < ((ViewGroup) view.getParent()).getChildCount(); i++) {
                View sibling = ((ViewGroup) view.getParent()).getChildAt(i);
                if (sibling.hasOnClickListeners()) {
                    sibling.performClick();
                    return;
                }
            }
        }
        // Reached when the found view, or an ancestor met on the climb, has its own listener.
        view.performClick();
    }

    private static Intent started() {
        // Pops the next started activity intent from the shadow application, or null when none is
        // queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachKindOfTabShowsItsRows() {
        MainLayoutActivity main = home();
        View pager = main.findViewById(R.id.app_layout_pager);
        // span: the layout's own tiles; scroll: category rows; dropdown: the category's content from the server
        assertNotNull(AppDriver.find(main.findViewById(R.id.app_layout_mixed_rv), "Movies"));
        assertNotNull(AppDriver.find(main.findViewById(R.id.app_layout_wrapper_rv), "Picks"));
        ((ViewPager) pager).setCurrentItem(2);
        AppDriver.settle(2000);
        assertNotNull("the dropdown tab shows no content of its category", AppDriver.find(pager, "Harbour Lights"));
        // grid: the layout's tiles by weight; external_url: its page
        ((ViewPager) pager).setCurrentItem(4);
        AppDriver.settle(1500);
        AppLayoutTabLayout tabs = main.findViewById(R.id.app_layout_tab);
        assertNotNull(AppDriver.find(tabs.getFragmentAtPosition(3).getView(), "Sport One"));
        WebView web = tabs.getFragmentAtPosition(4).getView().findViewById(R.id.app_layout_ww);
        // The web tab loads the layout's external URL; the shadow records the last URL passed to
        // the WebView.
        assertEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aTabWithTheSubscribedRowButNoCategoriesOpens() {
        // Empties the categories of layout 1 and asks for subscribed content on top; the home
        // screen must still open and show tab 0.
        JsonObject tab = data("tabLayout").getAsJsonArray("layouts").get(1).getAsJsonObject();
        tab.add("categories", new JsonArray());
        tab.addProperty("showSubscribedContentOnTop", true);
        MainLayoutActivity main = home();
        assertFalse(main.isFinishing());
        assertNotNull(AppDriver.find(main.findViewById(R.id.app_layout_mixed_rv), "Movies"));
    }

    @Test
    public void rowsTakeTheirNameInTheAppsLanguage() {
        // Makes Spanish the app language and adds a Spanish name to the second category of layout
        // 1; its row title must then read "Selección".
        data("resellerBasic").getAsJsonObject("defaultLanguage").addProperty("languageCode", "es");
        JsonObject spanish = new JsonObject();
        spanish.addProperty("name", "Selección");
        spanish.addProperty("languageCode", "es");
        data("tabLayout").getAsJsonArray("layouts").get(1).getAsJsonObject()
                .getAsJsonArray("categories").get(1).getAsJsonObject().getAsJsonArray("categoryInfos").add(spanish);
        MainLayoutActivity main = home();
        assertNotNull(AppDriver.find(main.findViewById(R.id.app_layout_wrapper_rv), "Selección"));
    }

    @Test
    public void eachKindOfItemOpensItsScreenWithItsExtras() {
        MainLayoutActivity main = home();
        tap(main.findViewById(R.id.app_layout_mixed_rv), "News 24");
        // A channel opens the live player, marked as coming from channels and carrying the channel
        // itself.
        Intent channel = started();
        assertEquals(LivePlayerWithAdsActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("fromChannels", channel.getStringExtra("from"));
        assertEquals("ch-news", ((Channel) channel.getSerializableExtra("intentChannel")).getId());

        View rows = main.findViewById(R.id.app_layout_wrapper_rv);
        tap(rows, "Harbour Lights");
        Intent vod = started();
        assertEquals(VodDetailsActivity.class.getName(), vod.getComponent().getClassName());
        assertEquals("vod-1", ((VideoOnDemand) vod.getSerializableExtra("intentVod")).getId());
        // The VOD screen gets the ids of the row's items as a JSON array string, in row order:
        // vod-1, then news-1.
        assertEquals("[\"vod-1\",\"news-1\"]", vod.getStringExtra("vodList"));

        tap(rows, "City Council Votes");
        Intent news = started();
        assertEquals("news-1", ((VideoOnDemand) news.getSerializableExtra("intentVod")).getId());
        assertEquals("[\"vod-1\",\"news-1\"]", news.getStringExtra("vodList"));
        // The news item's intent is also launched to check that its screen stays open.
        assertFalse(AppDriver.launch(news).isFinishing());

        // Each entry: item text, activity class relative to this package, extra key, expected
        // value; a null key checks only the class.
        String[][] more = {{"Book fair", "WebViewActivity", "intentWebURL", "https://www.example.com/fair"},
                {"Music videos", "YoutubeActivity", "categoryId", "yt-cat-music"},
                {"Behind the scenes", "InsideNewsActivity", null, null},
                {"Anna live", "players.LivePlayerWithAdsActivity", "intentStreamingID", "il-anna"},
                {"Summer promo", "players.LivePlayerWithAdsActivity", "from", "fromVast"}};
        // The row is the parent of its "More" title; its inner recycler holds the items tested
        // below.
        View row = (View) AppDriver.find(rows, "More").getParent();
        for (int i = 0; i < more.length; i++) {
            ((RecyclerView) row.findViewById(R.id.item_content_recycler)).scrollToPosition(i);
            AppDriver.settle(100);
            tap(row, more[i][0]);
            Intent intent = started();
            assertNotNull(more[i][0] + " opened nothing", intent);
            // Builds the full class name, e.g. "players.LivePlayerWithAdsActivity" becomes
            // com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity.
            assertEquals(MainLayoutActivity.class.getPackage().getName() + "." + more[i][1], intent.getComponent().getClassName());
            if (more[i][2] != null) {
                assertEquals(more[i][3], intent.getStringExtra(more[i][2]));
            }
        }
    }

    @Test
    public void aTappedFeaturedItemOpensItsScreen() {
        JsonObject tabs = data("tabLayout");
        JsonArray featured = new JsonArray();
        // The featured strip gets one item, the first content item of layout 0, which is expected
        // to be the channel ch-news.
        featured.add(tabs.getAsJsonArray("layouts").get(0).getAsJsonObject().getAsJsonArray("content").get(0));
        tabs.add("featuredContent", featured);
        tabs.addProperty("hasFeaturedContent", true);
        tabs.addProperty("featuredContentType", "scroll");
        MainLayoutActivity main = home();
        // The featured strip is taken as the first child of the tab toolbar.
        RecyclerView strip = (RecyclerView) ((ViewGroup) main.findViewById(R.id.tab_layout_toolbar)).getChildAt(0);
        strip.getChildAt(0).performClick();
        Intent channel = started();
        assertNotNull("the featured item opened nothing", channel);
        assertEquals("ch-news", ((Channel) channel.getSerializableExtra("intentChannel")).getId());
    }

    @Test
    public void anItemOutsideTheUsersServicesOffersTheShop() {
        // An empty vods list in the user's services puts vod-1 outside what the user may open.
        demo().getAsJsonObject("userServices").add("vods", new JsonArray());
        MainLayoutActivity main = home();
        tap(main.findViewById(R.id.app_layout_wrapper_rv), "Harbour Lights");
        // No screen opens; the no-access dialog appears instead, and its positive button leads to
        // the shop.
        assertNull(started());
        androidx.appcompat.app.AlertDialog offer = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.no_access_text), ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(ShopActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void eachMenuEntryOpensItsScreenAndHomeStays() {
        MainLayoutActivity main = home();
        // The menu action shows the main menu grid, whose items are AppSetting entries keyed by
        // tag.
        shadowOf(main).clickMenuItem(R.id.action_menu);
        GridView grid = main.findViewById(R.id.main_menu_gridview);
        // Menu tag and the simple name of the activity it must start; movies, tvshows and tvnews
        // all start VodActivityPager.
        String[][] expected = {{"home", "MainLayoutActivity"}, {"live", "LivePlayerWithAdsActivity"},
                {"recordings", "RecordingsActivity"}, {"movies", "VodActivityPager"}, {"tvshows", "VodActivityPager"},
                {"tvnews", "VodActivityPager"}, {"tvlist", "DVRActivity"}, {"radio", "RadioActivity"}, {"shop", "ShopActivity"},
                {"settings", "SettingsActivity"}, {"help", "HelpActivity"}, {"reminder", "ReminderActivity"},
                {"youtube", "YoutubeActivity"}, {"events", "EventsActivity"}, {"tickets", "MyTicketsActivity"},
                {"scan", "ScannerActivity"}, {"selfieAds", "SelfieAdCreateActivity"}, {"insideLive", "InsideLiveActivity"},
                {"insideGame", "InsideGameMainActivity"}};
        Intent home = null;
        for (String[] entry : expected) {
            // Clicks every position whose tag matches; if none does, started() returns null and
            // the assertion names the tag.
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (entry[0].equals(((AppSetting) grid.getAdapter().getItem(i)).getTag())) {
                    // No item view is passed; position and id are both i.
                    grid.performItemClick(null, i, i);
                }
            }
            Intent intent = started();
            assertNotNull(entry[0] + " opened nothing", intent);
            assertTrue(entry[0] + " opened " + intent.getComponent(), intent.getComponent().getClassName().endsWith("." + entry[1]));
            // Keeps the first intent, the one from the home entry, to launch once all entries are
            // checked.
            home = home == null ? intent : home;
        }
        MainLayoutActivity again = AppDriver.launch(home);
        AppDriver.settle(3000);
        // The screen started by the home entry must stay open and show the channels once settled.
        assertFalse("the home entry's screen closed at once", again.isFinishing());
        assertNotNull(AppDriver.find(again.findViewById(R.id.app_layout_mixed_rv), "News 24"));
    }

    @Test
    public void theMenuIconOpensAndClosesTheMainMenuOnAnotherScreen() {
        // Signs in first so that the settings screen built next has a stored user.
        home();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View panel = settings.findViewById(R.id.main_menu_fragment);
        // The menu panel starts hidden; each press of the menu action flips it between hidden and
        // shown.
        assertEquals(View.GONE, panel.getVisibility());
        shadowOf(settings).clickMenuItem(R.id.action_menu);
        assertEquals(View.VISIBLE, panel.getVisibility());
        GridView grid = panel.findViewById(R.id.main_menu_gridview);
        int events = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String tag = ((AppSetting) grid.getAdapter().getItem(i)).getTag();
            // Remembers the position of the events entry for the click at the end.
            events = "events".equals(tag) ? i : events;
            if ("settings".equals(tag)) {
                // getView builds a fresh row for position i, so its unread badge can be read
                // without laying out the grid.
                TextView count = grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_menu_notifications);
                assertEquals(View.VISIBLE, count.getVisibility());
                assertEquals(String.valueOf(SharedPreferencesHelper.getUnreadNotifications()), count.getText().toString());
            }
        }
        // Second press hides the panel; the third shows it again before the events entry is
        // clicked.
        shadowOf(settings).clickMenuItem(R.id.action_menu);
        assertEquals(View.GONE, panel.getVisibility());
        shadowOf(settings).clickMenuItem(R.id.action_menu);
        grid.performItemClick(null, events, events);
        assertEquals(EventsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void theDrawerOpensAndClosesAtItsSide() {
        // Turns on the left navigation drawer, whose toggle is the toolbar menu button.
        backend.data().getAsJsonObject("tabLayout").addProperty("hasLeftNavigationDrawer", true);
        MainLayoutActivity main = home();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View button = main.findViewById(R.id.part_toolbar_menu);
        button.performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        button.performClick();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // a sub-tab in the drawer's list opens its tab and closes the drawer
        button.performClick();
        slide(drawer);
        ExpandableListView list = main.findViewById(R.id.nav_expandable_lv);
        // Group 2 is expanded so its children get flat positions in the list.
        list.expandGroup(2);
        AppDriver.settle(300);
        // Converts child 1 of group 2 into a flat list position, which counts group and child rows
        // together.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1));
        // ListView children cover only visible rows, so the child index is the flat position minus
        // the first visible one, e.g. 4 - 0 = 4.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The pager must now show tab 2, the tab of the chosen group.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.app_layout_pager)).getCurrentItem());
    }

    /** Runs the drawer's slide to its end, frame by frame (nothing draws under Robolectric, so the frames' scroll step is called here). */
    private static void slide(DrawerLayout drawer) {
        // 40 frames of 20 ms give the slide about 800 ms to finish.
        for (int i = 0; i < 40; i++) {
            AppDriver.settle(20);
            drawer.computeScroll();
        }
    }

    @Test
    public void aPlayerCategoryPlaysWithLikesBookmarkAndItsAd() throws Exception {
        MainLayoutActivity main = home();
        // Tapping the Movies category in tab 0 shows its player; the item tapped next then plays
        // in it.
        tap(main.findViewById(R.id.app_layout_mixed_rv), "Movies");
        AppDriver.settle(1500);
        tap(main.findViewById(R.id.app_layout_mixed_rv), "Harbour Lights");
        AppDriver.settle(3000);

        main.findViewById(R.id.app_layout_player_like).performClick();
        main.findViewById(R.id.app_layout_player_bookmark).performClick();
        AppDriver.settle(1000);
        // The stub's likes for vod-1 must include u-demo and end with two entries.
        JsonArray likes = data("home").getAsJsonObject("likes").getAsJsonArray("vod-1");
        assertTrue(likes.contains(new JsonPrimitive("u-demo")));
        assertEquals(2, likes.size());
        // The bookmark is kept in the locally stored user's favourite VOD ids.
        assertTrue(SharedPreferencesHelper.getUser().getFavoriteVodIds().contains("vod-1"));

        // The campaign for the VOD player answers its ad; the ad page it loads reports the start.
        WebView ad = main.findViewById(R.id.app_layout_ads);
        AppDriver.settle(2000);
        String page = shadowOf(ad).getLastLoadedUrl();
        // The ad page must be the stub's inside-ad-ima page for the campaign ad-player-spring.
        assertTrue(page, page.startsWith(backend.baseUrl() + "inside-ad-ima?id=ad-player-spring"));
        // The page's script reaches the app through the JavaScript interface named "Android";
        // startAd is called on it by reflection, as that script would call it.
        Object bridge = shadowOf(ad).getJavascriptInterface("Android");
        bridge.getClass().getMethod("startAd").invoke(bridge);
        AppDriver.settle(1000);
        JsonObject spring = data("home").getAsJsonArray("insideAds").get(0).getAsJsonObject();
        // The start report raises the campaign's impressions in the stub to 1, and the ad view
        // stays visible.
        assertEquals(1, spring.get("impressions").getAsInt());
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void continueWatchingAndTheVodTabOfTheOlderLayout() {
        // the app layout (grid with the submenu tabs) of a reseller without a tab layout
        backend.data().getAsJsonObject("tabLayout").add("layouts", new JsonArray());
        // With no tab layouts, the older application layout is used; subscribed content on top
        // turns on the card.
        backend.data().getAsJsonObject("applicationLayout").addProperty("showSubscribedContentOnTop", true);
        MainLayoutActivity first = home();
        // The card is checked on a second opening of home, after the first one has finished.
        first.finish();
        MainLayoutActivity main = AppDriver.launch(new Intent(first, MainLayoutActivity.class));
        AppDriver.settle(2000);
        TextView title = main.findViewById(R.id.last_watched_title);
        assertNotNull("no continue-watching card", title);
        // The continue-watching card must name Sport One.
        assertEquals("Sport One", title.getText().toString());

        // The VOD entry of the submenu shows the VOD content in place, without closing home.
        main.findViewById(R.id.main_submenu_vods_wrapper).performClick();
        AppDriver.settle(1500);
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_vod_content_wrapper).getVisibility());
    }

    @Test
    public void anEmptyLoopingFeaturedStripOfTheOlderLayoutLeavesHomeOpen() {
        // the reseller loops its featured strip (allowInfinityLoop) but has no featured items yet
        data("tabLayout").add("layouts", new JsonArray());
        data("applicationLayout").addProperty("showSubscribedContentOnTop", true);
        // Featured content is turned on while the stub has no featured items, so the strip is
        // empty.
        data("applicationLayout").addProperty("hasFeaturedContent", true);
        MainLayoutActivity first = home();
        first.finish();
        MainLayoutActivity main = AppDriver.launch(new Intent(first, MainLayoutActivity.class));
        AppDriver.settle(1000);
        assertFalse(main.isFinishing());
        // Home stays open and the strip's adapter holds zero items.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.featured_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void theLastPlayedChannelOrRadioIsTheContinueWatchingCardAndATapPlaysIt() {
        MainLayoutActivity first = home();
        // On the first opening nothing has played, so no continue-watching card exists.
        assertNull("a card before anything played", first.findViewById(R.id.continue_watching_title_tv));
        tap(first.findViewById(R.id.app_layout_mixed_rv), "News 24");
        // Launching the channel's player intent is what makes News 24 the last played item.
        AppDriver.launch(started());
        first.finish();

        // the app opened again: the Home tab starts with the card of what played last
        MainLayoutActivity main = AppDriver.launch(new Intent(first, MainLayoutActivity.class));
        AppDriver.settle(2000);
        // The card is searched inside the wrapper rows of the Home tab.
        View card = main.findViewById(R.id.app_layout_wrapper_rv).findViewById(R.id.continue_watching_title_tv);
        assertNotNull("no continue-watching card", card);
        assertEquals("News 24", ((TextView) card).getText().toString());
        while (started() != null) {
            // the location permission request
        }
        View tappable = card;
        // Climbs to the nearest clickable ancestor; unlike tap, siblings are not tried.
        while (!tappable.hasOnClickListeners()) {
            tappable = (View) tappable.getParent();
        }
        tappable.performClick();
        Intent again = started();
        assertEquals(LivePlayerWithAdsActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("ch-news", ((Channel) again.getSerializableExtra("intentChannel")).getId());

        // a radio played now takes the card's place
        AppDriver.launch(LivePlayerWithAdsActivity.getIntent(main, new Radio(SharedPreferencesHelper.getRadioById("radio-jazz"), null)));
        AppDriver.settle(500);
        // The same card view found above must now read the radio's name.
        assertEquals("Jazz FM", ((TextView) card).getText().toString());
    }

    @Test
    public void theContinueWatchingCardOfAGridTabComesBeforeItsFirstItem() {
        // Turns on the continue-watching card for layout 3, the grid tab.
        data("tabLayout").getAsJsonArray("layouts").get(3).getAsJsonObject().addProperty("continueWatching", true);
        MainLayoutActivity first = home();
        tap(first.findViewById(R.id.app_layout_mixed_rv), "News 24");
        AppDriver.launch(started());
        first.finish();

        MainLayoutActivity main = AppDriver.launch(new Intent(first, MainLayoutActivity.class));
        AppDriver.settle(2000);
        ((ViewPager) main.findViewById(R.id.app_layout_pager)).setCurrentItem(3);
        AppDriver.settle(1500);
        View grid = ((AppLayoutTabLayout) main.findViewById(R.id.app_layout_tab)).getFragmentAtPosition(3).getView();
        RecyclerView tiles = grid.findViewById(R.id.app_layout_mixed_rv);
        // The card takes the grid's first tile, pushing the first item, News 24, to the second.
        assertNotNull("no continue-watching card", tiles.getChildAt(0).findViewById(R.id.continue_watching_title_tv));
        assertEquals("News 24", ((TextView) tiles.getChildAt(1).findViewById(R.id.item_app_layout_mixed_content_tv)).getText().toString());
    }

    @Test
    public void aSelfieAdInTheFeaturedStripOfTheOlderLayoutOpensItsScreen() {
        data("tabLayout").add("layouts", new JsonArray());
        data("applicationLayout").addProperty("showSubscribedContentOnTop", true);
        data("applicationLayout").addProperty("hasFeaturedContent", true);
        JsonObject selfieAd = new JsonObject();
        selfieAd.addProperty("id", "fc-selfie");
        selfieAd.addProperty("name", "Star in an ad");
        selfieAd.addProperty("type", "selfie_ads");
        // A featured item of type selfie_ads is added to the reseller's featured contents, so it
        // is the strip's first item.
        data("reseller").getAsJsonArray("featuredContents").add(selfieAd);
        MainLayoutActivity first = home();
        first.finish();
        MainLayoutActivity main = AppDriver.launch(new Intent(first, MainLayoutActivity.class));
        AppDriver.settle(1000);
        while (started() != null) {
            // the location permission request
        }
        RecyclerView strip = main.findViewById(R.id.featured_recycler_view);
        // The tap goes to the image of the first featured tile.
        strip.getChildAt(0).findViewById(R.id.featured_imageview).performClick();
        Intent intent = started();
        assertNotNull("the selfie ad opened nothing", intent);
        assertEquals(SelfieAdCreateActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void theUnreadCountSitsOnTheMenuIconOfEachScreen() {
        home();
        // The signed-in user must have at least one unread notification for the badge to show.
        assertTrue(SharedPreferencesHelper.getUnreadNotifications() > 0);
        for (Class<? extends android.app.Activity> type : new Class[]{SearchActivity.class, InboxActivity.class, MainLayoutActivity.class}) {
            android.app.Activity screen = Robolectric.buildActivity(type).setup().get();
            AppDriver.settle(200);
            // Takes the first ActionMenuView found in the screen's view tree and reads its menu.
            android.view.Menu menu = findView(screen.getWindow().getDecorView(), androidx.appcompat.widget.ActionMenuView.class).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                // the search item opens its view; the menu icon, the menu with Settings > Inbox
                boolean badge = menu.getItem(i).getIcon().getClass().getSimpleName().equals("BadgeDrawable");
                // Only the menu action carries the badge; every other item must have a plain icon.
                assertEquals(screen + " item " + i, menu.getItem(i).getItemId() == R.id.action_menu, badge);
            }
        }
    }

    @Test
    public void deletingANotificationRemovesItThere() {
        home();
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        AppDriver.settle(2000);
        // Count of the user's notifications in the stub before the delete.
        int stored = demo().getAsJsonArray("notifications").size();
        View row = AppDriver.find(inbox.getWindow().getDecorView(), "Trial started");
        assertNotNull(row);
        // Climbs until the row that holds the delete button is reached.
        while (row.findViewById(R.id.item_delete_wrapper) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.item_delete_wrapper).performClick();
        AppDriver.settle(1500);
        // The stub loses exactly one notification and the row leaves the inbox.
        assertEquals(stored - 1, demo().getAsJsonArray("notifications").size());
        assertNull(AppDriver.find(inbox.getWindow().getDecorView(), "Trial started"));
    }

    @Test
    public void twoDeletesInFlightEachRemoveTheirOwnNotification() throws InterruptedException {
        home();
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        AppDriver.settle(2000);
        ListView list = inbox.findViewById(R.id.inbox_listview);
        // The third item is remembered to check which item ends up first.
        Object third = list.getItemAtPosition(2);
        list.getChildAt(0).findViewById(R.id.item_delete_wrapper).performClick();
        // the first reply comes in before the second row's delete is tapped
        Thread.sleep(1000);
        // Child 1 is taken once the first reply is in, so it is the second row of the list as the
        // user now sees it.
        list.getChildAt(1).findViewById(R.id.item_delete_wrapper).performClick();
        AppDriver.settle(1500);
        // After both deletes, the list matches the stub's count and starts with the former third
        // item, so the two taps removed the first two items.
        assertEquals(demo().getAsJsonArray("notifications").size(), list.getCount());
        assertEquals(third, list.getItemAtPosition(0));
    }

    @Test
    public void aNotificationTheServerNoLongerHasStaysWithAnError() {
        home();
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        AppDriver.settle(2000);
        JsonArray stored = demo().getAsJsonArray("notifications");
        // Removes n-welcome from the stub after the inbox loaded it; going from the end keeps
        // indexes valid while removing.
        for (int i = stored.size() - 1; i >= 0; i--) {
            if (stored.get(i).getAsJsonObject().get("id").getAsString().equals("n-welcome")) {
                stored.remove(i);
            }
        }
        View row = AppDriver.find(inbox.getWindow().getDecorView(), "Trial started");
        while (row.findViewById(R.id.item_delete_wrapper) == null) {
            row = (View) row.getParent();
        }
        // Deleting the notification the stub no longer has must fail on the server.
        row.findViewById(R.id.item_delete_wrapper).performClick();
        AppDriver.settle(1500);
        // A server error toast appears and the row stays in the inbox.
        assertEquals(inbox.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        assertNotNull(AppDriver.find(inbox.getWindow().getDecorView(), "Trial started"));
    }

    @Test
    public void cancellingAPaidServiceReachesTheServer() {
        home();
        ProfileServicesActivity services = Robolectric.buildActivity(ProfileServicesActivity.class).setup().get();
        AppDriver.settle(2000);
        View row = AppDriver.find(services.getWindow().getDecorView(), "Sport pass");
        // Climbs from the service's name until the row holding its button is reached.
        while (row.findViewById(R.id.item_services_button) == null) {
            row = (View) row.getParent();
        }
        View cancel = row.findViewById(R.id.item_services_button);
        cancel.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(1500);
        JsonObject sport = demo().getAsJsonObject("userServices").getAsJsonArray("services").get(0).getAsJsonObject();
        // The stub marks the first service as cancelling at period end, and the row's cancel
        // button is hidden.
        assertTrue(sport.get("cancelingAtPeriodEnd").getAsBoolean());
        assertEquals("the list still offers to cancel", View.GONE, cancel.getVisibility());
    }

    @Test
    public void followAndUnfollowAnInsideLiveUser() {
        MainLayoutActivity main = home();
        // The first InsideLiveNotificationView in the home screen's view tree holds the banner's
        // buttons.
        InsideLiveNotificationView notification = findView(main.getWindow().getDecorView(), InsideLiveNotificationView.class);
        // Followers of the stub's first inside-live user; the follow and unfollow results are read
        // here.
        JsonArray followers = data("home").getAsJsonArray("insideLiveUsers").get(0).getAsJsonObject().getAsJsonArray("followers");

        // a push that anna is live reaches the inside-live service; the banner shows once it knows the follow status
        String url = "http://live.example/?id=s1";
        // The broadcast is limited to the app's own package and carries the inside-live id,
        // message and stream URL.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("insideLiveBroadcastReceiver").setPackage(main.getPackageName())
                .putExtra("insideLiveId", "il-anna").putExtra("insideLiveMessage", "anna is live").putExtra("broadcastInsideLiveUrl", url));
        AppDriver.settle(500);
        // The last argument is false here and true below, matching the follow button tapped now
        // and the unfollow button tapped later.
        main.showNotificationView("anna is live", "il-anna", url, false);
        tap(notification, main.getString(R.string.follow));
        AppDriver.settle(1500);
        assertTrue(followers.contains(new JsonPrimitive("u-demo")));
        Dialog alert = ShadowDialog.getLatestDialog();
        // A successful follow adds u-demo to the followers and shows the success message.
        assertEquals(main.getString(R.string.success_follow), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

        main.showNotificationView("anna is live", "il-anna", url, true);
        tap(notification, main.getString(R.string.unfollow));
        AppDriver.settle(1500);
        // Unfollowing leaves the followers list empty.
        assertEquals(0, followers.size());
    }

    /**
     * Depth-first search in child order: returns the root itself if it matches, else the first
     * match in its subtree, or null when there is none.
     */
    private static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = findView(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
