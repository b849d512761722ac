/*
 * Lists show-type categories from the cached VOD list in a grid, ordered by their order field. A
 * tap opens either the show filed in that category or the last VOD in it. populateShows builds the
 * adapter from getShowsCategories, may add a featured-content header, sets the click listener, and
 * then fills vodsInCategories, which the listener reads on each tap. The host activity decides how
 * a tap opens content: VodActivityPager swaps show_root_frame in place, while MainLayoutActivity
 * starts a new activity. Pull to refresh requests fresh user services and rebuilds the grid from
 * the cache two seconds later.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.VodActivityPager;
import com.garrilin.streannott.activity.VodDetailsActivity;
import com.garrilin.streannott.adapter.normal.ShowCategoriesAdapter;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.model.content.Category;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.content.Show;
import com.garrilin.streannott.model.content.ShowDTO;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.UserServicesDTO;
import com.garrilin.streannott.util.FeatureContentHelper;
import com.garrilin.streannott.util.HeaderGridView;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ShowsCategoriesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    private HeaderGridView shows_gridview;
    private SwipeRefreshLayout swipe_refresh_show_layout;
    /**
     * Maps each category id to its VODs, in the order splitVodsInCategories builds; stays null
     * until populateShows finds cached VODs.
     */
    private Map<String, List<VideoOnDemand>> vodsInCategories;
    /**
     * Read from the "from_tab" argument; the featured-content header can be added only when it is
     * true.
     */
    private boolean fromTabs;

    public static ShowsCategoriesFragment newInstance() {
        Logger.log("ShowsCategoriesFragment newInstance");
        return new ShowsCategoriesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is re-created, so init and populateShows run
        // again on the same views; the header count check below keeps a second header from being
        // added.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_show_categories, container, false);
        }

        fromTabs = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromTabs = bundle.getBoolean("from_tab", false);
        }

        init(rootView);
        populateShows();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(View root) {
        shows_gridview = (HeaderGridView) root.findViewById(R.id.shows_gridview);
        swipe_refresh_show_layout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_show_layout);
        swipe_refresh_show_layout.setOnRefreshListener(this);
        shows_gridview.setNumColumns(Helper.calculateColumnsLayoutGrid(getActivity()));
    }

    private void populateShows() {
        // Turns off the spinner that onRefresh switches on just before calling this method.
        swipe_refresh_show_layout.setRefreshing(false);

        List<VideoOnDemandDTO> vods = SharedPreferencesHelper.getVods();
        // With no cached VODs, the grid keeps its previous adapter and vodsInCategories is not
        // rebuilt.
        if (vods != null) {
            // extract only shows categories
            List<CategoryDTO> showsCategories = getShowsCategories(vods);

            final ShowCategoriesAdapter adapter = new ShowCategoriesAdapter(getActivity());

            ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
            // All four conditions must hold. A zero header count means the header is added once,
            // even though populateShows runs on every refresh.
            if (resellerDTO != null && resellerDTO.isEnableFeaturedContentScroll()
                    && resellerDTO.getFeaturedContents() != null && fromTabs
                    && shows_gridview.getHeaderViewCount() == 0) {
                shows_gridview.addHeaderView(FeatureContentHelper.createFeatureContent(getContext(), resellerDTO, 3));
            }

            // The categories arrive already sorted by order, so grid position follows that order.
            for (CategoryDTO categoryDTO : showsCategories) {
                Category cat = new Category(categoryDTO);
                adapter.add(cat);
            }

            shows_gridview.setAdapter(adapter);
            shows_gridview.setOnItemClickListener((parent, view, position, id) -> {
                Category item = (Category) parent.getItemAtPosition(position);

                // A show filed in the category opens its seasons and episodes.
                ShowDTO show = findShowInCategory(item.getId());
                // A category linked to a show takes precedence over its VODs. With any other host
                // activity, the tap falls through to the VOD path below.
                if (show != null && getActivity() instanceof VodActivityPager) {
                    openShow(getActivity(), new Show(show));
                    return;
                } else if (show != null && getActivity() instanceof MainLayoutActivity) {
                    Intent intent = new Intent(getActivity(), VodActivityPager.class);
                    intent.putExtra("intentVod", show);
                    intent.putExtra("from", "tvshows");
                    getActivity().startActivity(intent);
                    return;
                }

                // A category whose VODs were all skipped in splitVodsInCategories has no entry
                // here, and a tap on it does nothing.
                List<VideoOnDemand> vodsInCat = vodsInCategories.get(item.getId());
                if (vodsInCat != null) {
                    // Takes the VOD added last for this category, in cached-list order.
                    VideoOnDemand latestVideo = vodsInCat.get(vodsInCat.size() - 1);
                    Logger.log("latestVideo " + latestVideo.toString());

                    if (vodsInCat.size() > 0) {
                        // The details replace the grid in show_root_frame with a back-stack entry,
                        // so back returns to the grid.
                        if (getActivity() instanceof VodActivityPager) {
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();
                            VodDetailsFragment selectedMovieFullScreenFragment = VodDetailsFragment
                                    .newInstance(latestVideo);
                            transaction.replace(R.id.show_root_frame, selectedMovieFullScreenFragment);

                            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if (getActivity() instanceof MainLayoutActivity) {
                            Intent intent = new Intent(getActivity(), VodDetailsActivity.class);
                            intent.putExtra("intentVod", latestVideo);
                            getActivity().startActivity(intent);
                        }
                    } else {
                        Toast.makeText(getActivity(),
                                getString(R.string.no_videos_in_category), Toast.LENGTH_SHORT)
                                .show();
                    }
                }

            });

            // Built after the listener is set, which works because the listener reads the map only
            // when a tap happens.
            vodsInCategories = splitVodsInCategories(vods);
        }

    }

    /**
     * Walks every cached show and returns the first one that lists the category id. Returns null
     * when none matches or when no services are cached.
     */
    private static ShowDTO findShowInCategory(String categoryId) {
        UserServicesDTO services = SharedPreferencesHelper.getUserServicesDTO();
        if (services != null && services.getShows() != null) {
            for (ShowDTO show : services.getShows()) {
                if (show.getCategories() != null) {
                    for (CategoryDTO category : show.getCategories()) {
                        if (category.getId().equals(categoryId)) {
                            return show;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Opens the show's details in the shows tab's frame, with a back stack entry, as the VOD
     * details open there.
     */
    public static void openShow(FragmentActivity activity, Show show) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.show_root_frame, ShowsDetailsFragment.newInstance(show));
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Example: VOD A is in show categories x (order 2) and y (order 1), and VOD B is in x again;
     * the result is [y, x], and the second x is skipped by id.
     */
    private List<CategoryDTO> getShowsCategories(List<VideoOnDemandDTO> vods) {
        // Seen ids are collected into this set. A category is added only if its id is not
        // already contained in it.
        Set<String> categoryId = new HashSet<>();
        List<CategoryDTO> showsCategories = new ArrayList<>();
        for (VideoOnDemandDTO vodDto : vods) {
            if (vodDto.getCategories() != null) {

                for (CategoryDTO cat : vodDto.getCategories()) {
                    Logger.log("category getType " + cat.getType());
                    // Only categories whose type is "show" are collected; other types are ignored.
                    if (cat.getType().equals("show")) {
                        if (!categoryId.contains(cat.getId())) {
                            showsCategories.add(cat);
                            categoryId.add(cat.getId());
                        }
                    }
                }
            }
        }
        // Collections.sort is stable, so categories with equal order keep the order in which they
        // were first seen.
        if (showsCategories.size() > 0) {
            Collections.sort(showsCategories, new Comparator<CategoryDTO>() {
                public int compare(CategoryDTO obj1, CategoryDTO obj2) {
                    // ## Ascending order
                    return obj1.getOrder() - obj2.getOrder();
                }
            });
        }


        return showsCategories;
    }

    /**
     * Groups VODs by show category id. Categories whose default language matches the selected
     * language come first, then all the others. Each group is sorted by id through its TreeMap,
     * and the LinkedHashMap keeps that combined order.
     */
    private Map<String, List<VideoOnDemand>> splitVodsInCategories(
            List<VideoOnDemandDTO> vods) {
        Map<String, List<VideoOnDemand>> reorder = new LinkedHashMap<>();

        Map<String, List<VideoOnDemand>> currentLanguageMap = new TreeMap<>();
        Map<String, List<VideoOnDemand>> allLanguagesMap = new TreeMap<>();

        for (VideoOnDemandDTO vodDto : vods) {
            if (vodDto.getCategories() != null) {
                Logger.log("category.getCategories size " + vodDto.getCategories().size());

                for (CategoryDTO category : vodDto.getCategories()) {
                    if (category.getType().equals("show")) {
                        Logger.log("category.getType " + category.getType());
                        // A VOD filed in two show categories produces one VideoOnDemand for each
                        // category.
                        VideoOnDemand vod = new VideoOnDemand(vodDto, category, true);
                        if (vod.getCategory() != null && vod.getCategory().getCategoryInfos() != null
                                && vod.getCategory().getCategoryInfos().get(0) != null) {

                            // Holds the category id despite its name; the click listener looks
                            // lists up by this key.
                            String categoryName = vod.getCategory().getId();
                            String categoryDefaultLang = vod.getCategory().getDefaultLanguageCode();

                            // A category's group is fixed by its first VOD, and later VODs join
                            // the same list.
                            if (currentLanguageMap.containsKey(categoryName)) {
                                List<VideoOnDemand> listVods = currentLanguageMap.get(categoryName);
                                listVods.add(vod);
                            } else if (allLanguagesMap.containsKey(
                                    categoryName)) {
                                List<VideoOnDemand> listVods = allLanguagesMap
                                        .get(categoryName);
                                listVods.add(vod);
                            } else {
                                // Each list starts with one VOD, so no list in the map is ever
                                // empty.
                                List<VideoOnDemand> listVods = new ArrayList<>();
                                listVods.add(vod);
                                Logger.log("categoryDefaultLang " + categoryDefaultLang);
                                Logger.log("categoryDefaultLang SH " + SharedPreferencesHelper.getSelectedLanguage());
                                // The language match ignores case; a null default language sends
                                // the category to the all-languages group.
                                if (categoryDefaultLang != null && categoryDefaultLang
                                        .equalsIgnoreCase(SharedPreferencesHelper.getSelectedLanguage())) {
                                    currentLanguageMap.put(categoryName, listVods);
                                } else {
                                    allLanguagesMap.put(categoryName, listVods);
                                }
                            }
                        }
                    }
                }
            }
        }
        reorder.putAll(currentLanguageMap);
        reorder.putAll(allLanguagesMap);

        return reorder;
    }

    @Override
    public void onRefresh() {
        // The request is not awaited here; the grid is rebuilt from the cache two seconds later,
        // whatever state the request has reached by then.
        RetrofitTasks.getOnlyUserServices(getActivity());

        swipe_refresh_show_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The spinner shows briefly, since populateShows turns it off again as its first
                // step.
                swipe_refresh_show_layout.setRefreshing(true);
                populateShows();
            }
        }, 2000);
    }
}
