/*
 * Supplies ViewPager pages for a carousel of featured content, each page a focusable,
 * selector-backed frame holding one image. The image is loaded as an animated GIF or through
 * Picasso, depending on its URL extension. Clicking a page reports its item and position to the
 * listener, and a newly built page takes over focus when another page of this carousel held it.
 */
package com.garrilin.streannott.application_layout.adapter.carousel;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.zalvomex.gif.GifImageView;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;

import java.util.List;

public class CarouselAdapter extends PagerAdapter {

    /**
     * Set on every page so the focus check can recognise this carousel's own pages.
     */
    public static final String TAG = "PagerAdapter";


    private final List<FeaturedContentDTO> data;
    private final Context context;
    private final OnItemClickListener mListener;

    public CarouselAdapter(Context context, List<FeaturedContentDTO> data, OnItemClickListener listener) {
        this.data = data;
        this.context = context;
        mListener = listener;
    }

    @Override
    public Object instantiateItem(@NonNull final ViewGroup collection, final int pos) {
        final FeaturedContentDTO dto = data.get(pos);
        LinearLayout ll = new LinearLayout(collection.getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ll.setLayoutParams(mLayoutParams);
        // Keeps a page at least one action bar tall, whatever size its image has.
        ll.setMinimumHeight((int) context.getResources().getDimension(R.dimen.action_bar_height));

        GifImageView gifImageView = new GifImageView(context);
        gifImageView.setLayoutParams(mLayoutParams);
        gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A null or empty URL shows the default channel logo instead of loading anything.
        if (TextUtils.isEmpty(dto.getImage())) {
            gifImageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.default_channel_logo));
        } else {
            // For example, ".../promo.gif" yields "gif" and is played by the GIF view; any other
            // extension, or none, goes to Picasso.
            if (MimeTypeMap.getFileExtensionFromUrl(dto.getImage()).equals("gif")) {
                gifImageView.load(dto.getImage());
            } else {
                Picasso.get().load(dto.getImage()).into(gifImageView);
            }
        }

        ll.addView(gifImageView);

        ll.setFocusable(true);
        ll.setFocusableInTouchMode(false);
        // The listener gets the item and its page index; the third argument is always null here.
        ll.setOnClickListener(v -> mListener.onItemClick(dto, pos, null));
        ll.setPadding(2, 2, 2, 2);
        ll.setTag(TAG);
        ll.setBackground(ContextCompat.getDrawable(context, R.drawable.default_selector));
        // Index 0 puts the page first among the container's children.
        collection.addView(ll, 0);

        // Move focus to the new page if another carousel page held it
        View focusedView = ((Activity) context).getCurrentFocus();
        if (focusedView != null && focusedView.getTag() != null && focusedView.getTag().equals(TAG)) {
            focusedView.clearFocus();
            ll.requestFocus();
        }
        return ll;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
        // The page view itself is the key object returned by instantiateItem, so an identity
        // comparison suffices.
        return arg1 == arg0;
    }

    @Override
    public void destroyItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
        container.removeView((View) object);
    }
}
