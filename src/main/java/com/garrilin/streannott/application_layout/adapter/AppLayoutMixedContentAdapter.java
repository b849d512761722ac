/*
 * Shows featured items of mixed kinds in a RecyclerView, optionally led by a continue-watching
 * header row. A click either opens an item through OnItemClickListener or, for category items,
 * clears the list and asks OnAdapterInteractionListener to fill in that category. The data list is
 * the result of Helper.filterData on the given content. getItemViewType decides whether position 0
 * is the header, and getItemCount and onBindViewHolder shift data indexes by one when it is.
 * onAttachedToRecyclerView stores the RecyclerView, which getItemViewType and the category click
 * both use, and installs D-pad handling that moves selectedItem. Images load either through the
 * gif view or through Picasso depending on the URL's extension, and every bound row gets a
 * fall-down animation.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.transition.Explode;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zalvomex.gif.GifImageView;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application_layout.ContinueWatchingThumbviewSingleton;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class AppLayoutMixedContentAdapter extends RecyclerView.Adapter<AppLayoutMixedContentAdapter.ViewHolder> {

    /**
     * View type of the continue-watching header; every other row reports 1.
     */
    private static final int TYPE_HEADER = 0;
    private final AppLayout appLayout;
    private Context context;
    private int selectedItem = 0;
    private List<FeaturedContentDTO> data;
    private final OnItemClickListener onItemClickListener;
    /**
     * Receives category items; it is called right after this adapter has removed itself from
     * mRecyclerView.
     */
    private final OnAdapterInteractionListener mListener;
    /**
     * Stays null until onAttachedToRecyclerView sets it. The header check and the category click
     * both read it.
     */
    private RecyclerView mRecyclerView;

    /**
     * featuredContent passes through Helper.filterData first, so adapter positions index the list
     * that call returns.
     */
    public AppLayoutMixedContentAdapter(Context context,
                                        List<FeaturedContentDTO> featuredContent,
                                        AppLayout appLayout,
                                        OnItemClickListener onItemClickListener,
                                        OnAdapterInteractionListener mListener) {
        this.onItemClickListener = onItemClickListener;
        this.context = context;
        this.data =  Helper.filterData(featuredContent);
        this.appLayout = appLayout;
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public AppLayoutMixedContentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header holder wraps the view returned by ContinueWatchingThumbviewSingleton instead
        // of an inflated row. Its lookups can come back null, which is why the ViewHolder
        // constructor checks contentIv.
        if (viewType == TYPE_HEADER) {
            return new ViewHolder(ContinueWatchingThumbviewSingleton.getInstance().getView(context));
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_layout_mixed_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The header needs all of the following: continue watching enabled, a layout manager that
        // is not staggered, and a stored last played channel. It reads mRecyclerView, so this must
        // not run before onAttachedToRecyclerView. The header comes before data index 0, and
        // getItemCount counts it.
        return (appLayout != null && appLayout.getContinueWatching() && position == 0
                && !(mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)
                && SharedPreferencesHelper.getLastPlayedChannel(SharedPreferencesHelper.getLastPlayedType()) != null)
                ? TYPE_HEADER
                : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The header row has nothing to fill from data, so binding stops here.
        if (getItemViewType(position) == TYPE_HEADER)
            return;

        // The data index is the adapter position, less one when the header is shown.
        final int contentPosition = holder.getAdapterPosition() - (getItemViewType(0) == TYPE_HEADER ? 1 : 0);

        // For example, with the header shown, adapter position 3 reads data index 2; without the
        // header it reads index 3.
        final FeaturedContentDTO item = data.get(contentPosition);

        if (TextUtils.isEmpty(item.getImage())) {
            holder.contentIv.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.default_channel_logo));
        } else if (MimeTypeMap.getFileExtensionFromUrl(item.getImage()).equals("gif")){
            holder.contentIv.continueRendering();
            holder.contentIv.load(item.getImage());
        }else {
            holder.contentIv.stopRendering();
            Picasso.get()
                    .load(item.getImage())
                    .into(holder.contentIv);
        }

        // && binds tighter than ||, so this reads as (neither counter enabled) or (type is not one
        // of the counted ones). Either case hides both counters.
        if (!appLayout.getShowInfoForActiveUsers() && !appLayout.getShowInfoForLikes()
                || !(item.getType().equals("channel")
                || item.getType().equals("radio")
                || item.getType().equals("vod")
                || item.getType().equals("show")
                || item.getType().equals("news"))) {

            holder.item_like_wrapper.setVisibility(View.GONE);
            holder.item_main_info_wrapper.setVisibility(View.GONE);

        } else {

            // The active-user count toggles its whole info wrapper, not just the text, and a count
            // of 0 hides it.
            if (appLayout.getShowInfoForActiveUsers() && item.getActiveUsers() > 0) {
                holder.item_main_info_wrapper.setVisibility(View.VISIBLE);
                holder.item_main_views.setText(String.valueOf(item.getActiveUsers()));
            } else {
                holder.item_main_info_wrapper.setVisibility(View.GONE);
            }

            if (appLayout.getShowInfoForLikes() && item.getLikes() > 0) {
                holder.item_like_wrapper.setVisibility(View.VISIBLE);
                holder.item_main_likes.setText(String.valueOf(item.getLikes()));
                // Here the heart is a separate ImageView rather than a compound drawable, filled
                // when the user liked the item.
                if (item.isLikedByUser()) {
                    holder.item_main_like_img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.heart_full));
                } else {
                    holder.item_main_like_img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.heart));
                }
            } else {
                holder.item_like_wrapper.setVisibility(View.GONE);
            }
        }

        if (appLayout.getShowTitles()) {
            holder.contentTv.setVisibility(View.VISIBLE);
            holder.contentTv.setText(item.getName());
            // A null or empty colour string skips parsing, and a parse failure is swallowed. In
            // both cases the reused view keeps its previous colour.
            if (!TextUtils.isEmpty(appLayout.getTitleBackgroundColor())) {
                try {
                    holder.contentTv.setBackgroundColor(Color.parseColor(appLayout.getTitleBackgroundColor()));
                } catch (Exception e) {
                }
            }
            if (!TextUtils.isEmpty(appLayout.getTitleColor())) {
                try {
                    holder.contentTv.setTextColor(Color.parseColor(appLayout.getTitleColor()));
                } catch (Exception e) {
                }
            }
        } else {
            holder.contentTv.setVisibility(View.GONE);
        }
        holder.contentIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three category types do not open the item. Instead they animate the list
                // away and hand the item to mListener.
                if (item.getType().equals("channel_category") || item.getType().equals("youtube_category") || item.getType().equals("category")) {
                    // Explode and TransitionManager need API 21. Older devices skip the animation
                    // but still switch to the category.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Rect viewRect = new Rect();
                        // The clicked image's on-screen rectangle becomes the epicenter, so the
                        // other tiles fly outward from it.
                        holder.contentIv.getGlobalVisibleRect(viewRect);

                        Transition explode = new Explode();
                        explode.setEpicenterCallback(new Transition.EpicenterCallback() {
                            @Override
                            public Rect onGetEpicenter(Transition transition) {
                                return viewRect;
                            }
                        });
                        explode.setDuration(context.getResources().getInteger(R.integer.explode_duration));
                        // beginDelayedTransition records the current layout before the adapter is
                        // removed on the next line, so the disappearance of all rows is played as
                        // the explode.
                        TransitionManager.beginDelayedTransition(mRecyclerView, explode);
                    }
                    mRecyclerView.setAdapter(null);
                    mListener.populateCategory(item);
                } else {
                    // contentPosition is the data index captured at bind time. No list is passed,
                    // unlike the plain content adapter.
                    onItemClickListener.onItemClick(item, contentPosition, null);
                }
            }
        });
        // loadAnimation returns a fresh animation that starts on the view's next draw, so the
        // fall-down effect replays every time a row is bound, including when it scrolls back into
        // view.
        setAnimation(holder.itemView);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }


    private void itemClick(int position) {
        // Wraps by the data size, which excludes the header; for example, 6 with 4 items gives 2.
        // The list must be non-empty.
        selectedItem = position % data.size();
    }

    @Override
    public int getItemCount() {
        // A null list returns 0 without consulting getItemViewType. Otherwise the header adds one;
        // for example, 5 items plus the header give 6.
        if (data == null) {
            return 0;
        }
        return data.size() + (getItemViewType(0) == TYPE_HEADER ? 1 : 0);
    }

    /**
     * Serves both the header and normal rows. For the header view, the row lookups may find
     * nothing.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final GifImageView contentIv;
        private final TextView contentTv;
        public final TextView item_main_views;
        public final TextView item_main_likes;
        public final ImageView item_main_like_img;

        public final LinearLayout item_like_wrapper;
        private final RelativeLayout item_main_info_wrapper;

        public ViewHolder(View itemView) {
            super(itemView);
            contentIv = itemView.findViewById(R.id.item_app_layout_mixed_content_iv);
            item_main_like_img = itemView.findViewById(R.id.item_main_like_img);
            contentTv = itemView.findViewById(R.id.item_app_layout_mixed_content_tv);
            item_main_views = itemView.findViewById(R.id.item_main_views);
            item_main_likes = itemView.findViewById(R.id.item_main_likes);
            item_like_wrapper = itemView.findViewById(R.id.item_like_wrapper);
            item_main_info_wrapper = itemView.findViewById(R.id.item_main_info_wrapper);
            if (contentIv != null) {
                contentIv.setFocusable(true);
                contentIv.setFocusableInTouchMode(false);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        mRecyclerView = recyclerView;

        // Down and up map to the same steps as right and left, so one key press moves selectedItem
        // by one position whether the list scrolls horizontally or vertically.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        // Move selection to the next item
                        return tryMoveSelection(manager, 1);
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // Move selection to the previous item
                        return tryMoveSelection(manager, -1);
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Move selection to the next item
                        return tryMoveSelection(manager, 1);
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        // Move selection to the previous item
                        return tryMoveSelection(manager, -1);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Bounds come from getItemCount, which counts the header, so selectedItem ranges over adapter
     * positions, not data indexes. At either end a further press returns false and the key passes
     * on.
     */
    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
        int tryFocusItem = selectedItem + direction;

        // If still within valid bounds, move the selection, notify to redraw, and scroll
        if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
            selectedItem = tryFocusItem;
            notifyItemChanged(selectedItem);
            lm.scrollToPosition(selectedItem);
            return true;
        }

        return false;
    }


    private void setAnimation(View viewToAnimate) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.item_fall_down);
        viewToAnimate.setAnimation(animation);
    }

    /**
     * Implemented by the host to show a category's contents after this adapter has been detached
     * from its RecyclerView.
     */
    public interface OnAdapterInteractionListener {
        public void populateCategory(FeaturedContentDTO category);
    }

}
