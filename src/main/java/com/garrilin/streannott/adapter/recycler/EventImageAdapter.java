/*
 * RecyclerView adapter that shows one ImageView per URL in the given list, loading each one with
 * Picasso. The list is kept by reference, so its size and contents at bind time decide what
 * appears. A null list makes the adapter empty.
 */
package com.garrilin.streannott.adapter.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;

import java.util.List;

/**
 * The event's landscape images, one per page of the details carousel. A null list shows nothing.
 */
public class EventImageAdapter extends RecyclerView.Adapter<EventImageAdapter.ViewHolder> {

    private final Context context;
    private final List<String> imageUrls;

    public EventImageAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public EventImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_event_image, parent, false);
        return new EventImageAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventImageAdapter.ViewHolder holder, int position) {
        // A null entry, or one without "http", clears the holder. It also cancels any load still
        // pending from an earlier position, so a reused view never shows another page's image.
        String url = imageUrls.get(position);
        if (url != null && url.contains("http")) {
            Picasso.get().load(url).into(holder.item_event_image);
        } else {
            Picasso.get().cancelRequest(holder.item_event_image);
            holder.item_event_image.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // Because a null list reports zero items, onBindViewHolder is never called for it, and
        // that method does not check imageUrls itself.
        return imageUrls == null ? 0 : imageUrls.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView item_event_image;

        public ViewHolder(View view) {
            super(view);
            item_event_image = view.findViewById(R.id.item_event_image);
        }
    }
}
