/*
 * Feeds the carousel with image URLs. For two or more URLs it reports a fixed large count, and
 * positions repeat the data through modulo. Each bound item loads its URL with Picasso, and taps
 * report the wrapped index to the OnItemClickListener. D-pad left and right on the attached
 * RecyclerView move selectedItem by one and scroll to it. Rebinding passes focus to the newly
 * bound image.
 */
package com.zalvomex.infiniterecyclerview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvomex.imageloader.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SimpleInfiniteAdapter extends RecyclerView.Adapter<SimpleInfiniteAdapter.ViewHolder> {

    private static final String TAG = "SimpleInfiniteAdapter";

    private List<String> data;
    private ImageLoader imageLoader;
    private Context context;

    private OnItemClickListener mOnItemClickListener;

    /**
     * Raw adapter position (0..getItemCount()-1) used for D-pad moves; taps and key presses set
     * it.
     */
    private int selectedItem = 0;
    private int lastPosition = 0;

    public SimpleInfiniteAdapter(Context ctx, List<String> data, OnItemClickListener l) {
        this.mOnItemClickListener = l;
        this.context = ctx;
        this.data = data;
        imageLoader = ImageLoader.getInstance(ctx);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_simple_adapter, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Maps a virtual position onto the data; e.g. with 3 URLs, position 10000 binds 10000 % 3
        // = 1.
        int pos = position >= data.size() ? position % data.size() : position;

        String imageUrl = data.get(pos);

        if(!TextUtils.isEmpty(imageUrl)) {
            Picasso.get().load(imageUrl).into(holder.contentIv);
        } else {
            // Cancels any load still pending for this recycled view so an earlier URL's image
            // cannot land afterwards, then clears the old picture.
            Picasso.get().cancelRequest(holder.contentIv);
            holder.contentIv.setImageDrawable(null);
        }

        // The tag marks item images so the focus check below can recognise them.
        holder.contentIv.setTag(TAG);

        View currentView = null;
        if (context instanceof Activity) {
            currentView = ((Activity) context).getCurrentFocus();
        }

        // Only when the context is an Activity and its focused view is one of these item images
        // does focus move to the image just bound.
        if(currentView != null && currentView.getTag() != null && currentView.getTag().equals(TAG)) {
            currentView.clearFocus();
            holder.contentIv.requestFocus();
        }
    }

    private void itemClick(ViewHolder holder, int position) {
        // The listener gets the wrapped data index, while selectedItem keeps the raw position.
        int nextIndex = position % data.size();
        selectedItem = position;
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClicked(nextIndex, data.get(nextIndex));
        }
    }

    @Override
    public int getItemCount() {
        // Two or more items get 20000 virtual positions; zero or one item is shown as is, with no
        // wrapping.
        if(data.size() > 1) {
            return 20000;
        }
        else {
            return data.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView contentIv;

        public ViewHolder(View view) {
            super(view);

            view.setClickable(true);
            view.setOnClickListener(this);

            contentIv = view.findViewById(R.id.item_iv);
            // Focusable for key navigation only; in touch mode, taps go to the item view's click
            // listener.
            contentIv.setFocusable(true);
            contentIv.setFocusableInTouchMode(false);
        }

        @Override
        public void onClick(View v) {
            SimpleInfiniteAdapter.this.itemClick(this, getLayoutPosition());
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Only key-down of D-pad right or left is handled; returning false lets other keys
                // through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                        return tryMoveSelection(layoutManager, recyclerView, 1);
                    } else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                        return tryMoveSelection(layoutManager, recyclerView, -1);
                    }
                }
                return false;
            }
        });
    }

    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, RecyclerView recyclerView, int direction) {
        final int nextSelectItem = selectedItem + direction;

        // still in boundary?
        if (nextSelectItem >= 0 && nextSelectItem < getItemCount()) {
            selectedItem = nextSelectItem;
            // Rebinding the new item runs the focus handover in onBindViewHolder and the key is
            // consumed; a move past either end returns false, so the key is not consumed.
            notifyItemChanged(selectedItem);
            lm.scrollToPosition(selectedItem);
            return true;
        }

        return false;
    }
}
