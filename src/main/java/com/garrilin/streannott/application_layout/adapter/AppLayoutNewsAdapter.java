/*
 * Lists category and news items in a RecyclerView. A null first element in the data list stands
 * for a continue-watching header slot, and the first real item may use a larger featured layout.
 * getItemViewType detects that null marker, onCreateViewHolder builds the header or inflates the
 * category row, and onBindViewHolder fills rows straight from data at the adapter position, so the
 * null slot and the real items share one index space. A selectedItem index, moved by D-pad left
 * and right through the key listener installed on attach, marks its row as selected at bind time.
 * changeData swaps in a new list and resets that index.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvomex.imageloader.ImageLoader;
import com.zalvomex.imageloader.Utils;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application_layout.ContinueWatchingThumbviewSingleton;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class AppLayoutNewsAdapter extends RecyclerView.Adapter<AppLayoutNewsAdapter.ViewHolder> {

    /**
     * View type of the header slot; every other row reports 1.
     */
    private static final int TYPE_HEADER = 0;
    private final OnItemClickListener onItemClickListener;
    /**
     * Blurred default logo, decoded once in the constructor and shared by every row that has no
     * image URL.
     */
    private final Bitmap categoryPlaceholder;
    private int selectedItem = 0;
    private List<FeaturedContentDTO> data;
    private Context context;
    /**
     * Used only for the featured image; normal rows load through Picasso.
     */
    private final ImageLoader imageLoader;


    public AppLayoutNewsAdapter(Context context,
                                List<FeaturedContentDTO> data,
                                OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.data = data;
        this.imageLoader = ImageLoader.getInstance(context);
        this.categoryPlaceholder = Utils.blur(context, BitmapFactory.decodeResource(context.getResources(), R.mipmap.default_channel_logo));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // With no stored last played channel, the header slot gets an empty plain View, so
            // position 0 still exists but shows nothing.
            if (SharedPreferencesHelper.getLastPlayedChannel(SharedPreferencesHelper.getLastPlayedType()) == null) {
                return new ViewHolder(new View(context));
            }
            return new ViewHolder(ContinueWatchingThumbviewSingleton.getInstance().getView(context));
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The header is signalled by the data itself: only a null element 0 makes it. A null or
        // empty list gives normal rows only.
        return (position == 0 && data != null && data.size() > 0 && data.get(0) == null)
                ? TYPE_HEADER
                : 1;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        if (getItemViewType(position) == TYPE_HEADER)
            return;

        // No offset is subtracted, because the null header slot is itself element 0 of data.
        final int contentPosition = holder.getAdapterPosition();

        final FeaturedContentDTO item = data.get(contentPosition);

        // Only the first real item can use the featured layout. The featured flag is ignored
        // elsewhere.
        if (contentPosition == (data.get(0) == null ? 1 : 0) && item.getFeatured()) {
            // For example, with [null, A, B] only A at index 1 can be featured, and with [A, B]
            // only A at index 0.
            holder.wrapper.setVisibility(View.GONE);
            holder.featuredWrapper.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.getImage())) {
                imageLoader.setImage(holder.featuredImage, item.getImage());
            } else {
                holder.featuredImage.setImageBitmap(categoryPlaceholder);
            }
            holder.featuredText.setText(item.getName());
        } else {
            holder.wrapper.setVisibility(View.VISIBLE);
            holder.featuredWrapper.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.getImage())) {
                Picasso.get().load(item.getImage()).into(holder.image);
            } else {
                // Cancelling the pending request stops a slow Picasso load for this holder's
                // previous item from replacing the placeholder.
                Picasso.get().cancelRequest(holder.image);
                holder.image.setImageBitmap(categoryPlaceholder);
            }
            holder.text.setText(item.getName());
        }
        // The selected state is recomputed on every bind, and the row's default_selector
        // background draws it.
        holder.itemView.setSelected(contentPosition == selectedItem);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This position counts the null header slot, so the first real item reports 1 when
                // the header is present.
                onItemClickListener.onItemClick(item, contentPosition, null);
            }
        });
        setAnimation(holder.itemView);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    private void itemClick(int position) {
        // Wraps by the full list size, null slot included; the list must be non-empty.
        selectedItem = position % data.size();
    }

    @Override
    public int getItemCount() {
        // Counts the null header slot as a row. Unlike getItemViewType, this does not check data
        // for null.
        return data.size();
    }

    /**
     * Each row carries both the normal and the featured layout, and binding shows exactly one. For
     * the empty header View, these lookups return null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView image;
        private final ImageView featuredImage;
        private final TextView featuredText;
        private final TextView text;
        private final LinearLayout featuredWrapper;
        private final LinearLayout wrapper;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_category_image);
            text = view.findViewById(R.id.item_category_text);
            featuredText = view.findViewById(R.id.item_featured_text);
            featuredImage = view.findViewById(R.id.item_featured_iv);
            featuredWrapper = view.findViewById(R.id.item_featured);
            wrapper = view.findViewById(R.id.item_category_wrapper);

            view.setClickable(true);
            view.setFocusable(true);

            // The whole row, not just its image, is clickable, focusable and drawn with
            // default_selector, whose look follows setSelected in onBindViewHolder.
            view.setBackground(ContextCompat.getDrawable(context, R.drawable.default_selector));
        }

        @Override
        public void onClick(View v) {
            itemClick(this.getLayoutPosition());
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Move selection to the next item
                        return tryMoveSelection(manager, 1);
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Move selection to the previous item
                        return tryMoveSelection(manager, -1);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Notifies both the old and the new position, so the old row rebinds without its selected
     * look. For example, at 2 a RIGHT press rebinds rows 2 and 3, and row 3 becomes selected.
     */
    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
        int tryFocusItem = selectedItem + direction;

        // If still within valid bounds, move the selection, notify to redraw, and scroll
        if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
            notifyItemChanged(selectedItem);
            selectedItem = tryFocusItem;
            notifyItemChanged(selectedItem);
            lm.scrollToPosition(selectedItem);
            return true;
        }

        return false;
    }


    private void setAnimation(View viewToAnimate) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.item_fall_down);
        viewToAnimate.setAnimation(animation);
    }

    /**
     * Replaces the list wholesale, returns the selection to 0 and rebinds every row. A null first
     * element in the new list brings the header slot back.
     */
    public void changeData(List<FeaturedContentDTO> data) {
        this.data = data;
        selectedItem = 0;
        notifyDataSetChanged();
    }

}
