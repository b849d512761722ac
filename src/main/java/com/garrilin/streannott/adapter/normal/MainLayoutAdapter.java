/*
 * Fills featured content tiles and picks each tile's picture by its content type: a direct image
 * URL, a YouTube thumbnail looked up by item id in the map handed to the constructor, or a default
 * channel logo. A tile shows the item name as a title when titles are on. Otherwise it shows the
 * name as a watermark when the item asks for one, or when the adapter's watermark flag is on for a
 * YouTube type. The constructor also reads the default WebView user agent.
 */
package com.garrilin.streannott.adapter.normal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.youtube.YoutubeReponse;
import com.garrilin.streannott.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class MainLayoutAdapter extends ArrayAdapter<FeaturedContentDTO>{

	private final Context context;
	/**
	 * Keyed by the featured item's id, and consulted only for YouTube videos that have no image of
	 * their own.
	 */
	private Map<String,YoutubeReponse.Items> youtubeSingleVideos = new HashMap<String, YoutubeReponse.Items>();
	private String userAgent;
	private boolean showTitles;
	private boolean showWatermark;
	
	public MainLayoutAdapter(Context context, Map<String,YoutubeReponse.Items> youtubeSingleVideos, boolean showTitles, boolean showWatermark) {
	    super(context, 0);
	    Logger.log("MainLayoutAdapter CONS ");
		this.context = context;
		this.youtubeSingleVideos = youtubeSingleVideos;
		this.showTitles = showTitles;
		this.showWatermark = showWatermark;

		// Any exception while creating the WebView leaves the user agent as "N/A".
		try {
			WebView web = new WebView(context);
			userAgent = web.getSettings().getUserAgentString();
		} catch(Exception e) {
			userAgent = "N/A";
		}
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeaturedContentDTO item = getItem(position);
		Logger.log("FeaturedContentDTO item " + item.toString());
		
		View view = convertView;
		ViewHolder holder = null;
		
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.item_main_layout, parent, false);
			holder = new ViewHolder(view);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			// Clears the recycled tile's picture before rebinding. Types that load nothing, such
			// as parsed VAST ads or a YouTube video without a usable thumbnail, then show blank
			// rather than the previous item's image.
			holder.item_main_layout_image.setImageBitmap(null);
		}

		Logger.log("FeaturedContentDTO item getType() " + item.getType());
		Logger.log("FeaturedContentDTO item getName() " + item.getName());
		Logger.log("FeaturedContentDTO item showTitles " + showTitles);
		Logger.log("FeaturedContentDTO item showTitles " + showTitles);

		// Titles take priority over watermarks, so an item flagged isShowWatermark shows one only
		// when titles are off.
		if(showTitles) {
			// Views are null-checked because findViewById returns null when the inflated layout
			// has no such id.
			if(holder.item_main_layout_text != null) {
				holder.item_main_layout_text.setVisibility(View.VISIBLE);
				holder.item_main_layout_text.setText(item.getName());
			}
		} else if(item.isShowWatermark()
				|| (showWatermark
					&& (item.getType().equals("youtube_video")
						|| item.getType().equals("youtube_category")
						|| item.getType().equals("youtube_playlist")))) {

			if(holder.item_main_layout_watermark != null) {
				holder.item_main_layout_watermark.setVisibility(View.VISIBLE);
				holder.item_main_layout_watermark.setText(item.getName());
			}
		} else if(holder.item_main_layout_watermark != null) {
			holder.item_main_layout_watermark.setVisibility(View.GONE);
		}

		if(holder.item_main_layout_image != null) {
			// local_video and vast items load their image URL with no emptiness check, unlike the
			// other types.
			if(item.getType().equals("local_video") || item.getType().equals("vast")) {
				Logger.log("FeaturedContentDTO item getImage() " + item.getImage());
				Picasso.get().load(item.getImage()).into(holder.item_main_layout_image);
			} else if(item.getType().equals("vast_ad_parsed")) {
				// no image is loaded for parsed VAST ads
			} else if(item.getType().equals("youtube_video")) {
				if(item.getImage() != null && !item.getImage().trim().equals("")) {
					Picasso.get().load(item.getImage()).into(holder.item_main_layout_image);
				} else {
					// A YouTube video without its own image falls back to the medium thumbnail
					// from the map. That thumbnail loads only if the whole snippet chain is
					// present and the URL contains "http"; otherwise the tile stays blank.
					YoutubeReponse.Items youtubeItem = youtubeSingleVideos.get(item.getId());

					if(youtubeItem != null && youtubeItem != null && youtubeItem.getSnippet() != null
							&& youtubeItem.getSnippet().getThumbnails() != null
							&& youtubeItem.getSnippet().getThumbnails().getMedium() != null
							&& youtubeItem.getSnippet().getThumbnails().getMedium().getUrl() != null
							&& youtubeItem.getSnippet().getThumbnails().getMedium().getUrl().contains("http")) {
						Picasso.get().load(youtubeItem.getSnippet().getThumbnails().getMedium().getUrl()).into(holder.item_main_layout_image);
					}
				}
			} else {
				if(item.getImage() != null && !item.getImage().trim().equals("")) {
					Picasso.get().load(item.getImage()).into(holder.item_main_layout_image);
				} else {
					// Any other type with a blank or missing image gets the bundled default
					// channel logo.
					holder.item_main_layout_image.setImageResource(R.mipmap.default_channel_logo);
				}
				
				Logger.log("item_main_layout_image.getHeight " + holder.item_main_layout_image.getHeight());
			}
		}
		
		return view;
	}

	/**
	 * Holds every view the tile layout may contain, including ad-player controls that this adapter
	 * never binds.
	 */
	public static class ViewHolder {
		public final View view;
		public final ImageView item_main_layout_image;
		public final TextView item_main_layout_text;
		public final TextView item_main_layout_watermark;
		public final RelativeLayout ads_player_video_wrapper;
		public final TextView exo_vast_player_learn_more;
		public final TextView exo_vast_player_duration;
		public final ImageView exo_vast_player_mute;

		public ViewHolder(View view) {
			this.view = view;
			item_main_layout_image = (ImageView) view.findViewById(R.id.item_main_layout_image);
			item_main_layout_text = (TextView) view.findViewById(R.id.item_main_layout_text);
			item_main_layout_watermark = (TextView) view.findViewById(R.id.item_main_layout_watermark);

			ads_player_video_wrapper = (RelativeLayout) view.findViewById(R.id.ads_player_video_wrapper);
			exo_vast_player_learn_more = (TextView) view.findViewById(R.id.exo_vast_player_learn_more);
			exo_vast_player_duration = (TextView) view.findViewById(R.id.exo_vast_player_duration);
			exo_vast_player_mute = (ImageView) view.findViewById(R.id.exo_vast_player_mute);
		}
	}

}
