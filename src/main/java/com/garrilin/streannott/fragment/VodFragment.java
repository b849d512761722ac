/*
 * Shows the video-on-demand catalogue as a vertical list of category rows, each row holding its
 * own horizontal VodsAdapter. onCreateView reads the optional arguments, init binds the views and
 * the optional shop button, and populateVods reads the cached reseller and VOD list from
 * SharedPreferencesHelper. splitVodsInCategories groups the VOD list into ordered categories, and
 * a background thread turns each category into a VodView. The finished list is then posted to the
 * UI thread inside a VodAdapter. The adapter reports a position and an offset through a callback,
 * which the two getters expose, and pull-to-refresh rebuilds the list two seconds after calling
 * RetrofitTasks.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.ShopActivity;
import com.garrilin.streannott.adapter.normal.VodAdapter;
import com.garrilin.streannott.adapter.recycler.VodsAdapter;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.interfaces.PositionCallback;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.vod.VodView;
import com.garrilin.streannott.util.FeatureContentHelper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class VodFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView wrapperListView;
    private Thread populateVodsThread;
    /**
     * Starting horizontal offset handed to VodAdapter, read from the "offset" argument, and 0 when
     * there are no arguments.
     */
    private int currentX;
    /**
     * Starting position handed to VodAdapter, read from the "position" argument, and 0 when there
     * are no arguments.
     */
    private int fcPosition;
    /**
     * Featured content is placed only when this is true, from the "from_tab" argument.
     */
    private boolean fromTabs;
    private SwipeRefreshLayout swipe_refresh_vod_layout;
    private ViewGroup vod_fragment_wrapper;
    private View featuredContentView;
    /**
     * Written by the adapter's PositionCallback and read back, narrowed to int, through the
     * getters.
     */
    long featuredContentPosition;
    long featuredContentOffset;


    /**
     * No arguments are attached, so onCreateView sees null arguments and keeps fromTabs false and
     * both offsets at 0.
     */
    public static VodFragment newInstance() {

        Logger.log("VodFragment newInstance");

        return new VodFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vod, container, false);
        fromTabs = false;

        Bundle b = getArguments();
        if (b != null) {
            fromTabs = b.getBoolean("from_tab", false);
            currentX = b.getInt("offset", 0);
            fcPosition = b.getInt("position", 0);
        }

        // init must run first, because populateVods uses the swipe layout, the wrapper and the
        // RecyclerView that init looks up.
        init(view);
        populateVods();
        return view;
    }


    /**
     * When no VOD list is cached, nothing is built and no thread starts, so the list stays empty.
     */
    private void populateVods() {

        swipe_refresh_vod_layout.setRefreshing(false);

        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();

        List<VideoOnDemandDTO> vodsList = SharedPreferencesHelper.getVods();

        if (vodsList != null){
            Map<String, List<VideoOnDemand>> map = splitVodsInCategories(vodsList);

            Logger.log("VodFragment map.size()) " + map.size());

            List<VodView> vodViews = new ArrayList<>();

            // With featured scrolling on, a null entry takes index 0 ahead of the category rows,
            // and VodAdapter receives it as its first item. With it off, a separate featured view
            // goes into the wrapper instead, and any earlier one is removed first so that
            // refreshes don't stack copies.
            if (reseller != null && reseller.isEnableFeaturedContentScroll() && reseller.getFeaturedContents() != null && fromTabs){
                vodViews.add(null);
            } else if (reseller != null && !reseller.isEnableFeaturedContentScroll() && reseller.getFeaturedContents() != null && fromTabs){
                if (featuredContentView != null) {
                    vod_fragment_wrapper.removeView(featuredContentView);
                }
                featuredContentView = FeatureContentHelper.createFeatureContent(getContext(), reseller, 0);
                vod_fragment_wrapper.addView(featuredContentView);
            }

            // The category rows are appended to vodViews off the UI thread, and the list reaches
            // an adapter only in the posted runnable, after the loop has ended.
            populateVodsThread = new Thread(() -> {

                for (Map.Entry<String, List<VideoOnDemand>> entry : map.entrySet()) {
                    // key is "order-name"; keep everything after the first separator as the name
                    final String categoryName = entry.getKey().split("-", 2)[1];
                    // For example the key "3-Sci-Fi" gives the row title "Sci-Fi", because the
                    // split limit of 2 keeps later hyphens.
                    VodsAdapter vodsAdapter = new VodsAdapter(getContext(), entry.getValue(), "movies");
                    vodViews.add(new VodView(categoryName, vodsAdapter));

                }

                try {
                    // RecyclerView may only be changed on the UI thread, so the layout manager and
                    // adapter are set inside post.
                    wrapperListView.post(() -> {
                        wrapperListView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
                        // The callback overwrites the stored values with each report, so the
                        // getters return only the latest position and offset.
                        VodAdapter vodAdapter = new VodAdapter(getContext(), vodViews, currentX, fcPosition, new PositionCallback() {
                            @Override
                            public void position(int position) {
                                featuredContentPosition = position;
                            }

                            @Override
                            public void offset(int offset) {
                                featuredContentOffset = offset;
                            }
                        });
                        wrapperListView.setAdapter(vodAdapter);
                    });
                } catch (Exception e){
                    e.printStackTrace();
                } finally {
                    // The field is cleared once the runnable is queued, which may be before it
                    // runs on the UI thread.
                    populateVodsThread = null;
                }
            });

            populateVodsThread.start();
        }
    }


    @Override
    public void onDestroy() {
        // Interrupts a build that may still be running and drops the reference.
        if (populateVodsThread != null) {
            populateVodsThread.interrupt();
            populateVodsThread = null;
        }
        super.onDestroy();
    }

    public int getFeaturedContentPosition() {
        return (int) featuredContentPosition;
    }

    public int getFeaturedContentOffset() {
        return (int) featuredContentOffset;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The shop button row stays in its layout state unless the cached reseller exists and enables
     * it, and tapping it opens ShopActivity.
     */
    private void init(View view) {
        this.wrapperListView = view.findViewById(R.id.vod_lv_wrapper);

        swipe_refresh_vod_layout = view.findViewById(R.id.swipe_refresh_vod_layout);
        swipe_refresh_vod_layout.setOnRefreshListener(this);


        vod_fragment_wrapper = view.findViewById(R.id.vod_fragment_wrapper);
        ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
        if (resellerDTO != null) {
            if (resellerDTO.isShowShopButtonInVods()) {
                RelativeLayout topShopWrapper = view.findViewById(R.id.vod_top_shop_wrapper);
                Button shopBtn = view.findViewById(R.id.vod_top_shop_btn);
                topShopWrapper.setVisibility(View.VISIBLE);
                shopBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), ShopActivity.class));
                    }
                });
            }
        }

    }

    /**
     * Keys are "order-name", and each TreeMap sorts them as strings, so "10-Drama" comes before
     * "2-Action". The LinkedHashMap keeps all categories in the selected language ahead of the
     * rest. A VOD listed in several categories appears in each one.
     */
    private Map<String, List<VideoOnDemand>> splitVodsInCategories(List<VideoOnDemandDTO> vodsList) {
        Map<String, List<VideoOnDemand>> map = new LinkedHashMap<>();
        Map<String, List<VideoOnDemand>> primaryMap = new TreeMap<>();
        Map<String, List<VideoOnDemand>> secondaryMap = new TreeMap<>();
        for (VideoOnDemandDTO vod : vodsList) {

            // VODs with no categories are skipped, as are inactive categories, categories whose
            // type isn't "vod" and categories without a first info entry.
            if (vod.getCategories() == null)
                continue;

            for (CategoryDTO category : vod.getCategories()) {

                if (!category.isActive()) {
                    continue;
                }

                VideoOnDemand videoOnDemand = new VideoOnDemand(vod, category, true);

                if (videoOnDemand.getCategory() == null ||
                        !videoOnDemand.getCategory().getType().equals("vod")) {
                    continue;
                }

                if (videoOnDemand.getCategory().getCategoryInfos() == null ||
                        videoOnDemand.getCategory().getCategoryInfos().get(0) == null) {
                    continue;
                }
                String categoryName = videoOnDemand.getCategory().getCategoryInfos().get(0).getName();

                int order = videoOnDemand.getCategory().getOrder();
                String defaultLanguage = videoOnDemand.getCategory().getDefaultLanguageCode();

                // Once a key exists in either map, later videos join it there, so the first video
                // in a category fixes which group it belongs to.
                if (primaryMap.containsKey(order + "-" + categoryName)) {
                    primaryMap.get(order + "-" + categoryName).add(videoOnDemand);
                    continue;
                }

                if (secondaryMap.containsKey(order + "-" + categoryName)) {
                    secondaryMap.get(order + "-" + categoryName).add(videoOnDemand);
                    continue;
                }

                List<VideoOnDemand> videosList = new ArrayList<>();
                videosList.add(videoOnDemand);

                // A null default language always sends the category to the secondary group.
                if (defaultLanguage != null && defaultLanguage.equalsIgnoreCase(SharedPreferencesHelper.getSelectedLanguage())){
                    primaryMap.put(order + "-" + categoryName, videosList);
                }else{
                    secondaryMap.put(order + "-" + categoryName, videosList);
                }
            }
        }

        map.putAll(primaryMap);
        map.putAll(secondaryMap);

        return map;
    }

    @Override
    public void onRefresh() {
        // Two seconds later the rows are rebuilt from whatever is then cached, and populateVods
        // turns the refresh indicator back off at its start.
        RetrofitTasks.getOnlyUserServices(getActivity());
        swipe_refresh_vod_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipe_refresh_vod_layout.setRefreshing(true);
                populateVods();
            }
        }, 2000);
    }


}
