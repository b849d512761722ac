/*
 * Runs a content search against the backend, shows the results in a grid, and opens a player or
 * detail screen when a result is tapped. A query comes either from the "searchQuery" extra at
 * creation or from the menu SearchView. Both paths go through searchContent, which stores the
 * query in paramsSearch and sends the request asynchronously. The response handlers dismiss the
 * blocking progress dialog made in onCreate. On a 401, a token refresh is requested, and the
 * registered TokenRefreshBroadcastReceiver reruns the stored query when the broadcast tagged
 * "searchContent" arrives. A tapped result is looked up by id in SharedPreferencesHelper, and an
 * access alert is shown when the lookup finds nothing.
 */
package com.garrilin.streannott.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SearchView;

import androidx.annotation.NonNull;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.SearchContentAdapter;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.SearchedContent;
import com.garrilin.streannott.model.content.ShowDTO;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {
    /**
     * Results grid. Each successful non-empty search replaces its adapter, and an empty result or
     * a 404 clears it.
     */
    private GridView searh_gridview;
    private SearchView searchView;

    /**
     * Last submitted query. The token receiver reads it to retry, and onCreateOptionsMenu reads it
     * to prefill the search field.
     */
    private String paramsSearch;
    /**
     * Created only in onCreate when an initial query exists, so searches started from the menu run
     * with no dialog; every dismiss checks for null first.
     */
    private ProgressDialog pd;
    private TokenRefreshBroadcastReceiver tokenRefreshBroadcastReceiver;
    /**
     * Loaded in onResume and read by showError to get the reseller web URL.
     */
    private ResellerDTO resellerDTO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView so that inflated views
        // and later getString calls use the selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Must run before searchContent, because the response callback writes to the grid and a
        // 401 retry depends on the receiver already being registered.
        init();

        String searchQuery = getIntent().getStringExtra("searchQuery");
        if (searchQuery != null && !searchQuery.isEmpty()) {
            // The request is enqueued before the dialog exists. Retrofit delivers callbacks on the
            // Android main thread, so pd is assigned before any response handler reads it.
            searchContent(searchQuery);

            pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.searching));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        } else {
            // With a missing or empty extra, no request is sent, no dialog is created and the grid
            // stays empty.
            Helper.showAlert(this, "", getString(R.string.nothing_found), getString(R.string.ok));
        }
    }

    @Override
    protected void onResume() {
        // Reloaded on every resume so that showError uses the latest stored reseller.
        resellerDTO = SharedPreferencesHelper.getFullReseller();
        super.onResume();
    }

    private void init() {
        searh_gridview = (GridView) findViewById(R.id.search_gridview);
        // The column count is computed once, when the activity is created.
        searh_gridview.setNumColumns(Helper.calculateColumnsLayoutGrid(this));

        tokenRefreshBroadcastReceiver = new TokenRefreshBroadcastReceiver();
        // Listens for the action broadcast after a token refresh. onDestroy unregisters it.
        registerReceiver(tokenRefreshBroadcastReceiver, new IntentFilter("tokenBroadcastReceiverIntent"));
    }

    private void searchContent(String q) {
        // Stored before the call so that a 401 retry or a later menu inflation reuses this exact
        // query.
        paramsSearch = q;
        Logger.log("searchContent ");
        // Both stored tokens are read at call time, so a retry after a refresh sends the new
        // values.
        Call<List<SearchedContent>> call = AppController.getInstance().getApiInterface().searchContent(
                SharedPreferencesHelper.getFullAccessToken(),
                SharedPreferencesHelper.getXAuthToken(),
                q);
        call.enqueue(new Callback<List<SearchedContent>>() {
            @Override
            public void onResponse(@NonNull Call<List<SearchedContent>> call, @NonNull Response<List<SearchedContent>> response) {

                List<SearchedContent> data = response.body();
                // A successful status with a null body falls into the else branch. For example, a
                // 204 with no body shows the server-error alert, because its code is neither 401
                // nor 404.
                if (response.isSuccessful() && data != null) {

                    Logger.log("searchContent success " + response);

                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }

                    // An empty list is treated like a 404: the grid is cleared and the
                    // nothing-found alert is shown.
                    if (data.size() > 0) {
                        populateGridView(data);
                    } else {
                        searh_gridview.setAdapter(null);
                        Helper.showAlert(SearchActivity.this, "", getString(R.string.nothing_found), getString(R.string.ok));
                    }

                } else {

                    try {
                        // A 401 leaves the dialog showing and requests a token
                        // refresh tagged "searchContent". TokenRefreshBroadcastReceiver then
                        // reruns the search with paramsSearch.
                        if (response.code() == 401) {

                            RetrofitTasks.refreshTokenIfExist(SearchActivity.this, "searchContent");
                        } else {
                            // A 404 means no results, not a server failure.
                            if (response.code() == 404) {
                                searh_gridview.setAdapter(null);
                                Helper.showAlert(SearchActivity.this, "", getString(R.string.nothing_found), getString(R.string.ok));
                                if (pd != null) pd.dismiss();
                            } else {
                                // Any other error status, such as 500, shows the generic
                                // server-error alert.
                                Helper.showAlert(SearchActivity.this,
                                        getString(R.string.server_error),
                                        getString(R.string.server_error_try_again),
                                        getString(R.string.ok));
                                if (pd != null) pd.dismiss();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception thrown while handling the error status is reported as a
                        // server error and logged, and the dialog is dismissed.
                        Helper.showAlert(SearchActivity.this,
                                getString(R.string.server_error),
                                getString(R.string.server_error_try_again),
                                getString(R.string.ok));
                        if (pd != null) {
                            pd.dismiss();
                        }
                        Logger.logError(" searchContent exception ", e);
                    }
                }

            }

            @Override
            public void onFailure(@NonNull Call<List<SearchedContent>> call, @NonNull Throwable t) {
                // don't leave the non-cancelable progress dialog spinning
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Helper.showAlert(SearchActivity.this,
                        getString(R.string.server_error),
                        getString(R.string.server_error_try_again),
                        getString(R.string.ok));
            }
        });
    }

    private void populateGridView(List<SearchedContent> data) {
        Logger.log("populateGridView " + data);

        // A new adapter is built for each search, so the previous results are replaced rather than
        // merged.
        SearchContentAdapter adapter = new SearchContentAdapter(this);
        adapter.addAll(data);
        searh_gridview.setAdapter(adapter);
        // The click listener is set again on every population and replaces the previous one.
        searh_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                SearchedContent selectedContent = (SearchedContent) adapterView.getItemAtPosition(pos);
                Logger.log("SearchedContent  " + selectedContent.toString());

                // The type string chooses the target screen. Any type not listed here is ignored
                // silently.
                switch (selectedContent.getType()) {
                    case "channel":

                        // Search ids are resolved against locally stored catalog data. A null
                        // result means the item is not in the stored data, and showError reports
                        // it as no access.
                        ChannelDTO selectedChannel = SharedPreferencesHelper.getChannelById(selectedContent.getId());
                        if (selectedChannel != null) {
                            Intent intent = new Intent(SearchActivity.this, LivePlayerWithAdsActivity.class);
                            intent.putExtra("from", "fromChannels");
                            intent.putExtra("intentChannel", new Channel(selectedChannel));
                            startActivity(intent);
                        } else {
                            showError();
                        }
                        break;
                    case "radio":
                        // Radio only checks that the item exists. RadioActivity is opened without
                        // any item extra.
                        if (SharedPreferencesHelper.getRadioById(selectedContent.getId()) != null) {
                            Intent intent = new Intent(SearchActivity.this, RadioActivity.class);
                            startActivity(intent);
                        } else {
                            showError();
                        }
                        break;
                    case "vod":

                        VideoOnDemandDTO vod = SharedPreferencesHelper.getVodById(selectedContent.getId());
                        if (vod != null) {
                            Intent intent = new Intent(SearchActivity.this, VodDetailsActivity.class);
                            // The VideoOnDemand takes the first category when the list is
                            // non-empty, and a null category otherwise.
                            if (vod.getCategories() != null && vod.getCategories().size() > 0) {
                                // use the first category
                                intent.putExtra("intentVod", new VideoOnDemand(vod, vod.getCategories().get(0)));
                            } else {
                                intent.putExtra("intentVod", new VideoOnDemand(vod, null));
                            }
                            startActivity(intent);
                        } else {
                            showError();
                        }
                        break;
                    case "news":

                        VideoOnDemandDTO selectedNews = SharedPreferencesHelper.getNewsById(selectedContent.getId());
                        if (selectedNews != null) {
                            // News and shows open the same pager screen and are told apart by the
                            // "from" extra: "tvnews" here, "tvshows" below.
                            Intent intent = new Intent(SearchActivity.this, VodActivityPager.class);
                            intent.putExtra("intentVod", selectedNews);
                            intent.putExtra("from", "tvnews");
                            startActivity(intent);
                        } else {
                            showError();
                        }
                        break;
                    case "show":
                        ShowDTO selectedShow = SharedPreferencesHelper.getShowById(selectedContent.getId());
                        if (selectedShow != null) {
                            Intent intent = new Intent(SearchActivity.this, VodActivityPager.class);
                            intent.putExtra("intentVod", selectedShow);
                            intent.putExtra("from", "tvshows");
                            startActivity(intent);
                        } else {
                            showError();
                        }
                        break;
                    case "youtube":
                        // The native player is used only when the YouTube API service check
                        // returns SUCCESS. Otherwise a web view opens the watch URL built from the
                        // same id.
                        if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(SearchActivity.this).equals(YouTubeInitializationResult.SUCCESS)) {
                            // Trailing arguments: start at 0 ms, autoplay on, lightbox mode off.
                            Intent intent2 = YouTubeStandalonePlayer.createVideoIntent(SearchActivity.this, "YOUR_YOUTUBE_API_KEY", selectedContent.getId(), 0, true, false);
                            startActivity(intent2);
                        } else {
                            Intent intent = new Intent(SearchActivity.this, WebViewActivity.class);
                            intent.putExtra("intentWebURL", "https://www.youtube.com/watch?v=" + selectedContent.getId());
                            startActivity(intent);
                        }
                        break;
                }
            }
        });
    }

    private void showError() {
        // With shop settings, the plain no-access text is shown. Without them, the text is
        // formatted with the reseller's web URL, which is loaded in onResume.
        if(SharedPreferencesHelper.haveShopSettings()) {
            Helper.showAlert(SearchActivity.this, getString(R.string.no_access_title), getString(R.string.no_access_text), getString(R.string.ok));
        } else {
            Helper.showAlert(SearchActivity.this, getString(R.string.no_access_title), getString(R.string.no_access_text_without_shop, resellerDTO.getWebURL()), getString(R.string.ok));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // After a search has run, the field opens expanded and shows the query. Passing false sets
        // the text without submitting it again.
        if (paramsSearch != null) {
            searchView.setIconifiedByDefault(false);
            searchView.setQuery(paramsSearch, false);
        } else {
            searchView.setIconifiedByDefault(true);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Null or empty submissions are ignored. Returning true marks the submit as
                // handled by this listener.
                if (query != null && !query.equals("")) {
                    searchView.setQuery(query, false);
                    searchView.setIconifiedByDefault(false);
                    searchContent(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does nothing; a search runs only on submit.
                return true;
            }
        });
        // Uses positional index 1, so reordering the items in menu_main changes which item the
        // helper receives.
        Helper.checkNotificationIcon(this, menu.getItem(1));
        return true;
    }

    public class TokenRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("TokenRefreshBroadcastReceiver onReceive " + intent.getStringExtra("tokenBroadcastInfo"));

            if (intent.getExtras() != null) {
                // Only broadcasts tagged "searchContent" trigger a retry. The 401 path left the
                // dialog showing, so the retried response is what dismisses it.
                if (intent.hasExtra("tokenBroadcastInfo") && intent.getStringExtra("tokenBroadcastInfo").equals("searchContent")) {
                    searchContent(paramsSearch);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered. The exception is
            // swallowed, so destruction continues to super.onDestroy either way.
            unregisterReceiver(tokenRefreshBroadcastReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
