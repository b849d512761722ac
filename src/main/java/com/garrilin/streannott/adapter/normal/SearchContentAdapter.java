/*
 * Binds SearchedContent results to rows that show the result's name, its image and an icon for its
 * content type. Each row is recycled through a ViewHolder stored in the view's tag. On reuse,
 * pending Picasso loads for both images are cancelled and the images cleared before the new item
 * is bound, so a late image from an earlier item cannot appear in the row. The name text and the
 * type icon are checked for null before binding, so a layout lacking them still binds the other
 * views.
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
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.model.content.SearchedContent;
import com.garrilin.streannott.model.youtube.YoutubeReponse;
import com.garrilin.streannott.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchContentAdapter extends ArrayAdapter<SearchedContent> {

    private final Context context;

    public SearchContentAdapter(Context context) {
        // Resource id 0 is passed because getView inflates item_search itself and does not use
        // ArrayAdapter's default TextView binding.
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final SearchedContent searchedContent = getItem(position);
        Logger.log("SearchContentAdapter item " + searchedContent.toString());
        // A freshly inflated row has nothing loading into it, so only the reuse branch below needs
        // the cancel-and-clear reset.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // Cancelling first stops a slower load for the previous item from finishing after this
            // item's image. Clearing then leaves the view empty when the new item has no image
            // URL.
            Picasso.get().cancelRequest(viewHolder.item_main_layout_image);
            viewHolder.item_main_layout_image.setImageBitmap(null);
            if(viewHolder.item_main_layout_image_type != null) {
                Picasso.get().cancelRequest(viewHolder.item_main_layout_image_type);
                viewHolder.item_main_layout_image_type.setImageDrawable(null);
            }
        }

        Logger.log("SearchContentAdapter item getType() " + searchedContent.getType());
        if(viewHolder.item_main_layout_tv != null) {
            viewHolder.item_main_layout_tv.setText(searchedContent.getName());
        }
        // Only a non-blank URL is loaded, and the transparent placeholder shows while the request
        // is in progress. Otherwise the image stays as the reset or the fresh layout left it.
        if(viewHolder.item_main_layout_image != null && searchedContent.getImage()!=null && !searchedContent.getImage().trim().equals("")) {
            Picasso.get().load(searchedContent.getImage()).placeholder(R.drawable.channel_transparent_placeholder).into(viewHolder.item_main_layout_image);
        }

        // The type is matched by exact, case-sensitive string. Any other type leaves the icon
        // empty.
        if(viewHolder.item_main_layout_image_type!=null && searchedContent.getType() != null) {
            if(searchedContent.getType().equals("channel")) {
                // The bundled type icons are also loaded through Picasso, so they go through the
                // same request tracking that the reuse reset cancels.
                Picasso.get().load(R.drawable.live).into(viewHolder.item_main_layout_image_type);
            } else if(searchedContent.getType().equals("vod")) {
                Picasso.get().load(R.drawable.ic_movies).into(viewHolder.item_main_layout_image_type);
            } else if(searchedContent.getType().equals("news")) {
                Picasso.get().load(R.drawable.ic_news).into(viewHolder.item_main_layout_image_type);
            } else if(searchedContent.getType().equals("show")) {
                Picasso.get().load(R.drawable.ic_shows).into(viewHolder.item_main_layout_image_type);
            } else if(searchedContent.getType().equals("radio")) {
                Picasso.get().load(R.drawable.radio).into(viewHolder.item_main_layout_image_type);
            }
        }

        return convertView;
    }

    private void getSingleYoutubeVideo(String videoId, final ImageView item_main_layout_image) {
        Logger.log("getSingleYoutubeVideo " + videoId);
        Call<YoutubeReponse> call = AppController.getInstance().getApiYoutubeInterface().getSingleVideo("snippet", videoId, "items/snippet/title, items/snippet/thumbnails/default/url, items/snippet/thumbnails/medium/url, items/id", "YOUTUBE_API_KEY_PLACEHOLDER");
        call.enqueue(new Callback<YoutubeReponse>() {
                         @Override
                         public void onResponse(Call<YoutubeReponse> call, Response<YoutubeReponse> response) {
                             Logger.log("getSingleYoutubeVideo response " + response);
                             if(response.body().getItems()!=null && response.body().getItems().size()>0 && response.body().getItems().get(0).getSnippet()!= null && response.body().getItems().get(0).getSnippet().getThumbnails()!= null && response.body().getItems().get(0).getSnippet().getThumbnails().getaDefault() != null  && response.body().getItems().get(0).getSnippet().getThumbnails().getMedium().getUrl() != null   && !response.body().getItems().get(0).getSnippet().getThumbnails().getMedium().getUrl().trim().equals("")) {
                                 Picasso.get().load(response.body().getItems().get(0).getSnippet().getThumbnails().getMedium().getUrl()).into(item_main_layout_image);
                             }
                         }

                         @Override
                         public void onFailure(Call<YoutubeReponse> call, Throwable t) {

                         }
                     });

    }


    /**
     * Holds the row view and its three children, found once at inflation. The type icon and name
     * text can be null and are checked in getView before use.
     */
    public static class ViewHolder {
        public final View view;
        public final ImageView item_main_layout_image_type;
        public final ImageView item_main_layout_image;
        public final TextView item_main_layout_tv;

        public ViewHolder(View view) {
            this.view = view;
            this.item_main_layout_image = (ImageView) view.findViewById(R.id.item_main_layout_image);
            this.item_main_layout_image_type = (ImageView) view.findViewById(R.id.item_main_layout_image_type);
            this.item_main_layout_tv = (TextView) view.findViewById(R.id.item_main_layout_tv);
        }
    }

}
