/*
 * Shows featured content as clickable images in a RecyclerView. Each click opens a screen chosen
 * by the item's type string. When infinite looping is on, the adapter reports Integer.MAX_VALUE
 * items and maps each layout position onto the real list with a modulo. Two selection fields are
 * shared between item clicks and D-pad key handling on the attached RecyclerView: the layout
 * position and the real list index. Each bound position's image width is stored for later lookup.
 */
package com.garrilin.streannott.adapter.recycler;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.RadioActivity;
import com.garrilin.streannott.activity.VodActivityPager;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.model.content.BannerDTO;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.selfie_ads.SelfieAdCreateActivity;
import com.garrilin.streannott.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeaturedAdapter extends RecyclerView.Adapter<FeaturedAdapter.ViewHolder> {

    /**
     * The backing list is used as given, with no copy. In loop mode it must be non-empty, because
     * positions are reduced modulo its size.
     */
    private List<FeaturedContentDTO> featured;
    private Context context;
    /**
     * Maps a layout position to the image width seen when that position was last bound. In loop
     * mode there can be one key for each distinct virtual position bound.
     */
    private Map<Integer, Integer> itemWidths;
    /**
     * Index into featured, always in the range 0 to size-1, derived from selectedPosition with a
     * modulo.
     */
    private int selectedItem = 0;
    /**
     * Layout position of the selection (a virtual position in loop mode).
     */
    private int selectedPosition = 0;
    /**
     * Boxed, so every read checks for null before unboxing.
     */
    private Boolean allowInfinityLoop = false;

    // Pass in the context and feed data in the constructor
    public FeaturedAdapter(Context context, List<FeaturedContentDTO> featured, boolean allowInfinityLoop) {
        this.context = context;
        this.featured = featured;
        this.allowInfinityLoop = allowInfinityLoop;
        itemWidths = new HashMap<>();
        Logger.log("allowInfinityLoop: " + allowInfinityLoop);
    }

    // Inflate the layout when viewholder created
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context; the context field is used later to start activities.
        Context context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = inflater.inflate(R.layout.item_featured, parent, false);
        return new ViewHolder(view);
    }

    // Populate data into the item through a holder.
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        FeaturedContentDTO featuredContent;

        // Example in loop mode: with 5 items, position 12 binds item 12 % 5 = 2.
        if (allowInfinityLoop == null || !allowInfinityLoop) {
            featuredContent = featured.get(position);
        } else {
            // in an infinite loop the position wraps around the real data set
            featuredContent = featured.get(position % featured.size());
        }


        if (featuredContent.getImage() != null && !featuredContent.getImage().trim().equals("")) {
            Picasso.get().load(featuredContent.getImage()).into(holder.featured_imageview);
        } else {
            // Cancels any pending Picasso load into this recycled view so an older request cannot
            // fill it later, then clears the previous image.
            Picasso.get().cancelRequest(holder.featured_imageview);
            holder.featured_imageview.setImageDrawable(null);
        }

        // Every bound image is marked selected, whatever selectedItem holds.
        holder.featured_imageview.setSelected(true);

        holder.featured_imageview.setTag(featuredContent.getName());

        // This replaces the holder's own click listener set in its constructor, so the selection
        // update is repeated here by calling itemClick first.
        holder.featured_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick(holder, holder.getLayoutPosition());
                // The type is compared against fixed strings. A type that matches none of them
                // only updates the selection.
                if (featuredContent.getType().equals("channel")) {
                    if (featuredContent.getChannel() != null) {
                        Intent player = new Intent(context, LivePlayerWithAdsActivity.class);
                        // The channel payload is wrapped in a new Channel before being passed as
                        // an extra.
                        player.putExtra("intentChannel", new Channel(featuredContent.getChannel()));
                        player.putExtra("from", "fromChannels");

                        context.startActivity(player);
                    }
                } else if (featuredContent.getType().equals("banner")) {

                    BannerDTO banner = featuredContent.getBanner();
                    if (featuredContent.getBanner() != null) {
                        // A banner opens the web view only when its action is "web" and its URL
                        // contains "http"; otherwise the click does nothing more.
                        if (banner.getClickAction() != null && banner.getClickAction().equals("web")) {
                            if (banner.getClickUrl() != null && banner.getClickUrl().contains("http")) {
                                Intent webView = new Intent(context, WebViewActivity.class);
                                webView.putExtra("intentWebURL", banner.getClickUrl());
                                context.startActivity(webView);
                            }
                        }
                    }

                } else if (featuredContent.getType().equals("radio")) {

                    if (featuredContent.getRadio() != null) {
                        Intent radioIntent = new Intent(context, RadioActivity.class);
                        // The radio payload is only checked for null and is not passed to
                        // RadioActivity.
                        context.startActivity(radioIntent);
                    }

                } else if (featuredContent.getType().equals("vod")) {

                    if (featuredContent.getVod() != null) {
                        Intent movies = new Intent(context, VodActivityPager.class);
                        // Vod, show and news items all open VodActivityPager with the payload
                        // under "intentVod". They differ only in the "from" value.
                        movies.putExtra("intentVod", featuredContent.getVod());
                        movies.putExtra("from", "movies");
                        context.startActivity(movies);
                    }

                } else if (featuredContent.getType().equals("show")) {

                    if (featuredContent.getShow() != null) {

                        Intent tvshows = new Intent(context, VodActivityPager.class);
                        tvshows.putExtra("intentVod", featuredContent.getShow());
                        tvshows.putExtra("from", "tvshows");

                        context.startActivity(tvshows);
                    }

                } else if (featuredContent.getType().equals("news")) {

                    if (featuredContent.getNews() != null) {

                        Intent tvnews = new Intent(context, VodActivityPager.class);
                        tvnews.putExtra("intentVod", featuredContent.getNews());
                        tvnews.putExtra("from", "tvnews");

                        context.startActivity(tvnews);
                    }
                } else if (featuredContent.getType().equals("selfie_ads")) {
                    // Unlike the other types, this one has no payload check before starting its
                    // activity.
                    Intent tvnews = new Intent(context, SelfieAdCreateActivity.class);
                    context.startActivity(tvnews);
                }

            }
        });


        // getWidth() returns 0 if the view has not been laid out yet, so the stored width can be
        // 0.
        itemWidths.put(position, holder.featured_imageview.getWidth());
    }

    public void itemClick(ViewHolder viewHolder, int position) {
        // Example: with 5 items, a click at virtual position 12 stores selectedItem 2 and
        // selectedPosition 12.
        int realPosition = position % featured.size();//if it is infinity loop, position will be bigger than real data set

        selectedItem = realPosition;
        selectedPosition = position;

    }

    // Return the total count of items
    @Override
    public int getItemCount() {

        // Checked on every call, so the count can only be Integer.MAX_VALUE when all four loop
        // conditions hold.
        int currentapiVersion = Build.VERSION.SDK_INT;
        // Looping also needs KITKAT or later and a non-empty list; otherwise the plain list size is reported.
        if (allowInfinityLoop != null && allowInfinityLoop && currentapiVersion >= Build.VERSION_CODES.KITKAT
                && featured != null && !featured.isEmpty()) {
            // Reports an effectively endless list; onBindViewHolder wraps each position back into
            // the real data.
            return Integer.MAX_VALUE;
        } else {
            if (featured != null) {
                return featured.size();
            } else {
                return 0;
            }
        }
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView featured_imageview;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View view) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(view);

            // Only the image gets click and focus listeners; the root view is just made clickable.
            view.setClickable(true);


            featured_imageview = (ImageView) view.findViewById(R.id.featured_imageview);

            featured_imageview.setOnClickListener(this);

            // A focused image gets 2px padding and the selector background, which frames it as a
            // border. Losing focus restores zero padding and a transparent background.
            featured_imageview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        v.setPadding(2, 2, 2, 2);
                        v.setBackground(ContextCompat.getDrawable(context, R.drawable.default_selector));
                    } else {
                        v.setPadding(0, 0, 0, 0);
                        v.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    }
                }
            });


        }

        /**
         * Used only until onBindViewHolder installs its own listener on the same image.
         */
        @Override
        public void onClick(View v) {
            itemClick(ViewHolder.this, getLayoutPosition());
        }
    }

    public int getViewWidthAtPosition(int position) {
        // The position must have been bound at least once. Otherwise get returns null and unboxing
        // it to int throws NullPointerException.
        return itemWidths.get(position);
    }


    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);


        // Key handling is on the RecyclerView itself, so it only runs while the RecyclerView
        // receives the key events.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Only key-down events for left and right are handled. Returning false for every
                // other key lets normal focus and key handling continue.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return tryMoveSelection(layoutManager, recyclerView, 1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return tryMoveSelection(layoutManager, recyclerView, -1);
                    }
                }
                return false;
            }

        });

    }

    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, RecyclerView recyclerView, int direction) {
        // Moves from the layout position, not the real index, so in loop mode the selection can
        // keep advancing past the end of the data.
        int nextSelectItem = selectedPosition + direction;

        // If still within valid bounds, move the selection, notify to redraw, and scroll
        if (nextSelectItem >= 0 && nextSelectItem < getItemCount()) {
            selectedPosition = nextSelectItem;
            // Example: with 5 items, moving right from 6 to 7 sets selectedItem to 2.
            selectedItem = nextSelectItem % featured.size();
            // selectedPosition is updated first, so the rebind and the scroll both target the new
            // position. Returning true consumes the key.
            notifyItemChanged(selectedPosition);
            lm.scrollToPosition(selectedPosition);
            return true;
        }

        return false;
    }
}
