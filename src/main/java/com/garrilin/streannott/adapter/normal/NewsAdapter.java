/*
 * Binds the news tab's VideoOnDemand items to grid cells, reusing cells through a ViewHolder
 * stored in the tag. The image of a recycled cell is cleared before the next item is bound.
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
import com.garrilin.streannott.model.content.VideoOnDemand;

/**
 * Grid cells of the news tab: the news image with its title below.
 */
public class NewsAdapter extends ArrayAdapter<VideoOnDemand> {
    private final Context context;

    public NewsAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This may be null. The cell then keeps whatever title it had, and its image is cleared if
        // the cell was recycled.
        VideoOnDemand news = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled cell would otherwise keep the previous item's picture when this item
            // has no image.
            Picasso.get().cancelRequest(viewHolder.item_news_image);
            viewHolder.item_news_image.setImageDrawable(null);
        }

        if (news != null) {
            // The title comes from getVideoOnDemandInfo() without a null check, so every news item
            // must carry its info object.
            viewHolder.item_news_title.setText(news.getVideoOnDemandInfo().getTitle());
            // A null or whitespace-only URL skips the load and leaves the image empty.
            if (news.getImage() != null && !news.getImage().trim().equals("")) {
                Picasso.get().load(news.getImage()).into(viewHolder.item_news_image);
            }
        }

        return convertView;
    }

    public static class ViewHolder {
        private final ImageView item_news_image;
        private final TextView item_news_title;

        public ViewHolder(View view) {
            this.item_news_image = (ImageView) view.findViewById(R.id.item_news_image);
            this.item_news_title = (TextView) view.findViewById(R.id.item_news_title);
        }
    }
}
