package com.garrilin.streannott.listener;

import java.util.List;

/**
 * Clicks on application layout items, and the pull-to-refresh request of the layout screens.
 * objectList is the list the item belongs to, or null.
 */
public interface OnItemClickListener {
    void onItemClick(Object object, int position, List<?> objectList);

    void refresh();
}
