/*
 * Shows the content items of one category as a vertical list fetched from the API. The category
 * and a continue-watching flag arrive as arguments and survive recreation through saved state.
 * onCreateView triggers setAdapter, which sends an analytics event, requests the category's
 * content with the stored tokens and, on success, either swaps the data into the existing news
 * adapter or creates one. setAdapter is public, so a caller can reload a category and be told
 * through the completion listener once a request has either succeeded or failed.
 */
package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.application_layout.adapter.AppLayoutNewsAdapter;
import com.garrilin.streannott.interfaces.OnCompletionListener;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.content.CategoryInfoDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppLayoutDropdownFragment extends Fragment {

    private CategoryDTO category;
    /**
     * When true and a last played type is stored, a null placeholder is put first in the fetched
     * list.
     */
    private boolean showContinueWatching;
    private static final String ARG_CATEGORY = "param1";
    private static final String ARG_SHOW_CONTINUE_WATCHING = "param2";
    /**
     * Kept as a field so the asynchronous callback can reach the list; it is null until
     * onCreateView runs.
     */
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    public static AppLayoutDropdownFragment newInstance(CategoryDTO category, boolean showContinueWatching) {
        AppLayoutDropdownFragment fragment = new AppLayoutDropdownFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATEGORY, category);
        args.putBoolean(ARG_SHOW_CONTINUE_WATCHING, showContinueWatching);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = (CategoryDTO) getArguments().getSerializable(ARG_CATEGORY);
            showContinueWatching = getArguments().getBoolean(ARG_SHOW_CONTINUE_WATCHING);
            // Arguments are cleared once read, so after recreation the category is taken from the
            // saved instance state instead.
            getArguments().clear();
        }
        // The presence of the key, not the stored value, decides whether saved state overrides
        // what came from the arguments.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_CATEGORY)) {
            category = (CategoryDTO) savedInstanceState.getSerializable(ARG_CATEGORY);
            showContinueWatching = savedInstanceState.getBoolean(ARG_SHOW_CONTINUE_WATCHING);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are written because the arguments were cleared and cannot supply them again.
        outState.putSerializable(ARG_CATEGORY, category);
        outState.putBoolean(ARG_SHOW_CONTINUE_WATCHING, showContinueWatching);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_layout_dropdown, container, false);
        return init(view);
    }

    private View init(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        // The first load passes no completion listener.
        setAdapter(category, null);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnItemClickListener)
            onItemClickListener = (OnItemClickListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onItemClickListener = null;
    }

    public void setAdapter(CategoryDTO category, OnCompletionListener mCallback) {
        // Without a category or an id, no request is made and the completion listener is not
        // called.
        if (category == null || category.getId() == null) {
            return;
        }

        // Any failure while building the event, such as an empty info list, is swallowed so the
        // request still goes out.
        try {
            new FirebaseAnalyticsBundleBuilder()
                    .appendCategoryId(category.getId())
                    .appendCategoryName(category.getCategoryInfos().get(0).getName())
                    .buildAndSend("OpenCategory");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both tokens are read from SharedPreferencesHelper at call time; enqueue sends the
        // request asynchronously and reports back through the callback below.
        Call<List<FeaturedContentDTO>> call = AppController.getInstance().getApiInterface().getContentByCategories(
                SharedPreferencesHelper.getFullAccessToken(), SharedPreferencesHelper.getXAuthToken(), category.getId());
        call.enqueue(new Callback<List<FeaturedContentDTO>>() {
            @Override
            public void onResponse(@NonNull Call<List<FeaturedContentDTO>> call, @NonNull Response<List<FeaturedContentDTO>> response) {
                // The null check on the list covers a response that arrives before a view exists.
                if (response.isSuccessful() && response.body() != null && recyclerView != null) {
                    List<FeaturedContentDTO> list = response.body();

                    if(showContinueWatching && SharedPreferencesHelper.getLastPlayedType() != null && list != null) {
                        // Example: a response [A, B] becomes [null, A, B], so the placeholder
                        // takes the first row; the response's own list is changed in place.
                        list.add(0,null);
                    }

                    // Later calls reuse the adapter and only change its data; the layout manager
                    // and adapter are created on the first successful response.
                    if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof AppLayoutNewsAdapter) {
                        ((AppLayoutNewsAdapter) recyclerView.getAdapter()).changeData(list);
                    } else {
                        AppLayoutNewsAdapter appLayoutNewsAdapter = new AppLayoutNewsAdapter(recyclerView.getContext(), list, onItemClickListener);
                        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                        recyclerView.setAdapter(appLayoutNewsAdapter);
                    }
                } else {
                    // Wrapped so a failure while logging cannot skip the completion callback
                    // below.
                    try {
                        Logger.log("getContentByCategories error 1 " + response.code() + " " + response.errorBody());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs for both successful and failed responses.
                if (mCallback != null) {
                    mCallback.onComplete();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<FeaturedContentDTO>> call, @NonNull Throwable t) {
                Logger.logError("getContentByCategories error 2", t);
                // Network failures complete as well, so a caller always hears back once a request
                // has been sent.
                if (mCallback != null)
                    mCallback.onComplete();
            }
        });
    }
}
