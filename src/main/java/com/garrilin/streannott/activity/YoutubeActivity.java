/*
 * Hosts a list of YouTube videos in a single fragment container and adds a search box and
 * notification icon to the action bar. Extras decide what the list shows: from "fromAppLayout" it
 * takes a playlist id, else a category id, else nothing, together with an orientation. Any other
 * caller gets an unfiltered list. Submitted searches open SearchActivity, and Back closes the
 * whole screen.
 */
package com.garrilin.streannott.activity;

import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.SearchView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.fragment.YoutubeVideosFragment;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class YoutubeActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The locale is changed before super.onCreate, so the layout inflated below uses the
        // selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        // Logs a screen-open analytics event named "YoutubeTV".
        new FirebaseAnalyticsBundleBuilder().appendScreen("YoutubeTV").buildAndSend("OpenScreen");

        String from = getIntent().getStringExtra("from");
        Logger.log("YoutubeActivity: from: " + from);

        // Only callers that pass "fromAppLayout" can pick a playlist, category or orientation. Any
        // other or missing value falls through to the unfiltered list.
        if (from != null && from.equals("fromAppLayout")) {
            String playlistId = getIntent().getStringExtra("playlistId");
            String categoryId = getIntent().getStringExtra("categoryId");

            // The orientation comes from the caller; without an extra it follows the sensor.
            setRequestedOrientation(getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR));

            Logger.log("YoutubeActivity: playlistId: " + playlistId + ", categoryId: " + categoryId);
            // A playlist id takes precedence over a category id. If both are null, no fragment is
            // added and the container stays empty.
            if (playlistId != null) {

                // Filter arguments go in the order category, then playlist; here only the playlist
                // is set.
                YoutubeVideosFragment youtubeVideosFragment = YoutubeVideosFragment.newInstance(true, null, playlistId);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.youtube_fragment_wrapper, youtubeVideosFragment);
                // Each branch adds its transaction to the back stack. onBackPressed below finishes
                // the activity instead of popping that stack.
                transaction.addToBackStack(null);
                transaction.commit();
            } else if (categoryId != null) {

                YoutubeVideosFragment youtubeVideosFragment = YoutubeVideosFragment.newInstance(true, categoryId, null);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.youtube_fragment_wrapper, youtubeVideosFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }

        } else{
            YoutubeVideosFragment youtubeVideosFragment = YoutubeVideosFragment.newInstance(true, null, null);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.youtube_fragment_wrapper, youtubeVideosFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        final ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        // A null reseller is treated as showing the search bar.
        if (reseller != null && reseller.getHideSearchBar()) {
            menu.removeItem(R.id.action_search);
            // With the search item removed, the notification item has moved to index 0.
            Helper.checkNotificationIcon(this, menu.getItem(0));

        }else {

            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Empty or null queries are ignored, but true is still returned, so the
                    // SearchView performs no default action either way.
                    if (query != null && !query.equals("")) {
                        Intent searchIntent = new Intent(YoutubeActivity.this, SearchActivity.class);
                        searchIntent.putExtra("searchQuery", query);
                        YoutubeActivity.this.startActivity(searchIntent);
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning true means typing triggers no suggestions or live search.
                    return true;
                }
            });

            // The search item is still present here, so the notification item is taken from index
            // 1.
            Helper.checkNotificationIcon(this, menu.getItem(1));
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // KEYCODE_STB_POWER toggles the main menu. The event still goes to super, so default key
        // handling is kept.
        if (keyCode == KeyEvent.KEYCODE_STB_POWER){
            showOrHideMainMenu();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }


    @Override
    public void onBackPressed() {
        // Ends the activity directly. Back therefore leaves the screen in one press rather than
        // undoing the fragment transaction first.
        finish();
    }
}
