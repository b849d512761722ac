/*
 * Lists the episodes of one season inside an outer RecyclerView whose layout height this adapter
 * changes by hand. Tapping a row's arrow goes through ViewHolder.onClick to itemClick, which
 * expands or collapses an extra panel. That runs a 120 ms fade and a ValueAnimator used as a
 * timer, whose end listener adds or removes episode_additional_height from the outer list's
 * height. Binding always resets a holder to collapsed and subtracts that height if the holder was
 * expanded, so the outer height tracks how many rows are open. The watch button's listener is set
 * only in itemClick and calls mItemClickListener, which must be set through setOnItemClickListener
 * before a watch tap.
 */
package com.garrilin.streannott.adapter.recycler;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.util.Logger;

import java.util.List;

public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.ViewHolder> {

    /**
     * The outer list whose LayoutParams.height is read and changed as a pixel count when rows
     * expand, collapse or are rebound.
     */
    private RecyclerView show_details_episodes_recycler_view;
    /**
     * Each EpisodesAdapter keeps its own listener, set by setOnItemClickListener.
     */
    private ItemClickInterface mItemClickListener;
    private Context context;
    private List<VideoOnDemand> episodes;
    /**
     * Shown on every row after the localized season label.
     */
    private String seasonNumber;


    public EpisodesAdapter(Context context, List<VideoOnDemand> episodes, String seasonNumber, RecyclerView show_details_episodes_recycler_view) {
        this.context = context;
        this.episodes = episodes;
        this.seasonNumber = seasonNumber;
        this.show_details_episodes_recycler_view = show_details_episodes_recycler_view;
    }

    @Override
    public EpisodesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_episode, parent, false);
        ViewHolder vh = new ViewHolder(view);

        // viewType is position % 2, so the stripe colour is set once when the holder is created,
        // and RecyclerView reuses a holder only for rows of the same parity.
        if (viewType == 0) {
            view.setBackgroundColor(context.getResources().getColor(R.color.stripes_dark));
        } else {
            view.setBackgroundColor(context.getResources().getColor(R.color.stripes_light));
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(EpisodesAdapter.ViewHolder holder, int position) {

        VideoOnDemand episode = episodes.get(position);

        holder.episode_season.setText(context.getString(R.string.season) + " " + seasonNumber);
        // An expanded holder's extra height is still counted in the outer list, so rebinding it
        // takes that height off, e.g. outer 800 px minus a 120 px dimension gives 680.
        if (holder.expanded) {
            holder.expanded = false;
            ViewGroup.LayoutParams lp = show_details_episodes_recycler_view.getLayoutParams();
            lp.height -= context.getResources().getDimensionPixelSize(R.dimen.episode_additional_height);
            show_details_episodes_recycler_view.setLayoutParams(lp);
        }
        // Every bind shows the row collapsed, with a single-line title and the down arrow.
        holder.episode_additional_wrapper.setVisibility(View.GONE);
        holder.episode_title.setSingleLine(true);
        holder.episode_arrow_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_down));
        // With no VideoOnDemandInfo, the title is cleared and the description hidden.
        if (episode.getVideoOnDemandInfo() != null) {
            holder.episode_title.setText(episode.getVideoOnDemandInfo().getTitle());

            if (episode.getVideoOnDemandInfo().getDescription() != null) {
                holder.episode_description.setVisibility(View.VISIBLE);
                holder.episode_description.setText(episode.getVideoOnDemandInfo().getDescription());
            } else {
                holder.episode_description.setVisibility(View.GONE);
            }
        } else {
            holder.episode_title.setText("");
            holder.episode_description.setVisibility(View.GONE);
        }

        // A year of 0 is treated as unknown and hides the airing label.
        if (episode.getYear() != 0) {
            holder.episode_airing.setVisibility(View.VISIBLE);
            holder.episode_airing.setText(String.valueOf(episode.getYear()));
        } else {
            holder.episode_airing.setVisibility(View.GONE);
        }
    }


    /**
     * Chooses collapse or expand from the panel's current visibility, not from the expanded flag,
     * then starts the animator whose end listener adjusts the outer height.
     */
    public void itemClick(ViewHolder currentHolder, final int position) {
        final VideoOnDemand clickedEpisode = this.episodes.get(position);

        if (clickedEpisode != null) {
            Logger.log("clickedEpisode " + clickedEpisode.toString());
            ValueAnimator slideAnimator;
            int heightSign = 1;
            if (currentHolder.episode_additional_wrapper.getVisibility() == View.VISIBLE) {
                Logger.log("clickedEpisode 1");
                currentHolder.expanded = false;
                currentHolder.episode_additional_wrapper.setEnabled(false);
                // No update listener reads this animator's values, so it only times the end
                // listeners over the 120 ms.
                slideAnimator = ValueAnimator.ofInt(currentHolder.episode_additional_wrapper.getHeight(), 0);
                Animation a = new AlphaAnimation(1.00f, 0.00f);
                a.setDuration(120);
                currentHolder.episode_additional_wrapper.startAnimation(a);
                slideAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @SuppressLint({"NewApi", "Override"})
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The panel is hidden only when the animator ends, so the fade-out can be
                        // seen first.
                        currentHolder.episode_additional_wrapper.setVisibility(View.GONE);
                        currentHolder.episode_title.setSingleLine(true);
                        currentHolder.episode_arrow_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_down));
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });

                // -1 makes the shared end listener subtract the extra height instead of adding it.
                heightSign = -1;

            } else {
                Logger.log("clickedEpisode 2");
                currentHolder.expanded = true;
                currentHolder.episode_additional_wrapper.setVisibility(View.VISIBLE);
                currentHolder.episode_additional_wrapper.setEnabled(true);
                currentHolder.episode_title.setSingleLine(false);
                // These values are never read either; the animator only times the height change at
                // its end.
                slideAnimator = ValueAnimator.ofInt(0, -2);
                Animation b = new AlphaAnimation(0.00f, 1.00f);
                b.setDuration(120);
                currentHolder.episode_additional_wrapper.startAnimation(b);
                currentHolder.episode_arrow_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_up));
                show_details_episodes_recycler_view.getLayoutParams();
            }

            slideAnimator.setDuration(120);
            slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // Copied into a final local so the anonymous listener can capture it.
            final int finalHeightSign = heightSign;
            slideAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewGroup.LayoutParams ll1 = show_details_episodes_recycler_view.getLayoutParams();

                    // E.g. outer height 680, a 120 px dimension and sign +1 give 800; sign -1
                    // gives 560.
                    ll1.height = show_details_episodes_recycler_view.getLayoutParams().height + (context.getResources().getDimensionPixelSize(R.dimen.episode_additional_height) * finalHeightSign);
                    show_details_episodes_recycler_view.setLayoutParams(ll1);
                    show_details_episodes_recycler_view.requestLayout();
                    Logger.log("episode_additional_wrapper h2 " + show_details_episodes_recycler_view.getLayoutParams().height);
                    Logger.log("episode_additional_wrapper h3 " + currentHolder.episode_wrapper.getLayoutParams().height);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });

            // Set each time itemClick runs, so the watch button opens the episode last expanded or
            // collapsed through this holder.
            currentHolder.episode_watch_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mItemClickListener must be non-null here, or this call throws a
                    // NullPointerException.
                    mItemClickListener.onItemClick(clickedEpisode);
                }
            });

            slideAnimator.start();
        }
    }


    @Override
    public int getItemCount() {
        return episodes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 0 for even positions and 1 for odd, used to choose the stripe in onCreateViewHolder.
        return position % 2;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final RelativeLayout episode_wrapper;
        private final RelativeLayout episode_additional_wrapper;
        private final TextView episode_airing;
        private final ImageView episode_arrow_image;
        private final TextView episode_description;
        private final TextView episode_season;
        private final TextView episode_title;
        private final Button episode_watch_btn;
        /**
         * True while this holder's extra panel height is counted in the outer list's height.
         */
        private boolean expanded;

        public ViewHolder(View view) {
            super(view);
            episode_wrapper = view.findViewById(R.id.episode_wrapper);
            episode_additional_wrapper = view.findViewById(R.id.episode_additional_wrapper);
            episode_airing = view.findViewById(R.id.episode_airing);
            episode_arrow_image = view.findViewById(R.id.episode_arrow_image);
            episode_description = view.findViewById(R.id.episode_description);
            episode_season = view.findViewById(R.id.episode_season);
            episode_title = view.findViewById(R.id.episode_title);
            episode_watch_btn = view.findViewById(R.id.episode_watch_btn);

            // Only the arrow image starts expand or collapse; the rest of the row has no click
            // handler.
            episode_arrow_image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getPosition();
            // Skips taps while the holder has no adapter position, such as during removal or a
            // pending layout.
            if (position != RecyclerView.NO_POSITION) {
                itemClick(this, position);
            }
        }
    }

/**
 * Holds a single listener, and a later call replaces the earlier one.
 */
public void setOnItemClickListener(ItemClickInterface itemClickListener){
    mItemClickListener = itemClickListener;
}

}
