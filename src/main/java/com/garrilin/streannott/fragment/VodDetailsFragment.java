/*
 * Shows one selected video-on-demand item with its artwork, title, description, ratings, a buy or
 * play button, a share button and a horizontal row of similar items. The newInstance factories put
 * the item and an optional similar list in static fields, so every instance, listener and the
 * background task read whichever item was passed last. onCreateView inflates the layout once and
 * binds views through init. For a priced, unpurchased item it may show no-access dialogs, then
 * fills the screen and the similar row. With no supplied list, PopulateSimilarTask builds one off
 * the main thread and returns it through OnTaskComplete. onResume resets the button's label and
 * action.
 */
package com.garrilin.streannott.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.LoginConnectActivity;
import com.garrilin.streannott.activity.ShopActivity;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.recycler.VodsAdapter;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.elements.AspectRatioVideoView;
import com.garrilin.streannott.interfaces.RecreateFragmentInterface;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.VodUitls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.solovyev.android.views.llm.LinearLayoutManager;

/**
 * Fragment working as page for VODs details and their playback
 */
public class VodDetailsFragment extends Fragment implements View.OnClickListener, RecreateFragmentInterface {

    /**
     * Static, so it is shared by every instance of the fragment and by the static
     * PopulateSimilarTask, and each newInstance call overwrites it.
     */
    private static VideoOnDemand selectedVod;
    /**
     * Null or empty means populateSimilar computes the list in the background. A non-null list is
     * also changed there: the selected item is moved to its end.
     */
    private static List<VideoOnDemand> similarVods;
    /**
     * Only interrupted and cleared in onDestroy when it holds a thread.
     */
    private Thread similarThread;
    private BackHandledFragment selectedFragment;

    private Button vod_buy_btn;
    private ImageView vod_details_player_image;
    private ImageView vod_details_player_play_image;
    private AspectRatioVideoView vod_details_player_video_view;
    private TextView vod_content_rating;
    private ImageView vod_imdb_rating_image;
    private TextView vod_imdb_rating;

    /**
     * Reseller settings from shared preferences. They supply the price currency, the custom share
     * message, the web address and the store links used in labels and shared text.
     */
    private ResellerDTO resellerDTO;
    private TextView vod_details_title;
    private TextView vod_description;
    private RecyclerView vod_details_similar_recycler_view;
    private LinearLayout vod_details_details_wrapper;
    /**
     * Server-provided color strings for the details and related-content backgrounds. May be null,
     * in which case the layout's own backgrounds stay.
     */
    private TabLayoutContent applicationLayout;

    /**
     * Kept across onCreateView calls so the layout is inflated only once for each fragment
     * instance; later calls reuse it.
     */
    private View rootView;
    private ImageView vod_share_button;
    private View main_menu_fragment;

    /**
     * Creates the fragment for the given VOD without a list of similar VODs
     *
     * @param vod instance of currently selected VOD
     * @return instance of VodDetailsFragment
     */
    public static VodDetailsFragment newInstance(VideoOnDemand vod) {
        Logger.log("VodDetailsFragment newInstance");
        VodDetailsFragment vodDetailsFragment = new VodDetailsFragment();
        // The item goes into the static field, not the fragment's arguments, so it applies to
        // every instance until the next factory call.
        selectedVod = vod;
        // Clearing any list left by an earlier factory call makes populateSimilar take the
        // background-lookup path.
        similarVods = null;
        return vodDetailsFragment;
    }

    /**
     * Creates the fragment for the given VOD with a list of similar VODs
     *
     * @param vod         instance of currently selected VOD
     * @param similarVods list of VODs of same category as selected VOD
     * @return instance of VodDetailsFragment
     */
    public static VodDetailsFragment newInstance(VideoOnDemand vod, List<VideoOnDemand> similarVods) {
        Logger.log("VodDetailsFragment newInstance");
        VodDetailsFragment vodDetailsFragment = new VodDetailsFragment();
        selectedVod = vod;
        // The caller's list object itself is stored, so the reordering done in populateSimilar
        // also changes the caller's list.
        VodDetailsFragment.similarVods = similarVods;
        return vodDetailsFragment;
    }

    /**
     * Groups all stored VODs by category and collects the VODs that share a category
     * with the currently selected VOD
     *
     * @return list of similar VODs
     */
    private static List<VideoOnDemand> findSimilar() {
        // Result: every other stored item that shares at least one category with the selected
        // item, each paired with the category it matched through.
        List<VideoOnDemand> uniqueEpgs = new ArrayList<>();
        // Categories of the selected item, found during the same pass over the stored items.
        List<CategoryDTO> selected = new ArrayList<>();
        // Maps each category id to every stored item listed in that category. Items A (categories
        // 1, 2), B (1) and C (2) give {1: [A, B], 2: [A, C]}.
        Map<String, List<VideoOnDemandDTO>> allVODs = new HashMap<>();

        List<VideoOnDemandDTO> vods = SharedPreferencesHelper.getVods();
        // With no stored items both collections stay empty and an empty list is returned.
        if (vods != null && vods.size() > 0) {
            //Go through all VODs

            for (VideoOnDemandDTO tag : vods) {

                //Go through categories of current VOD
                if (tag.getCategories() != null) {
                    // An item with several categories is added under each of them, so it can match
                    // the selected item more than once.
                    for (CategoryDTO c : tag.getCategories()) {
                        if (allVODs.containsKey(c.getId())) {
                            allVODs.get(c.getId()).add(tag);
                        } else {
                            List<VideoOnDemandDTO> newTag = new ArrayList<>();
                            newTag.add(tag);
                            allVODs.put(c.getId(), newTag);
                        }
                    }

                    // If the selected id occurs on more than one stored item, its categories are
                    // added once for each occurrence.
                    if (selectedVod.getId().equals(tag.getId())) {
                        selected.addAll(tag.getCategories());
                    }
                }
            }
        }

        // With A selected in the example above, category 1 yields B and category 2 yields C. An
        // item sharing both categories would be added twice, once with each category.
        for (CategoryDTO selectedCat : selected) {
            if (allVODs.get(selectedCat.getId()) != null) {
                for (VideoOnDemandDTO addedTag : allVODs.get(selectedCat.getId())) {
                    // Skips the selected item itself, which is listed under every one of its own
                    // categories.
                    if (!addedTag.getId().equals(selectedVod.getId())) {
                        // Each match is built with the category it was found under, not with its
                        // own first category.
                        uniqueEpgs.add(new VideoOnDemand(addedTag, selectedCat));
                    }
                }
            }
        }

        // The collected list, which may hold repeats, goes through VodUitls.uniqueList before it
        // is returned.
        return VodUitls.uniqueList(uniqueEpgs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("VodDetailsFragment onCreateView: " + selectedVod);

        // Read before init, which uses it to color the details and similar-row backgrounds.
        applicationLayout = SharedPreferencesHelper.getTabLayoutContent();

        // Inflating only when no view exists yet keeps the same view tree on later calls. init
        // still runs every time and rebinds views and listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_vod_details, container,
                    false);
        }

        init(rootView);

        if (selectedVod != null) {
            // Dialogs appear only for a priced item that the stored purchase record does not list
            // as bought.
            if (((selectedVod.getPrice() > 0) && !SharedPreferencesHelper.movieIsPurchased(selectedVod.getId()))) {
                // Users who skipped login get a create-account prompt. The reseller no-access
                // alert below can then appear as well.
                if (SharedPreferencesHelper.getLoggedWithSkip()) {
                    String message = getString(R.string.skip_logged_text);
                    showNoAccessWithSkipDialog(message);
                }

                prepareVoucherCode();
            }

            // The main image is preferred over the poster, and a value is used only if it contains
            // "http". For example, a relative path falls through to the poster, or hides the image
            // view.
            if (selectedVod.getImage() != null && selectedVod.getImage().contains("http")) {
                vod_details_player_image.setVisibility(View.VISIBLE);

                if (selectedVod.getImage() != null && !selectedVod.getImage().trim().equals("")) {
                    Picasso.get().load(selectedVod.getImage()).into(vod_details_player_image);
                }
            } else if (selectedVod.getPosterImage() != null && selectedVod.getPosterImage().contains("http")) {
                vod_details_player_image.setVisibility(View.VISIBLE);
                if (selectedVod.getPosterImage() != null && !selectedVod.getPosterImage().trim().equals("")) {
                    Picasso.get().load(selectedVod.getPosterImage()).into(vod_details_player_image);
                }
            } else {
                // With no usable artwork the image view is removed from the layout.
                vod_details_player_image.setVisibility(View.GONE);
            }

            // Hides the play overlay when the item has no trailer. onClick checks the same flag,
            // so the remaining views do nothing when tapped.
            if (!selectedVod.isHasTrailer()) {
                vod_details_player_play_image.setVisibility(View.GONE);
            }

            // Both steps need the views bound by init above.
            populateScreen();
            populateSimilar();

            // An analytics event is sent only when title info exists, since the event carries the
            // title.
            if (selectedVod != null && selectedVod.getVideoOnDemandInfo() != null) {
                new FirebaseAnalyticsBundleBuilder()
                        .appendVodId(selectedVod.getId())
                        .appendVodName(selectedVod.getVideoOnDemandInfo().getTitle())
                        .buildAndSend("VOD");
            }
        }

        return rootView;
    }

    /**
     * Shows the no-access alert with the reseller's voucher message setting when shop settings exist
     */
    private void prepareVoucherCode() {
        // init normally loads this already. This retries only if that load returned null, and
        // gives up silently if it is still null.
        if (resellerDTO == null) {
            resellerDTO = SharedPreferencesHelper.getFullReseller();
        }

        if (resellerDTO == null) {
            return;
        }

        // The alert is shown only when shop settings are stored. The reseller flag decides whether
        // it includes the voucher message.
        if (SharedPreferencesHelper.haveShopSettings()) {

            boolean showVoucherMessage = this.resellerDTO.isShowMessageForVaucher();

            Helper.showAlertNoAccess(getContext(), getString(R.string.no_access_title), showVoucherMessage);
        }
    }

    private void showNoAccessWithSkipDialog(String skipLoggedText) {
        // The dialog's positive button gets a new click listener, so tapping it opens
        // LoginConnectActivity.
        Helper.showAreYouSureDialog(getActivity(), getString(R.string.no_access_title),
                getString(R.string.create_account_message))
                .getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginConnectActivity.class));
            }
        });
    }

    private void init(View view) {
        vod_details_details_wrapper = (LinearLayout) view.findViewById(R.id.vod_details_details_wrapper);

        // Color.parseColor throws IllegalArgumentException on an unrecognized string. The catch
        // ignores it and leaves the layout's background.
        if (applicationLayout != null && applicationLayout.getMoviesDescriptionColor() != null) {
            try {
                vod_details_details_wrapper.setBackgroundColor(Color.parseColor(applicationLayout.getMoviesDescriptionColor()));
            } catch (Exception e) {

            }
        }

        vod_details_similar_recycler_view = (RecyclerView) view.findViewById(R.id.vod_details_similar_recycler_view);

        // Lays out the similar items in a single horizontal, non-reversed row.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);

        // Tells the RecyclerView that adapter changes do not change its own size.
        vod_details_similar_recycler_view.setHasFixedSize(true);
        vod_details_similar_recycler_view.setLayoutManager(linearLayoutManager);


        if (applicationLayout != null && applicationLayout.getMoviesRelatedContentColor() != null) {
            try {
                vod_details_similar_recycler_view.setBackgroundColor(Color.parseColor(applicationLayout.getMoviesRelatedContentColor()));
            } catch (Exception e) {

            }
        }


        vod_details_title = (TextView) view.findViewById(R.id.vod_details_title);
        vod_description = (TextView) view.findViewById(R.id.vod_description);
        // Lets a long description scroll inside its TextView instead of being cut off.
        vod_description.setMovementMethod(new ScrollingMovementMethod());

        vod_imdb_rating_image = (ImageView) view.findViewById(R.id.vod_imdb_rating_image);
        vod_imdb_rating = (TextView) view.findViewById(R.id.vod_imdb_rating);

        vod_buy_btn = (Button) view.findViewById(R.id.vod_buy_btn);
        vod_details_player_video_view = (AspectRatioVideoView) view.findViewById(R.id.vod_details_player_video_view);
        vod_details_player_image = (ImageView) view.findViewById(R.id.vod_details_player_image);
        vod_details_player_play_image = (ImageView) view.findViewById(R.id.vod_details_player_play_image);
        vod_content_rating = (TextView) view.findViewById(R.id.vod_content_rating);
        vod_share_button = (ImageView) view.findViewById(R.id.vod_share_button);

        // Gives the buy or play button initial focus.
        vod_buy_btn.requestFocus();

        // All three player views share onClick, which opens the trailer when one exists.
        vod_details_player_video_view.setOnClickListener(this);
        vod_details_player_image.setOnClickListener(this);
        vod_details_player_play_image.setOnClickListener(this);

        // Reloaded on every init call, so reseller changes stored in preferences are picked up
        // when the view is recreated.
        resellerDTO = SharedPreferencesHelper.getFullReseller();
    }

    /**
     * Method get info for VOD and print it to their correct place(description, rating)
     */
    private void populateScreen() {
        // Without title info, everything except the share listener is skipped, and the button
        // keeps its layout text.
        if (selectedVod.getVideoOnDemandInfo() != null) {
            vod_details_title.setText(selectedVod.getVideoOnDemandInfo().getTitle());
            vod_description.setText(selectedVod.getVideoOnDemandInfo().getDescription());

            Logger.log("populateScreen getImdbRating " + selectedVod.getImdbRating());

            // The rating is shown only when it is not null, not "0" and not empty. Otherwise the
            // two rating views keep whatever visibility the layout gives them.
            if (selectedVod.getImdbRating() != null && !selectedVod.getImdbRating().equals("0") && !selectedVod.getImdbRating().equals("")) {
                vod_imdb_rating_image.setVisibility(View.VISIBLE);
                vod_imdb_rating.setVisibility(View.VISIBLE);
                vod_imdb_rating.setText(selectedVod.getImdbRating());
            }

            if (selectedVod.getContentRating() != null) {
                vod_content_rating.setText(selectedVod.getContentRating());
            }

            // A free or already-purchased item gets play mode here. In the other branch only the
            // label is set; the buy click listener is attached in onResume, which runs after
            // onCreateView.
            if ((selectedVod.getPrice() == 0) || SharedPreferencesHelper.movieIsPurchased(selectedVod.getId())) {
                vod_buy_btn.setText(getString(R.string.play_movie));

                setWatchMovieListener();
            } else {
                vod_buy_btn.setText(getString(R.string.buy));

                // Package-plan items always read as subscribe, whatever their price.
                if (selectedVod.isAvailableAsPackagePlan()) {
                    vod_buy_btn.setText(getString(R.string.subscribe));
                } else if (resellerDTO != null && resellerDTO.getCurrency() != null) {
                    // With currency "eur" the label reads the buy_for text, then "EUR", then the
                    // price as returned by Helper.convertPrice for that currency.
                    vod_buy_btn.setText(getString(R.string.buy_for) + " " + resellerDTO.getCurrency().toUpperCase() + " "
                            + Helper.convertPrice(resellerDTO.getCurrency(), selectedVod.getPrice()));
                } else {
                    // Without a reseller currency the label names USD, and the price goes through
                    // convertPrice with a null currency.
                    vod_buy_btn.setText(getString(R.string.buy_for) + " USD " + Helper.convertPrice(resellerDTO != null ? resellerDTO.getCurrency() : null, selectedVod.getPrice()));
                }
            }
        }

        // Attached whether or not title info exists; the click handler itself checks for title
        // info.
        setShareVodListener();
    }

    /**
     * Listener for Buy button inside VOD details page
     */
    private void setBuyMovieListener() {
        vod_buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                // Single-purchase items open the checkout web view with title, price, id, the
                // content type "vod" and the reseller currency. Package-plan items, or items
                // without title info, open the shop instead.
                if (!selectedVod.isAvailableAsPackagePlan() && selectedVod.getVideoOnDemandInfo() != null) {
                    intent = WebViewActivity.createCheckoutIntent(getActivity(), selectedVod.getVideoOnDemandInfo().getTitle(),
                            selectedVod.getPrice(), selectedVod.getId(), "vod", resellerDTO.getCurrency());
                } else {
                    intent = new Intent(getActivity(), ShopActivity.class);
                }

                startActivity(intent);
            }
        });
    }

    /**
     * Listener for Share button inside VOD details page
     */
    private void setShareVodListener() {
        vod_share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedVod != null) {
                    // The store and web-address suffix is built only when the reseller has no
                    // custom share message. Otherwise it stays empty, because the custom message
                    // replaces the text entirely.
                    String bottomPart = "";
                    if (resellerDTO != null &&
                            (resellerDTO.getShareMessage() == null || resellerDTO.getShareMessage().equals(""))) {
                        if (resellerDTO.getWebURL() != null && !resellerDTO.getWebURL().equals("")) {
                            // Appends " - " and the reseller web address to the end of the default
                            // text.
                            bottomPart = " - " + resellerDTO.getWebURL();
                        }
                        // The store section is added only when at least one store link exists. A
                        // Play link alone gives the web part, a blank line, the get_app_on text
                        // and a line with the playstore label and link.
                        if ((resellerDTO.getPlayStoreLink() != null && !resellerDTO.getPlayStoreLink().isEmpty()) ||
                                (resellerDTO.getAppStoreLink() != null && !resellerDTO.getAppStoreLink().isEmpty())) {

                            bottomPart += "\n\n";

                            String downloadOn = getString(R.string.get_app_on);

                            bottomPart += downloadOn + "\n";

                            if (resellerDTO.getPlayStoreLink() != null && !resellerDTO.getPlayStoreLink().isEmpty()) {
                                bottomPart += getString(R.string.playstore) + " " + resellerDTO.getPlayStoreLink() + "\n";
                            }

                            if (resellerDTO.getAppStoreLink() != null && !resellerDTO.getAppStoreLink().isEmpty()) {
                                bottomPart += getString(R.string.appstore) + " " + resellerDTO.getAppStoreLink();
                            }
                        }
                    }

                    // Any failure while building or launching the share is printed, and nothing is
                    // shared.
                    try {
                        if (selectedVod.getVideoOnDemandInfo() != null) {
                            new FirebaseAnalyticsBundleBuilder()
                                    .appendContentType("VOD trailer")
                                    .appendContentID(selectedVod.getId())
                                    .appendContentName(selectedVod.getVideoOnDemandInfo().getTitle())
                                    .buildAndSend("ShareContent");

                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);

                            // Default text: watch, the title, on, the app name, then the suffix
                            // built above.
                            String toShare = getString(R.string.watch) + " " + selectedVod.getVideoOnDemandInfo().getTitle() + " " +
                                    getString(R.string.on) + " " + getString(R.string.app_name) + bottomPart;

                            // A non-empty reseller message replaces the whole default text,
                            // including the store links. [contentName] becomes the title and
                            // [contentId] the VOD id. Example: "Watch [contentName]" for the title
                            // "Up" gives "Watch Up".
                            if (resellerDTO != null && resellerDTO.getShareMessage() != null && !resellerDTO.getShareMessage().isEmpty()) {
                                toShare = resellerDTO.getShareMessage();

                                if (toShare.contains("[contentName]")) {
                                    toShare = toShare.replace("[contentName]", selectedVod.getVideoOnDemandInfo().getTitle());
                                }

                                if (toShare.contains("[contentId]")) {
                                    toShare = toShare.replace("[contentId]", selectedVod.getId());
                                }
                            }

                            // Sent as plain text with the title as subject, so receiving apps such
                            // as mail can fill a subject line.
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, selectedVod.getVideoOnDemandInfo().getTitle());
                            sendIntent.putExtra(Intent.EXTRA_TEXT, toShare);

                            // Always shows the system chooser titled with share_via, even when one
                            // app could handle the share.
                            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Listener for Watch movie button function
     */
    private void setWatchMovieListener() {
        vod_buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Full playback: the player receives the item, the "fromVod" source tag and the
                // stream URL that ConnectionHelper builds from the item id.
                Intent intent = new Intent(getActivity(), LivePlayerWithAdsActivity.class);
                intent.putExtra("from", "fromVod");
                intent.putExtra("intentVod", selectedVod);
                intent.putExtra("URL", ConnectionHelper.getVodURL(selectedVod.getId()));
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Populate recycler view inside details page with similar VODs (posters images and selecting from clicking)
     */
    private void populateSimilar() {
        // A supplied list is used directly. An empty or null list falls through to the background
        // lookup.
        if (similarVods != null && similarVods.size() > 0) {
            // for unique VODs
            List<VideoOnDemand> list = new LinkedList<>();

            // Removes repeats by equals while keeping first-occurrence order. For example, [A, B,
            // A, C] becomes [A, B, C].
            for (int i = 0; i < similarVods.size(); i++) {
                if (!list.contains(similarVods.get(i))) {
                    list.add(similarVods.get(i));
                }
            }

            // Removes the selected item so it is not shown among its own similar items. With B
            // selected, the display list is [A, C].
            list.remove(selectedVod);

            // Moves the first occurrence of the selected item to the end, or appends it if absent.
            // [A, B, A, C] with B selected becomes [A, A, C, B]. This list, not the display list,
            // is the adapter's fourth argument.
            similarVods.remove(selectedVod);
            similarVods.add(selectedVod);

            // Passing list of VODs which are similar to selected VOD to set an adapter for similar recycler named vod_details_similar_recycler_view
            vod_details_similar_recycler_view.setAdapter(new VodsAdapter(getActivity(), list, "movies", similarVods));
        } else {
            // No similar VODs were provided, so they are looked up in the background
            new PopulateSimilarTask(new OnTaskComplete() {
                // Runs from onPostExecute on the main thread. The anonymous callback holds this
                // fragment, so it can reach its views.
                @Override
                public void onComplete(final List<VideoOnDemand> similarVods) {
                    // Set the adapter on the UI thread of the similar VODs recycler view
                    try {
                        // Posts the adapter update to the recycler view's message queue instead of
                        // setting it at once.
                        vod_details_similar_recycler_view.post(new Runnable() {
                            @Override
                            public void run() {
                                // Here the roles are reversed compared with the branch above. The
                                // computed list, without the selected item, is displayed, and a
                                // copy with the selected item appended goes in as the fourth
                                // argument.
                                List<VideoOnDemand> list = new LinkedList<VideoOnDemand>();
                                list.addAll(similarVods);
                                list.add(selectedVod);
                                // Removes only the first occurrence. The background path can
                                // include the selected item because it does not filter it out.
                                similarVods.remove(selectedVod);
                                vod_details_similar_recycler_view.setAdapter(new VodsAdapter(getActivity(),
                                        similarVods, "movies", list));
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        }
    }

    @Override
    public void onDestroy() {
        // Stops and releases the thread if one was set.
        if (similarThread != null) {
            similarThread.interrupt();
            similarThread = null;
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Opens the trailer only when the item has one and the fragment is still attached to an
        // activity.
        if (selectedVod != null && getActivity() != null && selectedVod.isHasTrailer()) {
            Intent intent = new Intent(getActivity(), LivePlayerWithAdsActivity.class);
            intent.putExtra("from", "fromVod");
            intent.putExtra("intentVod", selectedVod);
            // Trailer mode sends the trailer flag and no stream URL, unlike the play button
            // listener.
            intent.putExtra("intentIsVodTrailer", true);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        if (selectedVod != null && selectedVod.getVideoOnDemandInfo() != null) {
            String vodName = selectedVod.getVideoOnDemandInfo().getTitle();
        }

        // Needs the reseller, the bound button and an item. Without a reseller nothing changes
        // here, so the label from populateScreen stays and no buy listener is attached.
        if (resellerDTO != null && vod_buy_btn != null && selectedVod != null) {
            // Rechecked on every resume, so a purchase completed in the checkout or shop screen
            // turns the button into play when the user returns.
            if ((selectedVod.getPrice() == 0 || SharedPreferencesHelper.movieIsPurchased(selectedVod.getId()))) {
                vod_buy_btn.setText(getString(R.string.play_movie));

                setWatchMovieListener();
            } else {
                // Attached before the label is chosen, so every unpaid item gets the buy action
                // whatever text it shows.
                setBuyMovieListener();

                if (selectedVod.isAvailableAsPackagePlan()) {
                    vod_buy_btn.setText(getString(R.string.subscribe));
                } else if (resellerDTO.getCurrency() != null) {
                    vod_buy_btn.setText(getString(R.string.buy_for) + " " + resellerDTO.getCurrency().toUpperCase() + " "
                            + Helper.convertPrice(resellerDTO.getCurrency(), selectedVod.getPrice()));
                } else {
                    // Same USD fallback label as in populateScreen.
                    vod_buy_btn.setText(getString(R.string.buy_for) + " USD " + Helper.convertPrice(resellerDTO.getCurrency(), selectedVod.getPrice()));
                }
            }
        }

        super.onResume();
    }

    @Override
    public void recreateFragment() {
        // Switches to play mode without checking price or stored purchase state.
        vod_buy_btn.setText(getString(R.string.play_movie));

        setWatchMovieListener();
    }

    @Override
    public void error() {
        // Shows the invalid_code message as a long toast.
        Toast.makeText(getContext(), getString(R.string.invalid_code), Toast.LENGTH_LONG).show();
    }

    /**
     * Carries the computed similar list from PopulateSimilarTask back to populateSimilar.
     */
    interface OnTaskComplete {
        void onComplete(List<VideoOnDemand> similars);
    }

    /**
     * A static nested class, so it holds no implicit fragment reference. It reads the static
     * selectedVod and reaches the fragment only through its callback.
     */
    static class PopulateSimilarTask extends AsyncTask<Void, Void, List<VideoOnDemand>> {

        private final OnTaskComplete mCallback;

        PopulateSimilarTask(OnTaskComplete oncomplete) {
            mCallback = oncomplete;
        }

        @Override
        protected List<VideoOnDemand> doInBackground(Void[] objects) {
            // Prefers the stored category-to-items map when it exists and contains the selected
            // item's own category.
            Map<String, List<VideoOnDemandDTO>> vodsCategories = SharedPreferencesHelper.getVodsCategories();

            if (vodsCategories != null) {
                // Only the selected item's single category is used here, unlike findSimilar, which
                // collects all categories of the stored copy.
                if (selectedVod != null && selectedVod.getCategory() != null &&
                        vodsCategories.containsKey(selectedVod.getCategory().getId())) {
                    List<VideoOnDemand> similar = new LinkedList<>();
                    List<VideoOnDemandDTO> list = vodsCategories.get(selectedVod.getCategory().getId());

                    VideoOnDemandDTO vod;
                    // Each item is paired with its own first category. An item with null or empty
                    // categories throws and is skipped by the catch, so the loop goes on.
                    for (int i = 0; i < list.size(); i++) {
                        vod = list.get(i);

                        try {
                            similar.add(new VideoOnDemand(vod, vod.getCategories().get(0)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Ordered by VodUitls.sortVods relative to the selected item. The selected
                    // item itself is not removed here.
                    VodUitls.sortVods(similar, selectedVod);
                    return similar;
                }
            }

            // Reached when there is no map, no selected item, no category, or the category is
            // absent. Then all stored items are scanned instead.
            List<VideoOnDemand> similar = findSimilar();
            VodUitls.sortVods(similar, selectedVod);
            return similar;
        }

        @Override
        protected void onPostExecute(List<VideoOnDemand> vodsDTOS) {
            super.onPostExecute(vodsDTOS);
            // The callback is optional. Without one the computed list is dropped.
            if (mCallback != null) {
                mCallback.onComplete(vodsDTOS);
            }
        }
    }
}
