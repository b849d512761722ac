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
import com.garrilin.streannott.model.youtube.YoutubeReponse;

/**
 * Grid cells of YouTube videos and playlists: the medium thumbnail with the title below. Showing
 * the last cell asks the callback for the next page.
 */
public class YoutubeAdapter extends ArrayAdapter<YoutubeReponse.Items> {
    private final Context context;
    private final FetchCallback fetchCallback;

    public YoutubeAdapter(Context context, FetchCallback fetchCallback) {
        super(context, 0);
        this.context = context;
        this.fetchCallback = fetchCallback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        YoutubeReponse.Items item = getItem(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_youtube, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled cell would otherwise keep the previous item's thumbnail.
            Picasso.get().cancelRequest(viewHolder.item_youtube_image);
            viewHolder.item_youtube_image.setImageDrawable(null);
        }

        if (item != null && item.getSnippet() != null) {
            viewHolder.item_youtube_title.setText(item.getSnippet().getTitle());
            YoutubeReponse.Thumbnails thumbnails = item.getSnippet().getThumbnails();
            if (thumbnails != null && thumbnails.getMedium() != null && thumbnails.getMedium().getUrl() != null
                    && !thumbnails.getMedium().getUrl().trim().equals("")) {
                Picasso.get().load(thumbnails.getMedium().getUrl()).into(viewHolder.item_youtube_image);
            }
        }

        // The end of the grid has been reached: the host decides whether there is a next page.
        if (position == getCount() - 1 && fetchCallback != null) {
            fetchCallback.tryFetch();
        }

        return convertView;
    }

    public interface FetchCallback {
        void tryFetch();
    }

    public static class ViewHolder {
        private final ImageView item_youtube_image;
        private final TextView item_youtube_title;

        public ViewHolder(View view) {
            this.item_youtube_image = (ImageView) view.findViewById(R.id.item_youtube_image);
            this.item_youtube_title = (TextView) view.findViewById(R.id.item_youtube_title);
        }
    }
}
