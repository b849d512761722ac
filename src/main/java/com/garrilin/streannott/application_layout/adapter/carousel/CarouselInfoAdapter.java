/*
 * Supplies ViewPager pages for a featured-content carousel, each page a CarouselFrameLayout built
 * from its item. Each page is made focusable, given a selector background and wired to report
 * clicks to the listener. A new page requests focus when the previously focused view was a page of
 * this same adapter.
 */
package com.garrilin.streannott.application_layout.adapter.carousel;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.garrilin.streannott.R;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.CarouselFrameLayout;

import java.util.List;

public class CarouselInfoAdapter extends PagerAdapter {
    /**
     * Differs from CarouselAdapter's tag, so each adapter reacts only to focus on its own pages.
     */
    public static final String TAG = "CarouselInfoAdapter";

    private final List<FeaturedContentDTO> data;
    private final Context context;
    private final OnItemClickListener mListener;

    public CarouselInfoAdapter(Context context, List<FeaturedContentDTO> data, OnItemClickListener listener) {
        this.data = data;
        this.context = context;
        mListener = listener;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull final ViewGroup collection, final int position) {

        FeaturedContentDTO carouselData = data.get(position);

        // Captured before the new card is attached, so the check below looks at the view focused
        // beforehand; context must be an Activity for this cast.
        View variantView = ((Activity)context).getCurrentFocus();

        CarouselFrameLayout cardView = new CarouselFrameLayout(collection.getContext(), carouselData);

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(false);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(carouselData, position, null);
            }
        });
        cardView.setPadding(2, 2, 2, 2);
        cardView.setTag(TAG);
        cardView.setBackground(ContextCompat.getDrawable(context, R.drawable.default_selector));
        // Index 0 places the new card first among the container's children.
        collection.addView(cardView, 0);

        // Keep focus inside the carousel when another page held it
        if (variantView != null
                && variantView.getTag() != null
                && variantView.getTag().equals(TAG)) {
            cardView.requestFocus();
        }

        return cardView;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
        // Pages are their own key objects, so an identity comparison is enough.
        return arg1 == arg0;
    }

    @Override
    public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
        container.removeView((View) object);
    }
}
