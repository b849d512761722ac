/*
 * Supplies one full-size image view per page to a ViewPager from a list of image URLs. When the
 * list has more than one URL it reports 20000 pages and maps each page to a URL by taking the page
 * number modulo the list size, so the images repeat in order. Images load through Picasso, clicks
 * report the URL and its index in the list, and the shared TAG lets setPrimaryItem tell carousel
 * views apart from other focused views.
 */
package com.zalvomex.carousel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.zalvomex.imageloader.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SimpleCarouselAdapter extends PagerAdapter {
    public static final String TAG = "SimpleCarouselAdapter";
    private final List<String> data;
    private final Context context;
    private final ImageLoader imageLoader;
    private final SimpleCarouselAdapter.OnItemClickListener mListener;

    public SimpleCarouselAdapter(Context context, List<String> data, OnItemClickListener mListener) {
        this.data = data;
        this.context = context;
        this.mListener = mListener;
        this.imageLoader = ImageLoader.getInstance(context);
    }

    public interface OnItemClickListener {
        void itemClicked(View view, String url, int position);
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        int itemPosition = position;
        // Page 9 with 4 URLs maps to index 1; pages below the list size are used as they are.
        if (itemPosition >= data.size()) {
            itemPosition = itemPosition % data.size();
        }
        final String item = data.get(itemPosition);
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.view_pager_item, container, false);


        // Focusable so setPrimaryItem can move focus onto the shown page.
        imageView.setFocusable(true);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // A null or empty URL leaves the image view without a picture.
        if (!TextUtils.isEmpty(item)) {
            Picasso.get().load(item).into(imageView);
        }
        if (mListener != null) {
            // The listener receives the list index, not the pager page: page 9 with 4 URLs reports
            // 1.
            final int finalPosition = itemPosition;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.itemClicked(view, item, finalPosition);
                }
            });
        }
        imageView.setTag(TAG);
        Log.i(TAG, "instantiateItem saved to cache: " + itemPosition);

        container.addView(imageView);
        return imageView;

    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        View primaryView = (View) object;
        // if another carousel item currently has focus, move the focus to the shown item
        View currentFocus = null;
        if (context instanceof Activity) {
            currentFocus = ((Activity) context).getCurrentFocus();
        }
        // Only views tagged by this adapter lose focus, so focus held by unrelated views is left
        // alone.
        if (currentFocus != null && currentFocus != primaryView && currentFocus.getTag() != null && currentFocus.getTag().equals(TAG)) {
            currentFocus.clearFocus();
            primaryView.requestFocus();
        }
    }

    /**
     * One URL gives a single page and an empty list gives none, so neither case scrolls endlessly.
     */
    @Override
    public int getCount() {
        // a large count lets the pager scroll as if it were endless
        if (data.size() > 1)
            return 20000;
        else
            return data.size();
    }

    /**
     * Number of distinct URLs, as opposed to the page count reported to the pager.
     */
    public int getRealCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the view itself as the page key.
        return object == view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
