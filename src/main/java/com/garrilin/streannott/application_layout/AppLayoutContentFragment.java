/*
 * Shows one application layout as a vertical list of category rows. The layout arrives as a
 * serialized argument and is kept in saved state across recreation. When the view is built, a
 * category list is assembled: a null entry first when continue watching is on, a generated
 * subscribed category before and/or after the real categories, and the real categories in between.
 * That list goes to a wrapper adapter together with the host's click listener, which is taken on
 * attach and released on detach.
 */
package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application_layout.adapter.AppLayoutWrapperAdapter;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.content.CategoryInfoDTO;
import com.garrilin.streannott.util.Helper;

import java.util.LinkedList;
import java.util.List;

public class AppLayoutContentFragment extends Fragment {

    /**
     * Layout to render, set in onCreate from the arguments or saved state; if it stays null, init
     * leaves the list empty.
     */
    private AppLayout appLayout;
    private OnItemClickListener onItemClickListener;
    private static final String ARG_APP_LAYOUT = "param1";

    public static AppLayoutContentFragment newInstance(AppLayout appLayout) {
        AppLayoutContentFragment fragment = new AppLayoutContentFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_APP_LAYOUT, appLayout);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            appLayout = (AppLayout) getArguments().getSerializable(ARG_APP_LAYOUT);
            // Arguments are cleared once read, so a recreated fragment takes the layout from its
            // saved state instead.
            getArguments().clear();
        }
        // This branch supplies the layout only when the arguments gave nothing, which is the case
        // after recreation because the arguments were cleared on first read.
        if (appLayout == null && savedInstanceState != null) {
            appLayout = (AppLayout) savedInstanceState.getSerializable(ARG_APP_LAYOUT);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the layout here is what lets onCreate recover it once the arguments are gone.
        outState.putSerializable(ARG_APP_LAYOUT, appLayout);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_application_layout_content, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.app_layout_wrapper_rv);
        // The layout manager is set before the early return, so the list is still a working, empty
        // RecyclerView when there is no data.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (appLayout == null || appLayout.getCategories() == null) {
            return;
        }

        try {
            // A null or unparseable color string throws, and the catch leaves the default
            // background.
            recyclerView.setBackgroundColor(Color.parseColor(appLayout.getMainBackgroundColor()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<CategoryDTO> categories = new LinkedList<>();

        if (appLayout != null && appLayout.getContinueWatching()) {
            // The adapter receives null as the first item for this row.
            categories.add(null);
        }

        // The empty check matters because createSubscribedCategory copies the first real
        // category's language code, and get(0) on an empty list would throw. Example: continue
        // watching on, top and bottom both on, categories [A, B] gives [null, S, A, B, S].
        if(appLayout.getShowSubscribedContentOnTop() && !appLayout.getCategories().isEmpty()){
            categories.add(createSubscribedCategory());
        }

        categories.addAll(appLayout.getCategories());

        if(appLayout.getShowSubscribedContentOnBottom() && !appLayout.getCategories().isEmpty()){
            categories.add(createSubscribedCategory());
        }

        AppLayoutWrapperAdapter wrapperAdapter =
                new AppLayoutWrapperAdapter(getContext(), categories, appLayout, onItemClickListener);
        wrapperAdapter.setHasStableIds(true);
        recyclerView.setAdapter(wrapperAdapter);
    }

    /**
     * Builds an active category of type "category" whose content is Helper.getSubscribed() and
     * whose single info entry is named from the subscribed string resource; it needs at least one
     * real category for the language code.
     */
    private CategoryDTO createSubscribedCategory() {
        CategoryDTO categoryDTO = new CategoryDTO();
        categoryDTO.setActive(true);
        categoryDTO.setContent(Helper.getSubscribed());
        categoryDTO.setId("");
        categoryDTO.setDefaultLanguageCode(appLayout.getCategories().get(0).getDefaultLanguageCode());
        categoryDTO.setImage("");
        categoryDTO.setOrder(0);
        categoryDTO.setType("category");

        CategoryInfoDTO categoryInfoDTO = new CategoryInfoDTO();
        categoryInfoDTO.setId("");
        categoryInfoDTO.setLanguageCode(appLayout.getCategories().get(0).getDefaultLanguageCode());
        categoryInfoDTO.setName(getString(R.string.subscribed));

        List<CategoryInfoDTO> categoryInfoDTOS = new LinkedList<>();
        categoryInfoDTOS.add(categoryInfoDTO);
        categoryDTO.setCategoryInfos(categoryInfoDTOS);

        return categoryDTO;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement OnItemClickListener, since this cast is not checked.
        onItemClickListener = (OnItemClickListener) getContext();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onItemClickListener = null;
    }
}
