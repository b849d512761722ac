/*
 * Shows news videos cached in shared preferences in a grid with pull-to-refresh, with a
 * featured-content header on top when it is opened from tabs. onCreateView reuses one inflated
 * root view and one adapter across recreations, sets the column count in init, and fills the grid
 * through populateNews. onRefresh asks the server for user services and fills the grid again from
 * preferences after a delay. Tapping a priced video that has not been purchased opens its details,
 * in a way that depends on the host activity; any other tap starts the player with the video's
 * URL.
 */
package com.garrilin.streannott.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.VodActivityPager;
import com.garrilin.streannott.activity.VodDetailsActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.NewsAdapter;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.FeatureContentHelper;
import com.garrilin.streannott.util.HeaderGridView;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private HeaderGridView news_gridview;
    private int columns;
    /**
     * Kept across onCreateView calls, so returning to the fragment reuses the same view and any
     * header already added to it.
     */
    private View rootView;
    private NewsAdapter adapter;
    private SwipeRefreshLayout swipe_refresh_news_layout;
    /**
     * Read from the "from_tab" argument on each onCreateView, defaulting to false; the featured
     * header is added only when it is true.
     */
    private boolean fromTabs;

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_news, container, false);
        }
        fromTabs = false;
        Bundle bundle = getArguments();
        if(bundle != null){
            fromTabs = bundle.getBoolean("from_tab", false);
        }

        // init runs on every onCreateView, even with a reused rootView, so views are found again
        // and the orientation is read again.
        init(rootView);

        populateNews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }




    private void init(View view) {
        news_gridview = view.findViewById(R.id.news_gridview);

        swipe_refresh_news_layout = view.findViewById(R.id.swipe_refresh_news_layout);
        swipe_refresh_news_layout.setOnRefreshListener(this);

        columns = 2;

        int orientation = getResources().getConfiguration().orientation;
        // Portrait always gets 2 columns. In landscape the stored device kind picks the count: 3
        // for "phone", 5 for "tablet" and 6 for any other kind.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            columns = 2;
        } else if (SharedPreferencesHelper.getDevice().getKind().equals("phone")) {
            columns = 3;
        } else if (SharedPreferencesHelper.getDevice().getKind().equals("tablet")) {
            columns = 5;
        } else {
            columns = 6;
        }

        news_gridview.setNumColumns(columns);

        // The adapter is made once and kept, so its contents survive reuse of the view.
        if (adapter == null) {
            adapter = new NewsAdapter(getActivity());
        }

    }

    private void populateNews() {

        // Any refresh spinner is stopped first, even when no news is cached and the method returns
        // early.
        swipe_refresh_news_layout.setRefreshing(false);

        List<VideoOnDemandDTO> newsDTO = SharedPreferencesHelper.getNews();
        if (newsDTO == null) {
            return;
        }

        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();

        if (reseller != null && reseller.isEnableFeaturedContentScroll()
                && reseller.getFeaturedContents() != null && fromTabs){
            //add feature content header
            if(news_gridview.getHeaderViewCount() < 1){
                news_gridview.addHeaderView(FeatureContentHelper.createFeatureContent(getContext(), reseller, 1));
            }
        }

        List<VideoOnDemand> news = new ArrayList<VideoOnDemand>();
        for (VideoOnDemandDTO dto : newsDTO) {
            // Each DTO becomes a VideoOnDemand, keeping the cached order.
            VideoOnDemand vodMovie = new VideoOnDemand(dto, null);
            news.add(vodMovie);

        }

        adapter.clear();
        adapter.addAll(news);

        // The first fill attaches the adapter; later fills only notify it, since clear and addAll
        // have already replaced its items.
        if (news_gridview.getAdapter()!=null){
            adapter.notifyDataSetChanged();
        }else{
            news_gridview.setAdapter(adapter);
        }

        news_gridview.setOnItemClickListener((parent, view, position, id) -> {
            VideoOnDemand movie = (VideoOnDemand) parent.getItemAtPosition(position);
            if (movie == null) {
                return;
            }
            //  if the movie price is different than 0 and it is not purchased open Vod Details page
            if (movie.getPrice() != 0 && !SharedPreferencesHelper.movieIsPurchased(movie.getId())) {
                Context context = getActivity();
                // Only three hosts are handled: VodActivityPager swaps the details into
                // news_root_frame, MainLayoutActivity starts VodDetailsActivity, and
                // VodDetailsActivity swaps them into its wrapper. Any other host does nothing on
                // this tap. The back stack entry lets back return to the list.
                if (context instanceof VodActivityPager) {
                    FragmentManager fragmentManager = ((VodActivityPager) context).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    VodDetailsFragment fragment = VodDetailsFragment.newInstance(movie);
                    fragmentTransaction.replace(R.id.news_root_frame, fragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                } else if (context instanceof MainLayoutActivity) {
                    Intent next = new Intent(context, VodDetailsActivity.class);
                    next.putExtra("intentVod", movie);
                    context.startActivity(next);

                } else if (context instanceof VodDetailsActivity) {
                    FragmentManager fragmentManager = ((VodDetailsActivity) context).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    VodDetailsFragment fragment = VodDetailsFragment.newInstance(movie);
                    fragmentTransaction.replace(R.id.activity_vod_details_fragment_wrapper, fragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            } else {

                // Open Player
                Intent intentToPlayer = new Intent(getActivity(), LivePlayerWithAdsActivity.class);
                // Free or purchased videos go straight to the player, with the video, the
                // "fromVod" marker and a URL built from the video id.
                intentToPlayer.putExtra("from", "fromVod");
                intentToPlayer.putExtra("intentVod", movie);
                String url = ConnectionHelper.getVodURL(movie.getId());
                intentToPlayer.putExtra("URL", url);
                getActivity().startActivity(intentToPlayer);

            }
        });


    }


    @Override
    public void onRefresh() {
        RetrofitTasks.getOnlyUserServices(getActivity());
        // The request is not awaited. After a fixed 2000 ms the list is rebuilt from whatever the
        // preferences hold at that moment, and populateNews at once turns off the spinner that was
        // set just before it.
        swipe_refresh_news_layout.postDelayed(() -> {
            swipe_refresh_news_layout.setRefreshing(true);
            populateNews();
        }, 2000);
    }
}
