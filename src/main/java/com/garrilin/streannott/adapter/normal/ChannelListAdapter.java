/*
 * Binds the given FeaturedContentDTO entries to rows of the player's channel panel, reusing
 * recycled rows through a ViewHolder kept in each row's tag. Each bind sets both the name and the
 * image, either by loading a URL or by showing the bundled default logo.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;

import java.util.List;

/**
 * The player's channel panel: one row per channel, radio or VOD, with its image and name.
 */
public class ChannelListAdapter extends ArrayAdapter<FeaturedContentDTO> {

    private final Context context;

    /**
     * ArrayAdapter keeps this list as its data, so adding to or removing from the adapter changes
     * this list.
     */
    public ChannelListAdapter(Context context, List<FeaturedContentDTO> items) {
        super(context, 0, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The name is read from this entry without a null check, so the list must not hold null
        // entries.
        FeaturedContentDTO currentItem = getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_channel_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.item_channel_list_name.setText(currentItem.getName());
        if (currentItem.getImage() != null && !currentItem.getImage().trim().equals("")) {
            // Picasso replaces any earlier request on the same ImageView. The transparent
            // placeholder covers the row while the new image loads, so a recycled row does not
            // show the previous channel's picture in the meantime.
            Picasso.get()
                    .load(currentItem.getImage())
                    .placeholder(R.drawable.channel_transparent_placeholder)
                    .into(holder.item_channel_list_image);
        } else {
            // Cancels a request still loading for the recycled row before the default is shown.
            Picasso.get().cancelRequest(holder.item_channel_list_image);
            // A null or blank URL falls back to the bundled default logo rather than leaving the
            // image empty.
            holder.item_channel_list_image.setImageResource(R.mipmap.default_channel_logo);
        }

        return convertView;
    }

    public static class ViewHolder {
        private final ImageView item_channel_list_image;
        private final TextView item_channel_list_name;

        public ViewHolder(View view) {
            item_channel_list_image = (ImageView) view.findViewById(R.id.item_channel_list_image);
            item_channel_list_name = (TextView) view.findViewById(R.id.item_channel_list_name);
        }
    }
}
