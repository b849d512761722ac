/*
 * Shows an app layout's featured items in a RecyclerView and lets the user open a category, and
 * then a player, as child fragments next to or above that list. Opening a category fetches its
 * items over the network and swaps the list's layout manager and adapter. mSelectedCategory and
 * mPlayingContent record how deep the user is. destroy() backs out one level at a time, player
 * first and then category. oldManager holds the top-level grid so it can be restored afterwards.
 * The host context is cast to both listener interfaces in onAttach, and orientation changes only
 * re-arrange the wrapper between stacked and side-by-side.
 */
package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.transition.Explode;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.application_layout.adapter.AppLayoutMixedContentAdapter;
import com.garrilin.streannott.application_layout.adapter.AppLayoutPlayAdapter;
import com.garrilin.streannott.application_layout.adapter.AppLayoutPlayerAdapter;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the content of an application layout and opens categories and the player inside it.
 * <p>
 * Activities containing this fragment MUST implement
 * {@link OnItemClickListener} and {@link MainLayoutCallback}.
 */
public class AppLayoutMixedContentFragment extends Fragment implements PartAppLayoutCategoryFragment.OnFragmentInteractionListener, PartAppLayoutPlayerFragment.OnFragmentInteractionListener, AppLayoutMixedContentAdapter.OnAdapterInteractionListener, AppLayoutPlayAdapter.OnAdapterInteractionListener, AppLayoutPlayerAdapter.OnAdapterInteractionListener {

    private static final String TAG = AppLayoutMixedContentFragment.class.getSimpleName();

    /**
     * The same keys are used for the newInstance arguments and for onSaveInstanceState, so
     * onCreate reads either source the same way.
     */
    private static final String TYPE = "type";
    private static final String ARG_APP_LAYOUT = "param2";

    /**
     * True selects a staggered grid with the layout's own column count and suppresses the
     * continue-watching tile; false selects a fixed 4- or 8-span grid sized by item weights.
     */
    private boolean mixed;
    private AppLayout appLayout;

    private LinearLayout mWrapper;
    private ViewGroup mContainer;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefresh;

    private AppLayoutMixedContentAdapter adapter;
    private OnItemClickListener onItemClickListener;
    /**
     * The top-level list built by setAdapter; the span lookup reads it by position and
     * openVodInCategory searches it by id.
     */
    private LinkedList<FeaturedContentDTO> content;
    private int spanCount;
    /**
     * Non-null while a category is open; mPlayingContent is additionally non-null while the player
     * is open inside it, and mVod is an item waiting to play once its category loads.
     */
    private FeaturedContentDTO mSelectedCategory;
    private FeaturedContentDTO mPlayingContent;
    private FeaturedContentDTO mVod;

    /**
     * The top-level layout manager, captured the first time a category replaces it.
     */
    private RecyclerView.LayoutManager oldManager;
    private MainLayoutCallback mMainLayoutCallback;

    public AppLayoutMixedContentFragment() {
    }

    public static AppLayoutMixedContentFragment newInstance(AppLayout appLayout, boolean mixed) {
        AppLayoutMixedContentFragment fragment = new AppLayoutMixedContentFragment();
        Bundle args = new Bundle();
        args.putBoolean(TYPE, mixed);
        args.putSerializable(ARG_APP_LAYOUT, appLayout);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Child fragments restored by the framework are removed, so a recreated instance starts on
        // the top-level list; commitAllowingStateLoss lets this go through even after state has
        // been saved.
        for (Fragment f : getChildFragmentManager().getFragments()) {
            getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }

        if (getArguments() != null) {
            mixed = getArguments().getBoolean(TYPE);
            appLayout = (AppLayout) getArguments().getSerializable(ARG_APP_LAYOUT);
            // Arguments are cleared once read, so a recreated instance takes the layout from its
            // saved state instead.
            getArguments().clear();
        }
        // Only consulted when the arguments gave no layout, which is the case after they were
        // cleared on an earlier creation.
        if (appLayout == null && savedInstanceState != null) {
            mixed = savedInstanceState.getBoolean(TYPE);
            appLayout = (AppLayout) savedInstanceState.getSerializable(ARG_APP_LAYOUT);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(TYPE, mixed);
        outState.putSerializable(ARG_APP_LAYOUT, appLayout);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_application_layout_mixed_content, container, false);

        init(view);

        return view;
    }

    private void init(View view) {
        // Without a layout or content the view stays empty and every view field stays null;
        // setOrientation, setRecycler and setAdapter return early on those nulls.
        if (appLayout == null || appLayout.getContent() == null) return;

        mContainer = view.findViewById(R.id.category_container);
        mWrapper = view.findViewById(R.id.mixed_content_wrapper);
        mRecyclerView = view.findViewById(R.id.app_layout_mixed_rv);
        mSwipeRefresh = view.findViewById(R.id.app_layout_mixed_swipe_refresh);
        setSwipeRefresh();

        try {
            // Color.parseColor throws on a malformed or null color, and the catch leaves the
            // wrapper's default background.
            mWrapper.setBackgroundColor(Color.parseColor(appLayout.getMainBackgroundColor()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        setOrientation(getResources().getConfiguration());
        // setRecycler runs before setAdapter; on the first pass adapter is still null, so a fresh
        // manager is built rather than restored.
        setRecycler();
        setAdapter();
    }

    private void setOrientation(Configuration newConfig) {
        if (mWrapper == null) return;
        int orientation;
        // Side by side only in landscape with a category open; the equal weights of 1 split the
        // width evenly, while weight 0 lets each child take its own size when stacked.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && mSelectedCategory != null) {
            orientation = LinearLayout.HORIZONTAL;
            mWrapper.setOrientation(orientation);

            if (orientation == LinearLayout.HORIZONTAL) {
                setWeight(mContainer, 1);
                setWeight(mSwipeRefresh, 1);
            }
        } else {
            orientation = LinearLayout.VERTICAL;
            mWrapper.setOrientation(orientation);

            if (orientation == LinearLayout.VERTICAL) {
                setWeight(mContainer, 0);
                setWeight(mSwipeRefresh, 0);
            }
        }
    }

    private void setWeight(View view, int weight) {
        // Casts to LinearLayout params because both views sit in the wrapper LinearLayout; a view
        // without params gets MATCH_PARENT by WRAP_CONTENT before its weight is set.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        params.weight = weight;
        view.setLayoutParams(params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the wrapper's orientation is redone here; the grid keeps the span count chosen when
        // its manager was built.
        setOrientation(newConfig);
    }

    private void setSwipeRefresh() {
        mSwipeRefresh.setColorSchemeColors(getResources().getColor(R.color.default_theme_color),
                getResources().getColor(R.color.default_theme_dark_color));
        // Pull-to-refresh re-fetches the open category; it stays disabled until populateCategory
        // has one successful response.
        mSwipeRefresh.setOnRefreshListener(() -> populateCategory(mSelectedCategory));
        mSwipeRefresh.setEnabled(false);
    }

    @Override
    public void destroy(View view, Fragment fragment) {
        final Rect viewRect = new Rect();
        // The visible rect is captured before the child is removed, so the explode transition
        // centres on the view being closed.
        view.getGlobalVisibleRect(viewRect);
        // Below API 21 the child fragment is removed without any animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition explode = new Explode();
            explode.setEpicenterCallback(new Transition.EpicenterCallback() {
                @Override
                public Rect onGetEpicenter(Transition transition) {
                    return viewRect;
                }
            });
            explode.setDuration(getResources().getInteger(R.integer.explode_duration));
            TransitionManager.beginDelayedTransition(mRecyclerView, explode);
            // Clearing the adapter inside the delayed transition is what makes the list items
            // explode away from the epicentre.
            mRecyclerView.setAdapter(null);
            // Slides the closed view upward by 1.5 times its measured height over the same
            // duration.
            view.animate().translationY(-(float) (view.getMeasuredHeight() * 1.5)).setDuration(getResources().getInteger(R.integer.explode_duration)).start();
        }

        // commitNow finishes the removal synchronously, before the list is rebuilt and the
        // orientation recomputed.
        getChildFragmentManager().beginTransaction().remove(fragment).commitNow();

        // Backs out one level: with the player open only the player closes and the category stays
        // selected; otherwise the category closes.
        if (mPlayingContent != null) {
            mPlayingContent = null;
        } else {
            mSelectedCategory = null;
        }

        // Back at the top level the host's refresh is re-enabled and this one disabled;
        // setRecycler then restores oldManager when an adapter exists, and setAdapter rebuilds the
        // list.
        if (mSelectedCategory == null) {
            mMainLayoutCallback.setSwipeRefreshEnabled(true);
            mSwipeRefresh.setEnabled(false);
            setRecycler();
            setAdapter();
        } else {
            // With the player just closed, mPlayingContent is null, so populateCategory re-adds
            // the category fragment and reloads the list with AppLayoutPlayAdapter for a player
            // category.
            populateCategory(mSelectedCategory);
        }
        setOrientation(getResources().getConfiguration());
    }

    @Override
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    private void setAdapter() {
        if (mRecyclerView == null) return;

        // Order of the list: an optional continue-watching tile, then subscribed items if shown on
        // top, then the layout's content, then subscribed items if shown on bottom.
        content = new LinkedList<>();
        if (appLayout.getContinueWatching() && SharedPreferencesHelper.getLastPlayedChannel(SharedPreferencesHelper.getLastPlayedType()) != null && !mixed) {
            FeaturedContentDTO continueWatching = new FeaturedContentDTO();
            // Weight 4 fills a whole row in the 4-span portrait grid and half a row in the 8-span
            // landscape grid; the tile is only added when mixed is false, so it always lands in
            // that grid.
            continueWatching.setWeight(4);
            content.add(0, continueWatching);
        }

        if (appLayout.getShowSubscribedContentOnTop()) {
            content.addAll(Helper.getSubscribed());
        }

        content.addAll(appLayout.getContent());
        if (appLayout.getShowSubscribedContentOnBottom()) {
            content.addAll(Helper.getSubscribed());
        }

        Log.d(TAG, "setAdapter: " + content.size());

        // With an empty list no adapter is set here and the adapter field keeps its previous
        // value.
        if (content.size() > 0) {
            adapter = new AppLayoutMixedContentAdapter(getContext(), content, appLayout, onItemClickListener, this);
            mRecyclerView.setAdapter(adapter);
        }
    }

    private void setRecycler() {
        if (mRecyclerView == null) return;
        if (getActivity() == null) return;

        // Once a category has been shown, the saved top-level manager is reused instead of
        // building a new one, so its span count stays as first built.
        if (adapter != null && oldManager != null) {
            mRecyclerView.setLayoutManager(oldManager);
            return;
        }

        RecyclerView.LayoutManager layoutManager;
        if (mixed) {
            Log.d(TAG, "setRecycler: STAGGERED LAYOUT");
            try {
                // If reading the column count throws, spanCount keeps its previous value, 0 on the
                // first build, which the next check turns into 2.
                spanCount = appLayout.getColumns();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (spanCount < 1) spanCount = 2;

            // Landscape doubles the columns, for example 3 becomes 6.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                try {
                    spanCount = spanCount * 2;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // GAP_HANDLING_NONE stops the staggered grid from moving items between spans to fill
            // gaps.
            layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
            ((StaggeredGridLayoutManager) layoutManager).setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        } else {
            Log.d(TAG, "setRecycler: SPAN LAYOUT");
            // The non-mixed grid uses a fixed 4 spans in portrait and 8 in landscape, and each
            // item's weight decides how many it covers.
            spanCount = 4;

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                spanCount = 8;
            }

            layoutManager = new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false);

            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The span comes from the item's weight; any exception, such as a position
                    // past the end of content or a null item, falls back to one span.
                    try {
                        return content.get(position).getWeight();
                    } catch (Exception e) {
                        Log.e(TAG, "getSpanSize: ", e);
                        return 1;
                    }
                }
            });
        }

        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException if the host does not implement the interfaces; they
        // are nulled in onDetach, and the delayed runnable in setUserVisibleHint checks for that.
        onItemClickListener = (OnItemClickListener) getContext();
        mMainLayoutCallback = (MainLayoutCallback) getContext();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onItemClickListener = null;
        mMainLayoutCallback = null;
    }

    public void openVodInCategory(String categoryId, final FeaturedContentDTO vod) {
        // Opens the first top-level item whose id equals categoryId and leaves vod pending until
        // that category's items arrive; with no match nothing changes.
        for (FeaturedContentDTO content : content) {
            if (content == null || content.getId() == null || !content.getId().equals(categoryId)) continue;

            mVod = vod;
            populateCategory(content);
            break;
        }
    }

    @Override
    public void populateCategory(final FeaturedContentDTO item) {
        if (item == null) return;
        mSelectedCategory = item;
        // The host's pull-to-refresh is turned off while a category is open, so only this
        // fragment's own refresh reloads it.
        mMainLayoutCallback.setSwipeRefreshEnabled(false);

        // The category fragment is only shown when nothing is playing; a refresh during playback
        // reloads the list but leaves the player in place.
        if (mPlayingContent == null) {
            getChildFragmentManager().beginTransaction().replace(mContainer.getId(), PartAppLayoutCategoryFragment.newInstance(item), PartAppLayoutCategoryFragment.TAG).commit();
            new FirebaseAnalyticsBundleBuilder().appendCategoryId(item.getId()).appendCategoryName(item.getName()).buildAndSend("OpenCategory");
        }

        // The request is asynchronous, and its callbacks update the swipe indicator, the layout
        // manager and the adapter.
        AppController.getInstance().getApiInterface()
                .getContentByCategories(SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken(), item.getId())
                .enqueue(new Callback<List<FeaturedContentDTO>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<FeaturedContentDTO>> call, @NonNull Response<List<FeaturedContentDTO>> response) {
                        // The category's items are cached only when the layout shows like info.
                        if (appLayout.getShowInfoForLikes() && response.isSuccessful() && response.body() != null) {
                            SharedPreferencesHelper.setLastCategoryContent(response.body());
                        }

                        // On an unsuccessful or empty response only the refresh spinner stops; the
                        // current adapter and the refresh-enabled state stay as they were.
                        if (!response.isSuccessful() || response.body() == null) {
                            if (response.errorBody() != null) {
                                Logger.log("getContentByCategories error 1 " + response.code() + " " + response.errorBody());
                            }
                            mSwipeRefresh.setRefreshing(false);
                            return;
                        }

                        // The layout manager is swapped before the new adapter is set.
                        setLayoutManager(item);

                        if (item.isPlayerCategory()) {
                            // During playback the list uses AppLayoutPlayerAdapter with the
                            // playing item; otherwise it uses AppLayoutPlayAdapter.
                            if (mPlayingContent != null) {
                                mRecyclerView.setAdapter(new AppLayoutPlayerAdapter(getContext(), response.body(), appLayout, AppLayoutMixedContentFragment.this, mPlayingContent));
                            } else {
                                mRecyclerView.setAdapter(new AppLayoutPlayAdapter(getContext(), response.body(), appLayout, AppLayoutMixedContentFragment.this));
                            }

                            // A vod left by openVodInCategory is played with the freshly loaded
                            // list, then cleared so later refreshes do not replay it.
                            if (mVod != null) {
                                play(mVod, response.body());
                                mVod = null;
                            }
                        } else {
                            mRecyclerView.setAdapter(new AppLayoutMixedContentAdapter(getContext(), response.body(), appLayout, onItemClickListener, AppLayoutMixedContentFragment.this));
                        }

                        mSwipeRefresh.setRefreshing(false);
                        // Refresh becomes available only after the first successful load of the
                        // category.
                        mSwipeRefresh.setEnabled(true);
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<FeaturedContentDTO>> call, @NonNull Throwable t) {
                        Logger.logError("getContentByCategories error 2", t);
                        mSwipeRefresh.setRefreshing(false);
                    }
                });
    }

    private void setLayoutManager(FeaturedContentDTO category) {
        // Keeps the top-level manager, saved once, so setRecycler can restore it when the category closes.
        if (oldManager == null) oldManager = mRecyclerView.getLayoutManager();
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        // A reseller category type of "grid" gives two columns, but only for non-player
        // categories; everything else is a single column.
        if (reseller != null && !category.isPlayerCategory() && reseller.getAppLayoutCategoryType() != null && reseller.getAppLayoutCategoryType().equals("grid"))
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        else
            mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
    }

    @Override
    public void play(FeaturedContentDTO content, List<FeaturedContentDTO> categoryContentList) {
        // Reuses an existing player fragment by switching its content; otherwise it replaces the
        // container with a new player and moves the list to the player adapter. mSelectedCategory
        // must be set for the new-player branch, which reads its id.
        mPlayingContent = content;

        Fragment fragment = getChildFragmentManager().findFragmentByTag(PartAppLayoutPlayerFragment.TAG);
        if (fragment != null) {
            ((PartAppLayoutPlayerFragment) fragment).playContent(content);
        } else {
            getChildFragmentManager().beginTransaction().replace(mContainer.getId(), PartAppLayoutPlayerFragment.newInstance(content, categoryContentList, mSelectedCategory.getId()), PartAppLayoutPlayerFragment.TAG).commit();
            mRecyclerView.setAdapter(new AppLayoutPlayerAdapter(getContext(), categoryContentList, appLayout, AppLayoutMixedContentFragment.this, content));
        }
        mMainLayoutCallback.setTooblarOpen(false);
    }

    /**
     * Forwards the position to the player fragment when one exists, and does nothing otherwise.
     */
    public void setPosition(int position, String id) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(PartAppLayoutPlayerFragment.TAG);
        if (fragment != null) {
            ((PartAppLayoutPlayerFragment) fragment).setPosition(position, id);
        }
    }

    /**
     * Returns true only when a player fragment exists and reports that it handled the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(PartAppLayoutPlayerFragment.TAG);
        return fragment != null && ((PartAppLayoutPlayerFragment) fragment).onKeyDown(keyCode, event);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isAdded()) return;
        // When shown with a category open, the host's pull-to-refresh is disabled again after a
        // 500 ms delay.
        if (mSelectedCategory != null && isVisibleToUser) {
            mSwipeRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mMainLayoutCallback != null) mMainLayoutCallback.setSwipeRefreshEnabled(false);
                }
            }, 500);
        }

        // The player child is resumed when this page becomes visible and paused when it is hidden.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(PartAppLayoutPlayerFragment.TAG);
        if (fragment == null) return;
        if (isVisibleToUser) {
            fragment.onResume();
        } else {
            fragment.onPause();
        }
    }
}
