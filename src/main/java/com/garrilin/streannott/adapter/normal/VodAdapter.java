/*
 * Lays out a vertical list of VOD rows. Each non-null VodView shows a title above a horizontal
 * nested RecyclerView that is driven by the item's own adapter. A null entry at position 0 shows a
 * featured-content view built by FeatureContentHelper instead. The first time that featured view
 * is bound, setScroll scrolls its inner list to fcPosition/currentX and adds a listener that
 * reports the first visible position and its left offset through PositionCallback.
 * onBindViewHolder and setScroll share featuredDrawn and scrollSet, and featuredDrawn must be true
 * before setScroll is called or it does nothing.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.interfaces.PositionCallback;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.vod.VodView;
import com.garrilin.streannott.util.FeatureContentHelper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class VodAdapter extends RecyclerView.Adapter<VodAdapter.ViewHolder> {
    private final Context context;
    private final List<VodView> data;
    /**
     * currentX is a pixel offset and fcPosition an item position in the featured list; both are
     * used only once, in scrollToPositionWithOffset.
     */
    private int currentX;
    private int fcPosition;
    /**
     * Makes setScroll run once per adapter, so the scroll listener is added only once and the
     * restored scroll is not applied again when the featured row is rebound.
     */
    private boolean scrollSet;
    private boolean featuredDrawn;
    private PositionCallback positionCallback;


    public VodAdapter(Context context, List<VodView> data, int currentX, int fcPosition, PositionCallback positionCallback) {
        this.context = context;
        this.data = data;
        this.currentX = currentX;
        this.fcPosition = fcPosition;
        this.positionCallback = positionCallback;
    }

    @Override
    public VodAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listview_vod, parent, false);

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(VodAdapter.ViewHolder holder, int position) {
        VodView item = data.get(position);

        // Position 0 and odd positions are transparent, and other even positions get the
        // translucent black, e.g. 2 and 4 are striped while 1 and 3 are not; both branches set a
        // colour because recycled holders keep the old one.
        if (position % 2 == 0 && position != 0) {
            holder.vod_item_wrapper.setBackgroundColor(context.getResources().getColor(R.color.black_background_alpha));
        } else {
            holder.vod_item_wrapper.setBackgroundColor(Color.TRANSPARENT);
        }
        // A recycled holder may have been collapsed to GONE by a null row at a non-zero position,
        // so it is made visible again first.
        holder.vod_item_wrapper.setVisibility(View.VISIBLE);

        if (item == null) {
            // This item is null because its a featured content.
            // This fake item holds the FeaturedContent.
            if (position != 0) {
                // A null entry anywhere but position 0 collapses the whole row.
                holder.vod_item_wrapper.setVisibility(View.GONE);
                return;
            }

            ResellerDTO resellerDTO = SharedPreferencesHelper.getFullReseller();
            // Hidden while the child is added and the scroll is set, then shown again before this
            // bind returns.
            holder.featured_content_wrapper.setVisibility(View.INVISIBLE);
            // The featured view is added only once per holder; a holder that already has a child
            // keeps it, and the reseller read above is then unused.
            if (holder.featured_content_wrapper.getChildCount() == 0) {
                holder.featured_content_wrapper.addView(FeatureContentHelper.createFeatureContent(context, resellerDTO, 0));
            }

            // Must be set before setScroll, which returns without doing anything while this flag
            // is false.
            featuredDrawn = true;
            if (!scrollSet) {
                setScroll(holder);
                scrollSet = true;
            }
            holder.featured_content_wrapper.setVisibility(View.VISIBLE);
            holder.recyclerView.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
        } else {
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            holder.featured_content_wrapper.setVisibility(View.GONE);

            if (item.getTitle() != null) {
                holder.title.setText(item.getTitle());
            }

            // Each bind gives the holder's nested list a new horizontal layout manager, replacing
            // any earlier one.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            holder.recyclerView.setLayoutManager(linearLayoutManager);
            // The nested adapter belongs to the VodView item, so the same adapter instance backs
            // the row each time that item is bound.
            holder.recyclerView.setAdapter(item.getAdapter());
        }
    }

    /**
     * Assumes child 0 of the wrapper is a LinearLayout whose child 0 is a RecyclerView with a
     * LinearLayoutManager; any cast or null failure is caught and printed, and the scroll is then
     * left where it is.
     */
    private void setScroll(ViewHolder holder) {
        if (featuredDrawn) {
            try {
                // get the featured content recycler view from the layout
                RecyclerView rv = (RecyclerView) ((LinearLayout) holder.featured_content_wrapper.getChildAt(0)).getChildAt(0);

                // just listen when scrolling to detect the position and offset of the first visible element
                rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        LinearLayoutManager lm = ((LinearLayoutManager) rv.getLayoutManager());

                        // When nothing is visible this is NO_POSITION (-1), findViewByPosition
                        // gives null, and the reported offset is 0.
                        int position = lm.findFirstVisibleItemPosition();
                        View firstView = lm.findViewByPosition(position);
                        // The offset is negative when the first item is partly off the left edge,
                        // e.g. -40; passed back later as currentX, scrollToPositionWithOffset
                        // gives the same partial scroll.
                        float leftPos = firstView != null ? firstView.getLeft() : 0;

                        positionCallback.position(position);
                        positionCallback.offset((int) leftPos);
                    }
                });

                LinearLayoutManager lm = ((LinearLayoutManager) rv.getLayoutManager());

                // Scrolls the featured list to the saved item and pixel offset passed to the
                // constructor.
                lm.scrollToPositionWithOffset(fcPosition, currentX);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final LinearLayout vod_item_wrapper;
        public final TextView title;
        public final RecyclerView recyclerView;
        public final FrameLayout featured_content_wrapper;

        public ViewHolder(View view) {
            super(view);
            vod_item_wrapper = view.findViewById(R.id.vod_item_wrapper);
            title = view.findViewById(R.id.title_vod);
            recyclerView = view.findViewById(R.id.recycle_view_vod);
            featured_content_wrapper = view.findViewById(R.id.featured_content_wrapper);

            // The row containers never take focus themselves, so focus can only land on focusable
            // views inside them.
            view.setFocusable(false);
            title.setFocusable(false);
            recyclerView.setFocusable(false);
            vod_item_wrapper.setFocusable(false);
        }

    }
}
