package com.garrilin.streannott.adapter.recycler;

/**
 * Click on a recycler item; item is the clicked model object.
 */
public interface ItemClickInterface {
    void onItemClick(Object item);
}
