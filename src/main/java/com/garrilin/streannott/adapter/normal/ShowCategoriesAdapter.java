package com.garrilin.streannott.adapter.normal;

import android.content.Context;

/**
 * The shows tab's category grid. It is the same category cell as CategoriesAdapter.
 */
public class ShowCategoriesAdapter extends CategoriesAdapter {

    public ShowCategoriesAdapter(Context context) {
        super(context);
    }
}
