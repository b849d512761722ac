/*
 * Shows a layout's external URL in an in-app web view with its own progress bar, optionally
 * preceded by the shared continue-watching view. The layout is read from the arguments and kept in
 * saved state. init puts the continue-watching view at the top of the scroll container and then,
 * if a URL exists, drives the progress wrapper from the web view's progress callback and loads the
 * URL. When the fragment stops being visible to the user, the page is reloaded by script.
 */
package com.garrilin.streannott.application_layout;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.util.WebViewRedirectResolver;

public class AppLayoutExternalUrlFragment extends Fragment {

    public static final String TAG = "AppLayoutExternalUrlFragment";

    private AppLayout appLayout;
    /**
     * Kept as a field so setUserVisibleHint can reach the page after init.
     */
    private WebViewRedirectResolver mWebView;
    private static final String ARG_APP_LAYOUT = "param1";

    public static AppLayoutExternalUrlFragment newInstance(AppLayout appLayout) {
        AppLayoutExternalUrlFragment fragment = new AppLayoutExternalUrlFragment();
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
            getArguments().clear();
        }
        // Only falls back to saved state when the cleared arguments gave no layout.
        if (appLayout == null && savedInstanceState != null) {
            appLayout = (AppLayout) savedInstanceState.getSerializable(ARG_APP_LAYOUT);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARG_APP_LAYOUT, appLayout);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_application_layout_external, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        if(appLayout !=null)
        {
            if(appLayout.getContinueWatching())
            {
                LinearLayout linearLayout = view.findViewById(R.id.nested_sv_container);
                // Index 0 puts the view above the container's other children.
                linearLayout.addView(ContinueWatchingThumbviewSingleton.getInstance().getView(getContext()),0);
            }
        }
        mWebView = view.findViewById(R.id.app_layout_ww);
        // The web view's own progress display is turned off; the wrapper and bar below show
        // progress instead.
        mWebView.showProgress(false);
        ViewGroup wrapper = view.findViewById(R.id.external_url_progress_wrapper);
        ProgressBar pb = view.findViewById(R.id.external_url_pb);
        // Without a URL, the web view stays empty and no progress callback is set.
        if (appLayout == null || appLayout.getExternalUrl() == null)
            return;

        mWebView.setProgressCallback(progress -> {
            // At 100 the wrapper is hidden and the bar reset to 0, so the next load starts from
            // empty; any lower value shows the wrapper again.
            if (progress==100) {
                wrapper.setVisibility(View.GONE);
                pb.setProgress(0);
            } else if (wrapper.getVisibility() != View.VISIBLE) {
                wrapper.setVisibility(View.VISIBLE);
            }
            // The animated setProgress overload exists only from API 24 (N).
            if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.N) {
                pb.setProgress(progress, true);
            }
            else {
                pb.setProgress(progress);
            }

        });

        mWebView.loadUrl(appLayout.getExternalUrl());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        //reload the page when the fragment is hidden
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view is built or while detached, the web view is absent and nothing is
        // reloaded.
        if (isAdded() && mWebView != null) {
            if (!isVisibleToUser) {
                // Setting document.location to itself makes the page reload in place.
                mWebView.loadUrl("javascript:document.location=document.location");
            }
        }
    }
}
