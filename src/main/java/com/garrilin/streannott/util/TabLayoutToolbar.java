/*
 * Fills this frame with an image slider built from a TabLayoutContent's featured items. It picks
 * the portrait or landscape list to match the current orientation and falls back to the other list
 * when that one is empty. setFeaturedContent stores its arguments, gathers the image URLs in list
 * order, then adds either a HorizontalCarousel (type "fit") or an InfiniteRecyclerView (any other
 * type). A tap maps the adapter position back to the DTO at the same index. onConfigurationChanged
 * replays setFeaturedContent with the stored arguments, so a rotation rebuilds the slider.
 */
package com.garrilin.streannott.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvomex.carousel.HorizontalCarousel;
import com.zalvomex.carousel.SimpleCarouselAdapter;
import com.zalvomex.infiniterecyclerview.InfiniteRecyclerView;
import com.zalvomex.infiniterecyclerview.SimpleInfiniteAdapter;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;

import java.util.LinkedList;
import java.util.List;

public class TabLayoutToolbar extends FrameLayout {
    public static final String _3D = "3d";
    private static final String FIT = "fit";
    private static final String INFINITE = "infinite";

    private Context context;
    /**
     * Full width and wrapped height; only the carousel is given these params, the
     * InfiniteRecyclerView is added without them.
     */
    private FrameLayout.LayoutParams layoutParams;
    /**
     * Kept so onConfigurationChanged can rebuild the slider; stored even when setFeaturedContent
     * returns early.
     */
    private TabLayoutContent tabLayoutContent;
    private OnItemClickListener onItemClickListener;

    public TabLayoutToolbar(@NonNull Context context) {
        super(context);
        init(context);
    }

    public TabLayoutToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabLayoutToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setFeaturedContent(TabLayoutContent tabLayoutContent, OnItemClickListener onItemClickListener) {
        this.tabLayoutContent = tabLayoutContent;
        this.onItemClickListener = onItemClickListener;
        // Nothing is removed on these early returns, so a slider added by an earlier call stays in
        // place.
        if(tabLayoutContent == null || !tabLayoutContent.getHasFeaturedContent())
            return;

        final List<String> urls = new LinkedList<>();
        List<FeaturedContentDTO> featuredContent;
        // Example: in portrait with an empty portrait list and three landscape items, the three
        // landscape images are shown.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            featuredContent = tabLayoutContent.getFeaturedContent();
            if(featuredContent == null || featuredContent.size() == 0){
                featuredContent = tabLayoutContent.getLandscapeFeaturedContent();
            }
        }else{
            featuredContent = tabLayoutContent.getLandscapeFeaturedContent();
            if(featuredContent == null || featuredContent.size() == 0){
                featuredContent = tabLayoutContent.getFeaturedContent();
            }
        }

        if(featuredContent == null || featuredContent.size() == 0)
            return;

        // urls keeps the DTO order, so adapter position i refers to featuredContent.get(i) in the
        // click handlers.
        for(FeaturedContentDTO featuredContentDTO : featuredContent){
            urls.add(featuredContentDTO.getImage());
        }

        this.removeAllViews();

        // Copy needed because featuredContent is reassigned above, and the click handlers can only
        // capture effectively final locals.
        final List<FeaturedContentDTO> finalContent = featuredContent;
        // The type match ignores case, so "FIT" and "Fit" both choose the carousel; null, empty or
        // any other value takes the else branch.
        if(!android.text.TextUtils.isEmpty(tabLayoutContent.getFeaturedContentType()) && tabLayoutContent.getFeaturedContentType().toLowerCase().equals(FIT)){
            HorizontalCarousel carousel = new HorizontalCarousel(context);
            carousel.setLayoutParams(layoutParams);
            carousel.setAdapter(new SimpleCarouselAdapter(context, urls, new SimpleCarouselAdapter.OnItemClickListener() {
                @Override
                public void itemClicked(View view, String object, int position) {
                    onItemClickListener.onItemClick(finalContent.get(position), position, null);
                }
            }));
            carousel.startTimer(5000);
            this.addView(carousel);
        }else{
            InfiniteRecyclerView view = new InfiniteRecyclerView(context);
            view.setAdapter(new SimpleInfiniteAdapter(context, urls, (position, item) -> onItemClickListener.onItemClick(finalContent.get(position), position, null)));
            view.startTimer(5000);
            this.addView(view);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds from the stored content, so switching orientation switches between the portrait
        // and landscape lists.
        setFeaturedContent(tabLayoutContent, onItemClickListener);
    }
}
