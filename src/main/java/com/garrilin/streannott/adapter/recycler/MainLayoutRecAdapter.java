/*
 * Binds a list of featured-content entries to rows that all share one layout, and picks one of
 * three sections for each row. The first is a continue-watching card filled from a channel, VOD or
 * radio cached in preferences under the entry's id. The second is a horizontal featured carousel,
 * built once by FeatureContentHelper and used only at position 0. The third is a plain tile with
 * an image, a title or watermark, and optional like and viewer counts. The carousel view is kept
 * in a field so that setScrollPosition can scroll it and a new holder can take it over, and its
 * scroll listener reports position and offset through PositionCallback. Key events on the attached
 * RecyclerView move selectedItem through tryMoveSelection, and on "stb" devices the row at that
 * index shows a selector frame.
 */
package com.garrilin.streannott.adapter.recycler;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.interfaces.PositionCallback;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.ChannelDTO;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.RadioDTO;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.model.reseller.ApplicationLayoutDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.model.youtube.YoutubeReponse;
import com.garrilin.streannott.util.FeatureContentHelper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainLayoutRecAdapter extends RecyclerView.Adapter<MainLayoutRecAdapter.ViewHolder> {
    /**
     * Index into featured of the row selected with D-pad keys. It starts at the first row and only
     * tryMoveSelection changes it.
     */
    private int selectedItem = 0;
    private Context context;
    private List<FeaturedContentDTO> featured;
    /**
     * Maps a featured-content id to a cached YouTube item. It is read only for youtube_video tiles
     * that have no image of their own, and the constructor replaces this initial empty map.
     */
    private Map<String, YoutubeReponse.Items> youtubeSingleVideos = new HashMap<>();
    /**
     * Tile image size in pixels, stored in preferences across sessions. Zero means not yet
     * measured, and onBindViewHolder then fills it from the first laid-out image.
     */
    private int itemWidth = SharedPreferencesHelper.getMainLayoutItemWidth();
    private int itemHeight = SharedPreferencesHelper.getMainLayoutItemHeight();
    private boolean showTitles;
    private boolean showWatermark;
    private ItemClickInterface mItemClickListener;
    /**
     * Width of the grid in items. Up and Down move the selection by this many positions: with 4
     * columns, Down from index 2 selects index 6.
     */
    private int numberOfColumns;
    private ResellerDTO resellerDTO;
    /**
     * Colour strings from the app layout, parsed with Color.parseColor whenever they are set. They
     * are fixed for the life of the adapter.
     */
    private final String backgroundColor;
    private final String textColor;
    private final String textBgColor;
    private boolean showInfoForLikesAndActiveUsers;
    /**
     * Receives the featured carousel's first visible position and its left offset each time the
     * carousel scrolls.
     */
    private final PositionCallback positionCallback;
    private final ApplicationLayoutDTO appLayout;
    /**
     * Read once at construction. It stays null when no device or kind is stored, and null is
     * treated as not "stb".
     */
    private String deviceKind;
    /**
     * Becomes true once the carousel row has been bound. It stops a second carousel from being
     * built and enables setScrollPosition.
     */
    private boolean featuredDrawn;

    public MainLayoutRecAdapter(Context context,
                                List<FeaturedContentDTO> featured,
                                Map<String, YoutubeReponse.Items> youtubeSingleVideos,
                                ApplicationLayoutDTO appLayout,
                                ItemClickInterface mItemClickListener,
                                int numberOfColumns,
                                PositionCallback positionCallback) {
        Logger.log("MainLayoutRecAdapter showWatermark " + showWatermark);
        this.context = context;
        this.featured = featured;
        this.youtubeSingleVideos = youtubeSingleVideos;
        this.showTitles = appLayout.isShowTitles();
        this.showWatermark = appLayout.isShowWatermark();
        this.mItemClickListener = mItemClickListener;
        this.numberOfColumns = numberOfColumns;
        // When no reseller is stored this stays null, and a feature_content entry is then bound
        // through the plain tile branch instead of the carousel.
        this.resellerDTO = SharedPreferencesHelper.getFullReseller();
        this.backgroundColor = appLayout.getMainBackgroundColor();
        this.textColor = appLayout.getTitleColor();
        this.textBgColor = appLayout.getTitleBackgroundColor();
        this.showInfoForLikesAndActiveUsers = appLayout.isShowInfoForLikesAndActiveUsers();
        this.positionCallback = positionCallback;
        this.appLayout = appLayout;

        Device device = SharedPreferencesHelper.getDevice();
        if (device != null && device.getKind() != null)
            deviceKind = device.getKind();


        featuredDrawn = false;
    }

    /**
     * The carousel view built by FeatureContentHelper. It is shared between holders so a later
     * holder can reattach it, and setScrollPosition reaches its inner RecyclerView through it.
     */
    private View featuredContentView;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same layout, and onBindViewHolder shows or hides its
        // sections per row.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_layout, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A recycled holder may still show the info or carousel section from an earlier row, so
        // both are hidden first. Each branch below then makes only its own section visible.
        holder.item_main_info_wrapper.setVisibility(View.GONE);
        if (backgroundColor != null) {
            holder.item_featured_main_wrapper.setBackgroundColor(Color.parseColor(backgroundColor));
        }
        FeaturedContentDTO featuredContent = featured.get(position);
        Logger.log("featuredContent.getName2 " + featuredContent.getName() + " " + position);
        Logger.log("featuredContent selectedItem = " + selectedItem + " position = " + position);
        Logger.log("featuredContent onBindViewHolder: " + featuredContent.getAdapterItemType() + ", position = " + position);

        holder.item_featured_wrapper.setVisibility(View.GONE);
        // On "stb" devices a continue_watching entry does not match here and is drawn as a plain
        // tile by the last branch.
        if (featuredContent.getAdapterItemType() != null && featuredContent.getAdapterItemType().equals("continue_watching") && !"stb".equals(deviceKind)) {
            holder.last_watched_wrapper.setVisibility(View.VISIBLE);
            holder.item_main_layout_wrapper.setVisibility(View.GONE);

            if (featuredContent.getType() != null) {
                Logger.log("populateLastWatched " + featuredContent.toString());
                if (featuredContent.getType().equals("channel")) {
                    // Looks up the channel by the row's id. When it is missing, the card's image
                    // and texts are not set in this pass.
                    ChannelDTO channelById = SharedPreferencesHelper.getChannelById(featuredContent.getId());
                    if (channelById != null) {
                        Channel channel = new Channel(channelById);
                        holder.last_watched_wrapper.setVisibility(View.VISIBLE);
                        Picasso.get().load(channel.getImage()).into(holder.last_watched_image);
                        holder.last_watched_top_text.setText(context.getString(R.string.continue_watching));
                        holder.last_watched_title.setText(channel.getName());

                        if (channel.getChannelInfo() != null)
                            holder.last_watched_desc.setText(channel.getChannelInfo().getInfoMessage());
                        else
                            holder.last_watched_desc.setText("");
                    }
                } else if (featuredContent.getType().equals("vod")) {
                    VideoOnDemandDTO vodById = SharedPreferencesHelper.getVodById(featuredContent.getId());
                    if (vodById != null) {
                        // The DTO is wrapped to read its info object. Title and description are
                        // set to empty when info is absent, so text from a recycled row does not
                        // remain.
                        VideoOnDemand videoOnDemand = new VideoOnDemand(vodById, null);
                        holder.last_watched_wrapper.setVisibility(View.VISIBLE);
                        if (vodById.getImage() != null && !vodById.getImage().isEmpty())
                            Picasso.get().load(vodById.getImage()).into(holder.last_watched_image);
                        holder.last_watched_top_text.setText(context.getString(R.string.continue_watching));

                        if (videoOnDemand.getVideoOnDemandInfo() != null) {
                            holder.last_watched_title.setText(videoOnDemand.getVideoOnDemandInfo().getTitle());
                            if (videoOnDemand.getVideoOnDemandInfo().getDescription() != null)
                                holder.last_watched_desc.setText(videoOnDemand.getVideoOnDemandInfo().getDescription());
                            else holder.last_watched_desc.setText("");
                        } else {
                            holder.last_watched_title.setText("");
                            holder.last_watched_desc.setText("");
                        }
                    }
                } else if (featuredContent.getType().equals("radio")) {
                    RadioDTO radioById = SharedPreferencesHelper.getRadioById(featuredContent.getId());
                    if (radioById != null) {
                        Radio radio = new Radio(radioById, null);
                        holder.last_watched_wrapper.setVisibility(View.VISIBLE);
                        holder.last_watched_top_text.setText(context.getString(R.string.continue_listening));
                        // Takes the first non-empty image of the three: player image, then image,
                        // then dark-background image. When all are empty, no load starts and the
                        // view keeps its current image.
                        String morrowUrl;
                        if (radio.getImagePlayer() != null && !radio.getImagePlayer().isEmpty()) {
                            morrowUrl = radio.getImagePlayer();
                        } else if (radio.getImage() != null && !radio.getImage().isEmpty()) {
                            morrowUrl = radio.getImage();
                        } else if (radio.getImageDarkBg() != null && !radio.getImageDarkBg().isEmpty()) {
                            morrowUrl = radio.getImageDarkBg();
                        } else {
                            morrowUrl = null;
                        }
                        if (morrowUrl != null) {
                            Picasso.get().load(morrowUrl).into(holder.last_watched_image);
                        }

                        if (radio.getRadioInfo() != null) {
                            holder.last_watched_title.setText(radio.getRadioInfo().getName());
                            holder.last_watched_desc.setText(radio.getRadioInfo().getInfoMessage());
                        } else {
                            holder.last_watched_title.setText("");
                            holder.last_watched_desc.setText("");
                        }
                    }
                }
            }
        } else if (featuredContent.getAdapterItemType() != null && featuredContent.getAdapterItemType().equals("feature_content") && position == 0 && resellerDTO != null) {
            Logger.log("VodAdapter show featuredContents");

            holder.last_watched_wrapper.setVisibility(View.GONE);
            holder.item_main_layout_wrapper.setVisibility(View.GONE);
            holder.item_featured_wrapper.setVisibility(View.VISIBLE);

            // On the first bind the carousel is built with the fixed argument 4, added, and given
            // its scroll listener. featuredDrawn keeps this from running again even when a
            // different holder binds position 0.
            if (holder.item_featured_wrapper.getChildCount() == 0 && !featuredDrawn) {
                featuredContentView = FeatureContentHelper.createFeatureContent(context, resellerDTO, 4);
                holder.item_featured_wrapper.addView((LinearLayout) featuredContentView);
                // The carousel root is a LinearLayout whose first child is the inner RecyclerView.
                // setScrollPosition reads the same structure.
                LinearLayout parent = (LinearLayout) holder.item_featured_wrapper.getChildAt(0);
                featuredContentRV = (RecyclerView) parent.getChildAt(0);
                featuredContentRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // Reports the first visible card's adapter position and its left edge in
                        // pixels, which is negative when the card is partly scrolled off. For
                        // example, card 3 at left -120 gives position(3) and offset(-120), the
                        // same pair setScrollPosition accepts.
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) featuredContentRV.getLayoutManager();
                        int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                        View firstChild = linearLayoutManager.findViewByPosition(firstVisiblePosition);
                        float offset = 0;
                        if (firstChild != null) {
                            offset = firstChild.getLeft();
                        }
                        positionCallback.position(firstVisiblePosition);
                        positionCallback.offset((int) offset);
                    }
                });
            } else if (holder.item_featured_wrapper.getChildCount() == 0 && featuredContentView != null) {
                // A later holder for this position takes over the existing carousel.
                if (featuredContentView.getParent() != null) {
                    ((ViewGroup) featuredContentView.getParent()).removeView(featuredContentView);
                }
                holder.item_featured_wrapper.addView(featuredContentView);
            }
            // Set after both paths, so later binds reuse the stored view instead of building
            // another.
            featuredDrawn = true;
        } else {
            holder.last_watched_wrapper.setVisibility(View.GONE);
            holder.item_main_layout_wrapper.setVisibility(View.VISIBLE);

            // Counts and the like icon appear only when the layout enables them and the type is
            // one of these five. Rows of other types keep the info wrapper hidden by the reset at
            // the top.
            if (showInfoForLikesAndActiveUsers && (featuredContent.getType().equals("channel") || featuredContent.getType().equals("radio") || featuredContent.getType().equals("vod") || featuredContent.getType().equals("show") || featuredContent.getType().equals("news"))) {
                holder.item_main_info_wrapper.setVisibility(View.VISIBLE);
                // Concatenating with an empty string turns the numeric counts into text.
                holder.item_main_views.setText("" + featuredContent.getActiveUsers());
                holder.item_main_likes.setText("" + featuredContent.getLikes());
                if (featuredContent.isLikedByUser()) {
                    holder.item_main_like_img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.heart_full));
                } else {
                    holder.item_main_like_img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.heart));
                }
            }

            // Sets either the title or, when titles are off, the watermark. The block after the
            // three branches applies the same rule again to every row, using empty-string checks.
            if (showTitles) {
                if (holder.item_main_layout_text != null) {
                    if (textBgColor != null) {
                        holder.item_main_layout_text.setBackgroundColor(Color.parseColor(textBgColor));
                    }
                    if (textColor != null) {
                        holder.item_main_layout_text.setTextColor(Color.parseColor(textColor));
                    } else {
                        holder.item_main_layout_text.setTextColor(context.getResources().getColor(android.R.color.white));
                    }
                    holder.item_main_layout_text.setVisibility(View.VISIBLE);
                    holder.item_main_layout_text.setText(featuredContent.getName());
                }
            } else {
                // The watermark shows when the entry asks for it, or when the layout enables
                // watermarks and the entry is one of the three YouTube types.
                if (featuredContent.isShowWatermark() || (showWatermark && (featuredContent.getType().equals("youtube_video") || featuredContent.getType().equals("youtube_category") || featuredContent.getType().equals("youtube_playlist")))) {
                    if (holder.item_main_layout_watermark != null) {
                        holder.item_main_layout_watermark.setVisibility(View.VISIBLE);
                        holder.item_main_layout_watermark.setText(featuredContent.getName());
                    }
                }
            }

            // A youtube_video tile tries three images in turn: its own image, then the cached
            // item's medium thumbnail, then the default logo. The default logo is used only when
            // no cached item exists.
            if (featuredContent.getType().equals("youtube_video")) {
                if (featuredContent.getImage() != null && !featuredContent.getImage().trim().equals("")) {
                    Picasso.get().load(featuredContent.getImage()).placeholder(R.drawable.channel_transparent_placeholder).into(holder.item_main_layout_image);
                } else {
                    YoutubeReponse.Items youtubeSingleVideo = youtubeSingleVideos.get(featuredContent.getId());
                    if (youtubeSingleVideo != null) {
                        // The thumbnail is loaded only when every link in this chain is present
                        // and the URL contains "http". Otherwise nothing is loaded and the view
                        // keeps its current image.
                        if (youtubeSingleVideo != null && youtubeSingleVideo.getSnippet() != null && youtubeSingleVideo.getSnippet().getThumbnails() != null && youtubeSingleVideo.getSnippet().getThumbnails().getMedium() != null && youtubeSingleVideo.getSnippet().getThumbnails().getMedium().getUrl() != null && youtubeSingleVideo.getSnippet().getThumbnails().getMedium().getUrl().contains("http")) {
                            Picasso.get().load(youtubeSingleVideo.getSnippet().getThumbnails().getMedium().getUrl()).placeholder(R.drawable.channel_transparent_placeholder).into(holder.item_main_layout_image);
                        }
                    } else {
                        Picasso.get().load(R.mipmap.default_channel_logo).placeholder(R.drawable.channel_transparent_placeholder).into(holder.item_main_layout_image);
                    }
                }
            } else {
                if (featuredContent.getImage() != null && !featuredContent.getImage().trim().equals("")) {
                    Picasso.get().load(featuredContent.getImage()).into(holder.item_main_layout_image);
                } else {
                    Picasso.get().load(R.mipmap.default_channel_logo).into(holder.item_main_layout_image);
                }
            }

            // Before layout the image reports a width of 0. The size is therefore captured on a
            // later bind, after layout, and then persisted.
            if (itemWidth == 0 && holder.item_main_layout_image.getWidth() > 0) {
                itemWidth = holder.item_main_layout_image.getWidth();
                SharedPreferencesHelper.putMainLayoutItemWidth(itemWidth);
            }

            if (itemHeight == 0 && holder.item_main_layout_image.getHeight() > 0) {
                itemHeight = holder.item_main_layout_image.getHeight();
                SharedPreferencesHelper.putMainLayoutItemHeight(itemHeight);
            }

            // The tag carries the entry name, and the image is marked selected on every bind.
            holder.item_main_layout_image.setSelected(true);
            holder.item_main_layout_image.setTag(featuredContent.getName());

            // The selector frame is resized to the stored tile size once both values are known, so
            // it covers the image. On other device kinds its visibility is not changed here.
            if ("stb".equals(deviceKind)) {
                if (selectedItem == position) {
                    if (itemWidth > 0 && itemHeight > 0) {
                        ViewGroup.LayoutParams layoutParams = holder.item_main_layout_selector.getLayoutParams();
                        layoutParams.width = itemWidth;
                        layoutParams.height = itemHeight;

                        holder.item_main_layout_selector.setLayoutParams(layoutParams);
                    }
                    holder.item_main_layout_selector.setVisibility(View.VISIBLE);
                } else {
                    holder.item_main_layout_selector.setVisibility(View.GONE);
                }
            }
        }

        // Runs for every row type after the branches. TextUtils.isEmpty treats null and "" alike,
        // so an empty colour string keeps the default background and gives white text.
        if (showTitles && !TextUtils.isEmpty(featuredContent.getName())) {
            if (holder.item_main_layout_text != null) {
                if (!TextUtils.isEmpty(textBgColor)) {
                    holder.item_main_layout_text.setBackgroundColor(Color.parseColor(textBgColor));
                }

                if (!TextUtils.isEmpty(textColor)) {
                    holder.item_main_layout_text.setTextColor(Color.parseColor(textColor));
                } else {
                    holder.item_main_layout_text.setTextColor(context.getResources().getColor(android.R.color.white));
                }

                holder.item_main_layout_text.setVisibility(View.VISIBLE);
                holder.item_main_layout_text.setText(featuredContent.getName());
            }
        } else {
            // String literals are compared first, so a null type reaching this point does not
            // throw.
            if (featuredContent.isShowWatermark() || (showWatermark && ("youtube_video".equals(featuredContent.getType()) || "youtube_category".equals(featuredContent.getType()) || "youtube_playlist".equals(featuredContent.getType())))) {
                if (holder.item_main_layout_watermark != null) {
                    holder.item_main_layout_watermark.setVisibility(View.VISIBLE);
                    holder.item_main_layout_watermark.setText(featuredContent.getName());
                }
            }
        }

        // The click reports the entry captured at bind time. Each rebind replaces the listener, so
        // a recycled holder reports its new row.
        holder.item_main_layout_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("onBindViewHolderr featuredContent.getType() " + featuredContent.getType());
                mItemClickListener.onItemClick(featuredContent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor. That reference is kept as given, so changes
        // made to it later are read here.
        return featured.size();
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the item id.
        return position;
    }

    /**
     * Scrolls the carousel's inner RecyclerView so that item pos starts offset pixels from its
     * left edge. It does nothing until the carousel row has been bound, and any exception is
     * printed and swallowed.
     */
    public void setScrollPosition(int pos, int offset) {
        if (featuredDrawn) {
            try {
                LinearLayout parent = (LinearLayout) featuredContentView;
                LinearLayoutManager layoutManager = (LinearLayoutManager) ((RecyclerView) parent.getChildAt(0)).getLayoutManager();
                layoutManager.scrollToPositionWithOffset(pos, offset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position.
        // As a result the position 0 holder that hosts the carousel is never rebound as a plain
        // tile.
        return position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keys are handled on the list itself and only on ACTION_DOWN. Unhandled keys, and moves
        // past either end, return false so the system can move focus.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();


                Logger.log("keyCode " + keyCode);
                Logger.log("keyCode " + "KeyEvent.KEYCODE_ENTER " + KeyEvent.KEYCODE_ENTER);
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                        return tryMoveSelection(layoutManager, recyclerView, 1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                        return tryMoveSelection(layoutManager, recyclerView, -1);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                        // Up moves back one full row and Down moves forward one, using
                        // numberOfColumns as the step.
                        return tryMoveSelection(layoutManager, recyclerView, -numberOfColumns);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                        return tryMoveSelection(layoutManager, recyclerView, numberOfColumns);
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

                        // Enter or D-pad centre opens the entry at selectedItem, whether or not
                        // that row is on screen.
                        mItemClickListener.onItemClick(featured.get(selectedItem));
                        return true;
                    } else {

                        return false;
                    }
                }
                return false;
            }
        });
    }

    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, RecyclerView recyclerView, int direction) {
        // The target is accepted only if it lies in [0, itemCount). For example, with 10 items and
        // 4 columns at index 8, Down gives 12, so the selection stays and false is returned.
        int nextSelectItem = selectedItem + direction;

        Logger.log("tryMoveSelection nextSelectItem = " + nextSelectItem);
        // Return false if scrolled to the bounds and allow focus to move off the list
        if (nextSelectItem >= 0) {
            if (nextSelectItem < getItemCount()) {
                // The old row is notified before the index changes and the new row after, so both
                // rebind: the old row hides its selector and the new one shows it.
                notifyItemChanged(selectedItem);
                selectedItem = nextSelectItem;

                notifyItemChanged(selectedItem);
                // Scrolls the outer list so the newly selected row is visible.
                lm.scrollToPosition(selectedItem);

                return true;
            }
        }
        return false;
    }

    /**
     * Inner RecyclerView of the featured carousel, read by its own scroll listener.
     */
    private RecyclerView featuredContentRV;

    /**
     * Holds references to every section of the shared layout: the continue-watching card, the
     * carousel host and the tile views, so any row type can be bound to it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final View item_main_layout_selector;
        public final ImageView item_main_layout_image;
        public final TextView item_main_layout_text;
        public final TextView item_main_layout_watermark;
        public final LinearLayout item_main_layout_wrapper;
        public final LinearLayout item_featured_wrapper;
        public final LinearLayout last_watched_wrapper;
        public final ImageView last_watched_image;
        public final TextView last_watched_top_text;
        public final TextView last_watched_title;
        public final TextView last_watched_desc;
        public final RelativeLayout item_featured_main_wrapper;
        public final TextView item_main_views;
        public final TextView item_main_likes;
        public final ImageView item_main_like_img;
        private final RelativeLayout item_main_info_wrapper;

        public ViewHolder(View v) {
            super(v);

            view = v;
            item_main_layout_selector = v.findViewById(R.id.item_main_layout_selector);
            item_main_layout_image = (ImageView) v.findViewById(R.id.item_main_layout_image);
            item_main_layout_text = (TextView) v.findViewById(R.id.item_main_layout_text);
            item_main_layout_watermark = (TextView) v.findViewById(R.id.item_main_layout_watermark);
            last_watched_wrapper = (LinearLayout) v.findViewById(R.id.last_watched_wrapper);
            item_main_layout_wrapper = (LinearLayout) v.findViewById(R.id.item_main_layout_wrapper);
            item_featured_wrapper = (LinearLayout) v.findViewById(R.id.item_featured_wrapper);
            last_watched_image = (ImageView) v.findViewById(R.id.last_watched_image);
            last_watched_top_text = (TextView) v.findViewById(R.id.last_watched_top_text);
            last_watched_title = (TextView) v.findViewById(R.id.last_watched_title);
            last_watched_desc = (TextView) v.findViewById(R.id.last_watched_desc);
            item_featured_main_wrapper = (RelativeLayout) v.findViewById(R.id.item_featured_main_wrapper);
            item_main_views = (TextView) v.findViewById(R.id.item_main_views);
            item_main_likes = (TextView) v.findViewById(R.id.item_main_likes);
            item_main_like_img = (ImageView) v.findViewById(R.id.item_main_like_img);
            item_main_info_wrapper = (RelativeLayout) v.findViewById(R.id.item_main_info_wrapper);

            // The image is made focusable, and onBindViewHolder attaches the row's click listener
            // to it.
            item_main_layout_image.setFocusable(true);
        }
    }
}
