/*
 * Builds the vertical list of category rows for an app layout, each row a title over a horizontal
 * RecyclerView of that category's content. When the layout enables continue-watching, position 0
 * becomes a header. The header is an empty View if no last-played channel is stored, or the shared
 * continue-watching view from a singleton otherwise. The category list is indexed by the same
 * positions, so its first entry stands for that header. Each category row picks its title in the
 * device language, sizes its strip from the first usable content height, and gets a fresh content
 * adapter sharing the click listener.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.application_layout.ContinueWatchingThumbviewSingleton;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.content.CategoryInfoDTO;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class AppLayoutWrapperAdapter extends RecyclerView.Adapter<AppLayoutWrapperAdapter.ViewHolder> {

    /**
     * All non-header rows use view type 1.
     */
    private static final int TYPE_HEADER = 0;

    private final Context context;
    private final List<CategoryDTO> data;
    private final AppLayout appLayout;
    private final OnItemClickListener onItemClickListener;

    public AppLayoutWrapperAdapter(Context context, List<CategoryDTO> data, AppLayout appLayout, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.data = data;
        this.appLayout = appLayout;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The header's content is chosen from the stored last-played state at the moment its
            // holder is created.
            if (SharedPreferencesHelper.getLastPlayedChannel(SharedPreferencesHelper.getLastPlayedType()) == null) {
                // Header holders lack the title, strip and wrapper views, so those fields are
                // null. Binding a header does nothing with them.
                return new ViewHolder(new View(context));
            } else {
                return new ViewHolder(ContinueWatchingThumbviewSingleton.getInstance().getView(context));
            }
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_layout_wrapper, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a null appLayout or continue-watching off, every position is a category row.
        if (appLayout != null && appLayout.getContinueWatching() && position == 0) {
            return TYPE_HEADER;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            //Continue Watching Header
        } else {
            CategoryDTO item = data.get(position);
            // An empty or null category hides its wrapper. The else branch sets it back to VISIBLE
            // because holders are recycled.
            if (item == null || item.getContent() == null || item.getContent().size() == 0) {
                holder.wrapper.setVisibility(View.GONE);
            } else {
                holder.wrapper.setVisibility(View.VISIBLE);
                setName(item, holder);

                if (item.getContent() != null && item.getContent().size() > 0) {
                    Resources resources = context.getResources();
                    float thumbnailHeight = 0;
                    for (FeaturedContentDTO content : item.getContent()) {
                        // The first item with a height above 1 sets the strip height. If none
                        // qualifies, thumbnailHeight stays 0 and the strip gets zero height.
                        if (content != null && content.getHeight() != null && content.getHeight() > 1) {
                            thumbnailHeight = content.getHeight();
                            break;
                        }
                    }

                    ViewGroup.LayoutParams params = holder.contentRv.getLayoutParams();
                    // The height is scaled to pixels by the screen density, then divided by 2.7.
                    // For example, 540 at density 2.0 gives 1080/2.7 = 400 px.
                    params.height = (int) Math.round((thumbnailHeight * resources.getDisplayMetrics().density) / 2.7);
                    holder.contentRv.setLayoutParams(params);
                }

                // Each bind builds a new horizontal layout manager and a new content adapter, so
                // the strip never keeps state from a recycled category.
                final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(RecyclerView.HORIZONTAL);
                holder.contentRv.setLayoutManager(layoutManager);
                holder.contentRv.setHasFixedSize(true);
                // Keeps up to 20 off-screen item views of the strip ready without rebinding.
                holder.contentRv.setItemViewCacheSize(20);
                AppLayoutContentAdapter adapter = new AppLayoutContentAdapter(context, item.getContent(), appLayout, onItemClickListener);
                holder.contentRv.setAdapter(adapter);

                // The fall-down animation is loaded and attached on every bind of a category row.
                setAnimation(holder.itemView);
            }
        }
    }

    /**
     * The title starts as "Category". It is replaced by the entry matching the category's default
     * language, and finally by the entry matching the current language when that name is
     * non-empty. When several entries match, the last one wins because the loop never stops early.
     */
    private void setName(CategoryDTO categoryDTO, ViewHolder holder) {
        String title = "Category";
        String currentLanguageName = null;
        if (categoryDTO != null && categoryDTO.getCategoryInfos() != null && categoryDTO.getCategoryInfos().size() > 0) {
            String currentLanguageCode;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The locale's language code, lowercased, is what gets compared with each entry's
                // language code.
                currentLanguageCode = context.getResources().getConfiguration().getLocales().get(0).getLanguage().toLowerCase();
            } else {
                currentLanguageCode = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
            }
            // With no language in the locale, the category's default code is used for matching
            // instead.
            if (TextUtils.isEmpty(currentLanguageCode) && categoryDTO.getDefaultLanguageCode() != null) {
                currentLanguageCode = categoryDTO.getDefaultLanguageCode().toLowerCase();
            }
            for (CategoryInfoDTO categoryInfoDTO : categoryDTO.getCategoryInfos()) {
                if (categoryInfoDTO.getLanguageCode() != null && currentLanguageCode.equals(categoryInfoDTO.getLanguageCode().toLowerCase())) {
                    currentLanguageName = categoryInfoDTO.getName();
                }
                if (categoryDTO.getDefaultLanguageCode() != null && categoryInfoDTO.getLanguageCode() != null
                        && categoryDTO.getDefaultLanguageCode().toLowerCase().equals(categoryInfoDTO.getLanguageCode().toLowerCase())) {
                    title = categoryInfoDTO.getName();
                }
            }
        }
        if (!TextUtils.isEmpty(currentLanguageName)) {
            title = currentLanguageName;
        }

        // Any parse failure, such as a missing or unrecognized color string, is swallowed and
        // leaves the current color in place.
        try {
            holder.titleTv.setTextColor(Color.parseColor(appLayout.getCategoryTitleColor()));
        } catch (Exception e) {
        }

        try {
            holder.titleTv.setBackgroundColor(Color.parseColor(appLayout.getCategoryTitleBackgroundColor()));
        } catch (Exception e) {
        }

        holder.titleTv.setText(title);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleTv;
        private final RecyclerView contentRv;
        private final LinearLayout wrapper;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.titleTv = itemView.findViewById(R.id.item_content_tv);
            this.contentRv = itemView.findViewById(R.id.item_content_recycler);
            this.wrapper = itemView.findViewById(R.id.item_content_wrapper);
            // Header holders have no title view, so the focus settings are skipped for them.
            if (titleTv != null) {
                titleTv.setFocusable(false);
                titleTv.setFocusableInTouchMode(false);
            }
        }
    }

    /**
     * Loads a new Animation on each call and sets it on the view, replacing any animation already
     * set.
     */
    private void setAnimation(View viewToAnimate) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.item_fall_down);
        viewToAnimate.setAnimation(animation);
    }

    @Override
    public long getItemId(int position) {
        // The id's hashCode is an int widened to long; the continue-watching row (null) has none.
        return data.get(position) == null ? RecyclerView.NO_ID : data.get(position).getId().hashCode();
    }

}
