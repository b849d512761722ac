/*
 * Shows one channel logo per ChannelDTO row. Four fixed ids (facebook, twitter, instagram, email)
 * get bundled icons. Other items load their image URL with Picasso, or fall back to a default
 * logo. Row views are recycled through a ViewHolder kept in the view tag.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.util.Logger;

public class ChannelsMainAdapter extends ArrayAdapter<ChannelDTO> {

    private final Context context;

    public ChannelsMainAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChannelDTO currentItem = getItem(position);
        // Logs each item as its row is bound; getItem must return a non-null item here.
        Logger.log("ChannelDTO item " + currentItem.toString());

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled row is blanked first, so the previous channel's logo does not show while
            // the new one is being set.
            holder.item_channel_image.setImageBitmap(null);
        }

        if (holder.item_channel_image != null) {
            // Cancels any Picasso load still pending for this reused ImageView, so a late result
            // for the old item cannot overwrite the logo chosen below.
            Picasso.get().cancelRequest(holder.item_channel_image);
            if (currentItem.getId().equals("facebook")) {
                holder.item_channel_image.setImageResource(R.drawable.icon_facebook_home);
            } else if (currentItem.getId().equals("twitter")) {
                holder.item_channel_image.setImageResource(R.drawable.icon_twitter_home);
            } else if (currentItem.getId().equals("instagram")) {
                holder.item_channel_image.setImageResource(R.drawable.icon_instagram_home);
            } else if (currentItem.getId().equals("email")) {
                holder.item_channel_image.setImageResource(R.drawable.icon_mail_home);
            } else if (currentItem.getImage() != null && !currentItem.getImage().trim().equals("")) {
                Picasso.get()
                        .load(currentItem.getImage())
                        .placeholder(R.drawable.channel_transparent_placeholder)
                        .into(holder.item_channel_image);
            } else {
                holder.item_channel_image.setImageResource(R.mipmap.default_channel_logo);
            }
        }

        return convertView;
    }

    public static class ViewHolder {

        /**
         * Public so callers outside the adapter can reach the logo view of a bound row through its
         * tag.
         */
        public final ImageView item_channel_image;

        public ViewHolder(View view) {

            item_channel_image = (ImageView) view.findViewById(R.id.item_channel_image);
        }

    }
}
