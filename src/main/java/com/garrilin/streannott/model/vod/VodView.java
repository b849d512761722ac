package com.garrilin.streannott.model.vod;

import com.garrilin.streannott.adapter.recycler.VodsAdapter;

/**
 * One row of the VOD list: the category title and the adapter of its horizontal strip. The
 * adapter is kept here so its state outlives the row's view holder.
 */
public class VodView {

    private String title;
    private VodsAdapter adapter;

    public VodView(String title, VodsAdapter adapter) {
        this.title = title;
        this.adapter = adapter;
    }

    public String getTitle() {
        return title;
    }

    public VodsAdapter getAdapter() {
        return adapter;
    }
}
