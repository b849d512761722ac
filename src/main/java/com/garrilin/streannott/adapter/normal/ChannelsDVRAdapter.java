/*
 * Binds channels to logo-only cells using ChannelsMainAdapter's layout and ViewHolder. Because a
 * recycled cell's tag is cast back to ChannelsMainAdapter.ViewHolder, the cell views of the two
 * grids must stay interchangeable.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.content.TvListChannelDTO;

/**
 * The DVR channel grid: one logo per channel that has recorded programs. It uses the same cell as
 * ChannelsMainAdapter.
 */
public class ChannelsDVRAdapter extends ArrayAdapter<TvListChannelDTO> {

    private final Context context;

    public ChannelsDVRAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The image is read from this item without a null check, and only the image is bound, with
        // no text.
        TvListChannelDTO currentItem = getItem(position);
        ChannelsMainAdapter.ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false);
            holder = new ChannelsMainAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChannelsMainAdapter.ViewHolder) convertView.getTag();
            // Clears the recycled image so the previous channel's logo is not shown in this cell.
            holder.item_channel_image.setImageBitmap(null);
        }

        // A non-blank URL loads over the transparent placeholder. A null or blank one first
        // cancels any pending load, so a late result cannot overwrite the default logo set next.
        if (currentItem.getImage() != null && !currentItem.getImage().trim().equals("")) {
            Picasso.get()
                    .load(currentItem.getImage())
                    .placeholder(R.drawable.channel_transparent_placeholder)
                    .into(holder.item_channel_image);
        } else {
            Picasso.get().cancelRequest(holder.item_channel_image);
            holder.item_channel_image.setImageResource(R.mipmap.default_channel_logo);
        }

        return convertView;
    }
}
