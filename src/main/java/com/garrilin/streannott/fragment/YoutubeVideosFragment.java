/*
 * Shows a reseller's YouTube content in a header grid, either as a grid of categories or as a grid
 * of videos and playlists fetched from the YouTube Data API through Retrofit. The reseller profile
 * comes from SharedPreferencesHelper, and YouTubeHelper groups its entries by category id; a
 * category click hands that category's entries to populateYoutubeVideos(List). That method sends
 * one comma-joined request for the single videos and one request per playlist, and two flags plus
 * a response counter let whichever callback finishes last render the grid once. Every request
 * captures the current result list and drops its response if that list has since been replaced.
 * Playlist contents are paged fifty at a time, and a click plays a video in the YouTube standalone
 * player or a web view.
 */
package com.garrilin.streannott.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.adapter.normal.CategoriesAdapter;
import com.garrilin.streannott.adapter.normal.YoutubeAdapter;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.content.Category;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.reseller.YoutubeVideos;
import com.garrilin.streannott.model.youtube.YoutubeReponse;
import com.garrilin.streannott.util.FeatureContentHelper;
import com.garrilin.streannott.util.HeaderGridView;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.youtube.YouTubeHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class YoutubeVideosFragment extends BackHandledFragment  {
    /**
     * Grid that holds either the CategoriesAdapter or the YoutubeAdapter; the featured-content
     * header is added to it at most once.
     */
    private HeaderGridView fragment_youtube_grid_gridview;
    /**
     * Column count, recomputed on each render from the reseller's category view setting ("grid" or
     * list) and the activity.
     */
    private int columns;
    private ResellerDTO resellerDTO;
    /**
     * Static, like selectedCategoryId and playlistId: newInstance writes them for the class, not
     * for the created fragment, so the latest newInstance call decides what every instance shows
     * when its view is created.
     */
    private static boolean showCategories;
    private static String selectedCategoryId;
    /**
     * True once the playlist side of the current load is done (all playlist responses counted, or
     * no playlists to fetch); getPlaylists and getPlaylistVideos reset it to false.
     */
    private boolean playlistYoutubeVideosReceived;
    /**
     * True once the single-video request has answered or failed, or when no single videos were
     * requested; getSingleYoutubeVideo resets it to false.
     */
    private boolean singleYoutubeVideosReceived;
    /**
     * Number of playlist responses (successes and failures) counted since
     * populateYoutubeVideos(List) reset it to 0; compared with youtubePlaylists.size().
     */
    private int playlistResponsesReceived;
    /**
     * Items shown in the video grid and used as the player queue. Its object identity also marks
     * the load in flight: callbacks compare the list they captured with this field and drop their
     * result once a new list has been assigned.
     */
    private ArrayList<YoutubeReponse.Items> youtubeVideosFromWeb;
    /**
     * Playlist entries of the current load; it must hold exactly the playlists whose fetches are
     * being counted, because playlistFetched compares the counter with its size.
     */
    private ArrayList<YoutubeVideos> youtubePlaylists;
    private static String playlistId;
    private String currentPlaylistId;
    private List<Category> youtubeVideosCategories;
    /**
     * Reseller videos grouped by category id, built by YouTubeHelper and looked up by
     * showVideosByCategory.
     */
    private Map<String,List<YoutubeVideos>> finalVideosHasMap;
    private static final int SCREEN_POSITION_CATEGORIES = 1;
    private static final int SCREEN_POSITION_VIDEOS = 2;
    /**
     * Which grid is on screen; onBackPressed uses it to decide whether going back returns to the
     * category grid.
     */
    private int screenPosition = SCREEN_POSITION_CATEGORIES;
    /**
     * Page token for the playlist being paged; an empty string requests the first page and, after
     * a response, means there is no further page.
     */
    private String nextPageToken = "";
    private String categoryId;

    /**
     * @param showCategories if is set to true will create a fragment
     *                       with youtube categories to be displayed
     *
     * @param selectedCategoryId display youtube videos for this specific id
     *
     * @param playlistId display youtube videos from this playlist id
     *
     * @return youtube fragment
     */
    public static YoutubeVideosFragment newInstance(boolean showCategories, String selectedCategoryId, String playlistId) {
        YoutubeVideosFragment fragment = new YoutubeVideosFragment();
        YoutubeVideosFragment.showCategories = showCategories;
        YoutubeVideosFragment.selectedCategoryId = selectedCategoryId;
        YoutubeVideosFragment.playlistId = playlistId;
        return fragment;
    }

    /**
     * Set from the "from_tab" argument; only when true can the featured-content header be added to
     * the grid.
     */
    private boolean fromTabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("YoutubeVideosFragment onCreate ");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_youtube, container, false);
        init(view);

        // Reset before the arguments are read so a fragment without arguments behaves as not
        // opened from tabs.
        fromTabs = false;
        Bundle arguments = getArguments();
        if(arguments != null) {
            fromTabs = arguments.getBoolean("from_tab", false);
        }
        Logger.log("YoutubeVideosFragment onCreateView selectedCategoryId="+selectedCategoryId + ", playlistId="+playlistId + ", resellerDTO: "+resellerDTO);
        // The static selectedCategoryId takes priority, then the static playlistId; only when both
        // are null is the reseller's whole video list used.
        if(selectedCategoryId != null){
            showVideosByCategory(selectedCategoryId);
        } else if(playlistId != null){
            getPlaylistVideos(playlistId, null);
        } else if(resellerDTO != null) {

            Logger.log("YoutubeVideosFragment "+resellerDTO.getYoutubeVideos());
            if(resellerDTO.getYoutubeVideos() != null && resellerDTO.getYoutubeVideos().size() > 0) {

                Logger.log("YoutubeVideosFragment "+resellerDTO.getYoutubeVideos().size());
                Logger.log("YoutubeVideosFragment showCategories "+showCategories);
                if (showCategories) {
                    // Grouping runs only in category mode. When no reseller category matches a
                    // group, categoriesOf returns an empty list and the ungrouped videos are shown
                    // directly instead of an empty category grid.
                    finalVideosHasMap = YouTubeHelper.splitVodsInCategories(resellerDTO, resellerDTO.getYoutubeVideos());
                    youtubeVideosCategories = categoriesOf(finalVideosHasMap);
                    if (youtubeVideosCategories == null || youtubeVideosCategories.size() <= 0) {
                        populateYoutubeVideos(resellerDTO.getYoutubeVideos());

                    } else {
                        populateYoutubeCategories(youtubeVideosCategories);
                    }

                } else {
                    if (selectedCategoryId != null) {
                        youtubeVideosFromWeb = new ArrayList<>();
                        youtubePlaylists = new ArrayList<>();
                        showVideosByCategory(selectedCategoryId);
                    }
                }
            } else {
                // With no reseller videos, pressing OK routes through onBackPressed.
                Helper.showAlert(getActivity(), getString(R.string.youtube_list_empty_title), getString(R.string.youtube_list_empty_text), getString(R.string.ok))
                        .getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    private void populateYoutubeCategories(List<Category> categories) {

        Logger.log("populateYoutubeCategories 1 ");

        // Compares the setting with equals called on it, so the reseller's category view must be
        // non-null here.
        if(resellerDTO.getYoutubeCategoryView().equals("grid")){
            columns = Helper.calculateColumnsLayoutGrid(getActivity());
        } else {
            columns = Helper.calculateColumnsLayoutList(getActivity());
        }

        fragment_youtube_grid_gridview.setNumColumns(columns);
        Logger.log("populateYoutubeCategories" + categories.size());


        // Marking the category screen lets onBackPressed return false, so the host handles the
        // next back press.
        screenPosition = SCREEN_POSITION_CATEGORIES;
        CategoriesAdapter categoriesAdapter = new CategoriesAdapter(getActivity());
        categoriesAdapter.addAll(categories);

        // Reads the stored reseller again for the featured-content check, shadowing the field.
        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        if ((resellerDTO != null) && (resellerDTO.isEnableFeaturedContentScroll())) {
            if ((resellerDTO.getFeaturedContents() != null) && (fromTabs)) {
                // The adapter is detached before the header is added; the header count check keeps
                // repeated renders from stacking headers.
                fragment_youtube_grid_gridview.setAdapter(null);
                if (fragment_youtube_grid_gridview.getHeaderViewCount() < 1) {
                    fragment_youtube_grid_gridview.addHeaderView(FeatureContentHelper.createFeatureContent(getActivity(), resellerDTO, SCREEN_POSITION_VIDEOS));
                }
            }
        }


        fragment_youtube_grid_gridview.setAdapter(categoriesAdapter);

        fragment_youtube_grid_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Fresh lists make any request still in flight for the previous category drop its
                // response, since those callbacks compare against the old list.
                youtubeVideosFromWeb = new ArrayList<>();
                youtubePlaylists = new ArrayList<>();
                Category category = (Category) adapterView.getItemAtPosition(i);
                Logger.log("fragment_youtube_grid_gridview item click: " + category);
                showVideosByCategory(category.getId());

            }
        });
    }

    private void showVideosByCategory(String categoryId) {
        Logger.log("showVideosByCategory "+categoryId+", finalVideosHasMap: "+finalVideosHasMap);
        // When the map exists the flags are reset and the matching group is rendered; an id with
        // no group in the map leaves the screen unchanged.
        this.categoryId = categoryId;
        if(finalVideosHasMap != null){
            singleYoutubeVideosReceived = false;
            playlistYoutubeVideosReceived = false;
            for (Map.Entry<String, List<YoutubeVideos>> entry : finalVideosHasMap.entrySet()) {
                if(entry.getKey().equals(categoryId)){
                    List<YoutubeVideos> videos = entry.getValue();
                    Logger.log("showVideosByCategory videos.size "+videos.size());
                    populateYoutubeVideos(videos);
                    break;
                }
            }
        } else {
            // First request for a category before the map exists: build the map and the category
            // list from the reseller, then re-enter once, which now takes the map branch.
            finalVideosHasMap = YouTubeHelper.splitVodsInCategories(resellerDTO, resellerDTO.getYoutubeVideos());
            youtubeVideosCategories = categoriesOf(finalVideosHasMap);
            Logger.log("YoutubeVideosFragment finalVideosHasMap.size "+finalVideosHasMap.size());
            Logger.log("YoutubeVideosFragment youtubeVideosCategories.size "+youtubeVideosCategories.size());
            if (finalVideosHasMap.containsKey(categoryId)) {
                // the map now holds the asked category
                showVideosByCategory(categoryId);
            } else if (youtubeVideosCategories.size() > 0) {
                populateYoutubeCategories(youtubeVideosCategories);
            } else {
                populateYoutubeVideos(resellerDTO.getYoutubeVideos());
            }

        }
    }

    /**
     * The reseller's categories that hold videos, in the map's order.
     */
    private List<Category> categoriesOf(Map<String, List<YoutubeVideos>> videosInCategories) {
        // For each map key, every reseller category with that id is added, so a category listed
        // twice in the reseller appears twice; keys with no matching reseller category are
        // skipped.
        List<Category> categories = new ArrayList<>();
        for (String id : videosInCategories.keySet()) {
            for (CategoryDTO category : resellerDTO.getCategories()) {
                if (category.getId().equals(id)) {
                    categories.add(new Category(category));
                }
            }
        }
        return categories;
    }

    /**
     * @param id content id of the video
     * @return true if a stored youtube video entry exists for this content id
     */
    private boolean hasAccessToVideo(String id){
        // Access is decided only by whether SharedPreferencesHelper holds a stored video entry for
        // the content id.
        return SharedPreferencesHelper.getYoutubeVideoById(id) != null;
    }

    /**
     * checks access to the youtube videos by youtubeId (not plain content id);
     * @param id youtube video id
     * @return true if a stored youtube video entry exists for this youtube id
     */
    private boolean hasAccessToYoutubeVideo(String id){
        return SharedPreferencesHelper.getYoutubeVideoByYoutubeId(id) != null;
    }

    private void populateYoutubeVideos(List<YoutubeVideos> youtubeIds) {
        // Three cases: no entries shows an empty-list alert; one entry is checked for access and
        // fetched directly; several entries are fetched in parallel without an access check.
        if(youtubeIds.size() == 0) {
            Helper.showAlert(getActivity(), getString(R.string.youtube_list_empty_title), getString(R.string.youtube_list_empty_text), getString(R.string.ok));
        } else if (youtubeIds.size() == 1){
            if(hasAccessToVideo(youtubeIds.get(0).getId())) {
                Logger.log("populateYoutubeVideos: "+youtubeIds.get(0).getType());
                // A single playlist is loaded as its first page of videos, and that response
                // renders the grid by itself.
                if ("playlist".equals(youtubeIds.get(0).getType())) {
                    getPlaylistVideos(youtubeIds.get(0).getYoutubeId(), null);
                } else {
                    // With no playlist requests, the playlist side is marked done first so the
                    // single-video callback renders the grid.
                    playlistYoutubeVideosReceived = true;
                    getSingleYoutubeVideo(youtubeIds.get(0).getYoutubeId());
                }
            } else {
                // Without a stored entry for this content id, nothing is fetched and the no-access
                // path runs.
                prepareVoucherCode();
            }
        } else {
            String singleYoutubeVideos = "";
            if(youtubePlaylists == null){
                youtubePlaylists = new ArrayList<>();
            }
            // Entries with a null type or a type other than "playlist" or "singleVideo" are
            // skipped. For ids a and b the loop builds "a,b,", and the trailing comma is cut below
            // so one request asks for "a,b".
            for (YoutubeVideos yv : youtubeIds) {
                if(yv.getType() != null){
                    if (yv.getType().equals("playlist")){
                        youtubePlaylists.add(yv);
                    } else if (yv.getType().equals("singleVideo")){
                        singleYoutubeVideos = singleYoutubeVideos + yv.getYoutubeId() + ",";
                    }
                }
            }
            // The flags are set here, in the same main-thread pass as the enqueue calls, before
            // any Retrofit callback can run on the main thread, so a side with nothing to fetch is
            // already marked done when the other side answers.
            if (singleYoutubeVideos.length() > 0){
                getSingleYoutubeVideo(singleYoutubeVideos.substring(0, singleYoutubeVideos.length() - 1));
            } else {
                singleYoutubeVideosReceived = true;
            }
            if (youtubePlaylists != null && youtubePlaylists.size()>0) {
                // Counter reset before the playlist requests; each request adds one when it
                // answers or fails.
                playlistResponsesReceived = 0;
                for (int i = 0; i < youtubePlaylists.size(); i++) {
                    getPlaylists(youtubePlaylists.get(i).getYoutubeId(), youtubePlaylists.get(i));
                }
            } else {
                playlistYoutubeVideosReceived = true;
            }

            // Set right after the requests are sent, before the grid is rendered; onBackPressed
            // can then already return to the categories.
            screenPosition = SCREEN_POSITION_VIDEOS;

        }
    }

    private void prepareVoucherCode(){
        // Falls back to the stored reseller, then returns silently if there is none or no shop
        // settings are stored.
        if (resellerDTO == null){
            resellerDTO = SharedPreferencesHelper.getFullReseller();
        }
        if (resellerDTO == null){
            return;
        }
        if (!SharedPreferencesHelper.haveShopSettings()){
            return;
        }
        // The no-access alert is built with the application context; the reseller flag controls
        // whether the voucher message is shown.
        Helper.showAlertNoAccess(AppController.getInstance(), getString(R.string.no_access_title), resellerDTO.isShowMessageForVaucher());

    }

    private void init(View view) {
        fragment_youtube_grid_gridview = (HeaderGridView) view.findViewById(R.id.fragment_youtube_grid_gridview);
        // Starts with an empty list so callbacks have a list to compare against and append to.
        youtubeVideosFromWeb = new ArrayList<>();
        resellerDTO = SharedPreferencesHelper.getFullReseller();
    }

    /**
     * The playlist fetches run in parallel. The grid is rendered only when every playlist fetch
     * has finished and the single-video fetch has also finished. Whichever of the two
     * callbacks completes second calls populateYoutubeVideos().
     */
    private void getPlaylists(String youtubeId, final YoutubeVideos video) {
        // Each playlist request marks the playlist side not done; playlistFetched sets it back
        // once every request is counted.
        playlistYoutubeVideosReceived =false;
        // The list in use when the request starts; a different list on return means the user
        // picked another category, so the result is dropped.
        final ArrayList<YoutubeReponse.Items> target = youtubeVideosFromWeb;
        Logger.log("getPlaylist "+youtubeId);
        // Fetches the playlist records (snippet only, up to 50, trimmed by the fields filter to
        // title, thumbnail urls and id), not the videos inside them.
        AppController.getInstance().getApiYoutubeInterface()
                .getPlaylists("snippet", "50", youtubeId, "items/snippet/title, items/snippet/thumbnails/default/url, items/snippet/thumbnails/medium/url, items/id", "YOUR_YOUTUBE_API_KEY")
                .enqueue(new retrofit2.Callback<YoutubeReponse>() {
                    @Override
                    public void onResponse(Call<YoutubeReponse> call, Response<YoutubeReponse> response) {
                        if (target != youtubeVideosFromWeb) {
                            return;
                        }
                        // A failed or empty response still counts as an answer with no items, so
                        // one bad playlist does not block rendering.
                        ArrayList<YoutubeReponse.Items> items = new ArrayList<>();
                        if (response.isSuccessful() && response.body() != null) {
                            items.addAll(response.body().getItems());
                        }
                        for (int i = 0; i < items.size(); i++) {
                            // Items are tagged "playlist" so a click opens their contents instead
                            // of playing them.
                            items.get(i).setType("playlist");
                            if (video != null) {
                                // The reseller's entry name replaces the YouTube title when it is
                                // not blank, and its image replaces the medium thumbnail when it
                                // contains "http".
                                if(video.getName() != null && !video.getName().trim().isEmpty())
                                    items.get(i).getSnippet().setTitle(video.getName());

                                if(video.getImage()!=null && video.getImage().contains("http"))
                                    items.get(i).getSnippet().getThumbnails().getMedium().setUrl(video.getImage());

                            }
                        }
                        youtubeVideosFromWeb.addAll(items);
                        // Completion is keyed on a count of responses received.
                        playlistFetched();

                    }

                    @Override
                    public void onFailure(Call<YoutubeReponse> call, Throwable t) {
                        // Failures are counted only for the current load, like responses, so a
                        // stale failure cannot complete the new load's count.
                        if (target == youtubeVideosFromWeb) {
                            Logger.log("getPlaylist failed " + t);
                            playlistFetched();
                        }
                    }
                });
    }

    /**
     * Counts one finished playlist fetch and renders the grid once all have finished.
     */
    private void playlistFetched() {
        // For three playlists, the third counted answer marks the playlist side done; the grid
        // renders then only if the single videos are already in, otherwise singleVideosFetched
        // renders it.
        playlistResponsesReceived++;
        if (playlistResponsesReceived == youtubePlaylists.size()) {
            playlistYoutubeVideosReceived = true;
            if (singleYoutubeVideosReceived) {
                populateYoutubeVideos();
            }
        }
    }

    /**
     * A null callback means a new playlist's first page that replaces the grid; a non-null
     * callback means a later page of currentPlaylistId that is appended through the callback.
     */
    private void getPlaylistVideos(String youtubeId, final Callback callback) {
        playlistYoutubeVideosReceived = false;
        final ArrayList<YoutubeReponse.Items> target = youtubeVideosFromWeb;
        Logger.log("getPlaylistVideos " + youtubeId);
        if (callback == null) {
            // a playlist's first page: later pages (tryFetch) follow this playlist
            currentPlaylistId = youtubeId;
            // The first page is requested with an empty token.
            nextPageToken = "";
        }
        // Requests up to 50 playlist items per page, passing the stored token to select the page.
        AppController.getInstance().getApiYoutubeInterface()
                .getPlaylistVideos("snippet", "50", youtubeId, "YOUR_YOUTUBE_API_KEY", nextPageToken)
                .enqueue(new retrofit2.Callback<YoutubeReponse>() {
                    @Override
                    public void onResponse(@NonNull Call<YoutubeReponse> call, @NonNull Response<YoutubeReponse> response) {
                        if (target != youtubeVideosFromWeb) {
                            return;
                        }
                        // The list is cleared even for an unsuccessful response, so afterwards it
                        // holds only the newest page, and only that page forms the player queue.
                        youtubeVideosFromWeb.clear();
                        if (response.isSuccessful() && response.body() != null) {
                            ArrayList<YoutubeReponse.Items> items = new ArrayList<>(response.body().getItems());
                            youtubeVideosFromWeb.addAll(items);
                            String old = nextPageToken;
                            // A missing token is stored as "" so tryFetch stops asking for pages.
                            nextPageToken = response.body().getNextPageToken();
                            if (nextPageToken == null)
                                nextPageToken = "";

                            if (callback == null) {
                                populateYoutubeVideos();
                            } else if (!old.equals(nextPageToken)) {
                                callback.onDataReceived(items);
                            }
                        }
                    }

                    // Failures are ignored: nothing renders and the token keeps its value, so a
                    // later tryFetch asks for the same page again.
                    @Override
                    public void onFailure(Call<YoutubeReponse> call, Throwable t) {
                    }
                });
    }

    private void populateYoutubeVideos() {
        // Callbacks can arrive after the fragment has left its activity; rendering is skipped
        // then.
        if (getActivity() != null) {
            if (resellerDTO.getYoutubeCategoryView().equals("grid")) {
                columns = Helper.calculateColumnsLayoutGrid(getActivity());
            } else {
                columns = Helper.calculateColumnsLayoutList(getActivity());
            }

            ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
            if ((resellerDTO != null) && (resellerDTO.isEnableFeaturedContentScroll())) {
                if ((resellerDTO.getFeaturedContents() != null) && (fromTabs)) {
                    fragment_youtube_grid_gridview.setAdapter(null);
                    if (fragment_youtube_grid_gridview.getHeaderViewCount() < 1) {
                        fragment_youtube_grid_gridview.addHeaderView(FeatureContentHelper.createFeatureContent(getActivity(), resellerDTO, SCREEN_POSITION_VIDEOS));
                    }
                }
            }

            fragment_youtube_grid_gridview.setNumColumns(columns);
            // The adapter calls tryFetch to request more items; those pages go through
            // getPlaylistVideos with a callback and are appended instead of replacing the grid.
            YoutubeAdapter youtubeAdapter = new YoutubeAdapter(getActivity(), new YoutubeAdapter.FetchCallback() {
                @Override
                public void tryFetch() {
                    // More pages are requested only while a token is held. Paging uses the
                    // playlist whose first page was fetched last.
                    if (!TextUtils.isEmpty(nextPageToken)) {
                        getPlaylistVideos(currentPlaylistId, new Callback() {
                            @Override
                            public void onDataReceived(List<YoutubeReponse.Items> items) {
                                // The appended page is used only if the grid still shows a video
                                // adapter, not the category grid.
                                if (fragment_youtube_grid_gridview.getAdapter() instanceof YoutubeAdapter) {
                                    ((YoutubeAdapter) fragment_youtube_grid_gridview.getAdapter()).addAll(items);
                                    ((YoutubeAdapter) fragment_youtube_grid_gridview.getAdapter()).notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            });
            // Fills the new adapter from the merged or paged list built by the fetch callbacks.
            youtubeAdapter.addAll(youtubeVideosFromWeb);
            fragment_youtube_grid_gridview.setAdapter(youtubeAdapter);
            fragment_youtube_grid_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    YoutubeReponse.Items items = (YoutubeReponse.Items) adapterView.getItemAtPosition(i);
                    Logger.log("populateYoutubeVideos onItemClick " + items);
                    // Items tagged "playlist" open that playlist's first page; every other item is
                    // played.
                    if (items.getType() == "playlist") {
                        getPlaylistVideos(items.getId(), null);
                    } else {
                        playYoutubeVideo(items);
                    }
                }
            });
            screenPosition = SCREEN_POSITION_VIDEOS;
        }
    }

    private void getSingleYoutubeVideo(String id) {
        // Marks the single-video side not done until this request answers or fails.
        singleYoutubeVideosReceived = false;
        final ArrayList<YoutubeReponse.Items> target = youtubeVideosFromWeb;
        Logger.log("getSingleYoutubeVideo " + id);

        // One request for all ids: the argument may be a comma-joined list such as "a,b", and the
        // fields filter limits each item to title, thumbnail urls and id.
        AppController.getInstance().getApiYoutubeInterface()
                .getSingleVideo("snippet", id, "items/snippet/title, items/snippet/thumbnails/default/url, items/snippet/thumbnails/medium/url, items/id", "YOUR_YOUTUBE_API_KEY")
                .enqueue(new retrofit2.Callback<YoutubeReponse>() {
                    @Override
                    public void onResponse(Call<YoutubeReponse> call, Response<YoutubeReponse> response) {
                        if (target != youtubeVideosFromWeb) {
                            return;
                        }
                        ArrayList<YoutubeReponse.Items> items = new ArrayList<>();
                        if (response.isSuccessful() && response.body() != null) {
                            items.addAll(response.body().getItems());
                        }
                        for (int i = 0; i < items.size(); i++) {
                            // Tagged "video" so clicks play these items rather than open them as
                            // playlists.
                            items.get(i).setType("video");
                        }

                        youtubeVideosFromWeb.addAll(items);
                        Logger.log("getSingleYoutubeVideo youtubeVideosFromWeb " + youtubeVideosFromWeb);
                        Logger.log("getSingleYoutubeVideo playlistYoutubeVideosReceived " + playlistYoutubeVideosReceived);
                        singleVideosFetched();
                    }

                    @Override
                    public void onFailure(Call<YoutubeReponse> call, Throwable t) {
                        // A stale failure is dropped; a current one still marks the side done so
                        // the grid can render with the playlists alone.
                        if (target != youtubeVideosFromWeb) {
                            return;
                        }
                        Logger.log("getSingleYoutubeVideo failed " + t);
                        singleVideosFetched();
                    }
                });
    }

    /**
     * Marks the single-video fetch finished and renders the grid if the playlists are in too.
     */
    private void singleVideosFetched() {
        // If the playlist side is still open, playlistFetched renders the grid when its last
        // response arrives.
        singleYoutubeVideosReceived = true;
        if (playlistYoutubeVideosReceived) {
            populateYoutubeVideos();
        }
    }

    public void playYoutubeVideo(YoutubeReponse.Items items) {
        // Items from a video request carry the video id as their own id; playlist items carry it
        // in the snippet's resource id, which takes precedence when present.
        String url = items.getId();
        String headerText = "";
        if (items.getSnippet().getResourceId() != null) {
            url = items.getSnippet().getResourceId().getVideoId();
        }
        if (items.getSnippet() != null) {
            headerText = items.getSnippet().getTitle();
        }

        // Logs a "PlayYoutube" analytics event with the video id, the title and the content type
        // "Youtube" before playback starts.
        FirebaseAnalyticsBundleBuilder bundle = new FirebaseAnalyticsBundleBuilder()
                .appendAction("Request");
        bundle.appendContentID(url)
                .appendContentName(headerText)
                .appendContentType("Youtube");

        bundle.buildAndSend("PlayYoutube");

        // The standalone player is used only when the YouTube API service reports success;
        // otherwise the video opens in the app's web view.
        if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity()).equals(YouTubeInitializationResult.SUCCESS)) {
            int startAtPosition = 0;
            List<String> videoIds = new LinkedList<>();

            if (youtubeVideosFromWeb != null && youtubeVideosFromWeb.size() > 0) {
                // Builds the play queue from the grid's current list: resource ids for playlist
                // items, plain ids for other items, and nothing for entries tagged "playlist".
                for (YoutubeReponse.Items item : youtubeVideosFromWeb) {
                    if (item != null && item.getSnippet() != null && item.getSnippet().getResourceId() != null) {
                        videoIds.add(item.getSnippet().getResourceId().getVideoId());
                    } else if (item != null && !"playlist".equals(item.getType())) {
                        videoIds.add(item.getId());
                    }
                }
            }

            // A clicked id missing from the queue is put first, so the search below always finds
            // it.
            if (!videoIds.contains(url))
                videoIds.add(0, url);

            // Start index is the position of the clicked id: for a queue a, b, c and a click on b
            // the loop stops after one step, giving 1.
            for (String id : videoIds) {
                if (id.equals(url))
                    break;

                startAtPosition++;
            }
            // start from the first video when the selected one is not in the list
            if (startAtPosition == videoIds.size())
                startAtPosition = 0;

            // Queue starting at the clicked video, at 0 ms, with autoplay on and lightbox mode
            // off.
            Intent intent = YouTubeStandalonePlayer.createVideosIntent(
                    getActivity(), "YOUR_YOUTUBE_PLAYER_API_KEY", videoIds, startAtPosition, 0, true, false);
            // The player is kept out of the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        } else {
            Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
            // The id is appended to the watch URL; the web view reads it from the "intentWebURL"
            // extra.
            webIntent.putExtra("intentWebURL", "https://www.youtube.com/watch?v=" + url);
            startActivity(webIntent);
        }
    }

    @Override
    public boolean onBackPressed() {
        Logger.log("onBP youFrag "+screenPosition);
        // Returns true (back consumed) only in category mode on the video screen with categories
        // available, after re-showing the category grid; every other case returns false for the
        // host to handle.
        if(showCategories){
            if(screenPosition == SCREEN_POSITION_VIDEOS){
                if (youtubeVideosCategories != null && youtubeVideosCategories.size() > 0) {
                    populateYoutubeCategories(youtubeVideosCategories);
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }else{
            return false;
        }

        return true;
    }

    @Override
    public String getTagText() {
        return null;
    }

    /**
     * Receives the items of a later playlist page; getPlaylistVideos calls it only when the page
     * token has changed.
     */
    private interface Callback {
        void onDataReceived(List<YoutubeReponse.Items> data);
    }
}
