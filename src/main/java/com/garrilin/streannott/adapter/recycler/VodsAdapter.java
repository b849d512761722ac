/*
 * Binds video-on-demand posters, each from the vods list with an optional title, and opens a
 * details screen when a poster is clicked. The screen it opens depends on the type of the Context
 * passed in. A pager activity swaps in a details fragment. The main layout starts a details
 * activity. A details activity swaps its own fragment and passes a re-sorted similar list. Clicks
 * reach itemClick through each ViewHolder's listener, while left and right D-pad presses on the
 * RecyclerView move a selection index and scroll the layout manager.
 */
package com.garrilin.streannott.adapter.recycler;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.VodActivityPager;
import com.garrilin.streannott.activity.VodDetailsActivity;
import com.garrilin.streannott.fragment.VodDetailsFragment;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;
import com.garrilin.streannott.util.VodUitls;

import java.util.List;

public class VodsAdapter extends RecyclerView.Adapter<VodsAdapter.ViewHolder> {

    private Context context;
    private List<VideoOnDemand> vods;
    /**
     * Null when the adapter is built with the three-argument constructor; only the
     * VodDetailsActivity branch of itemClick reads it, and that branch overwrites it.
     */
    private List<VideoOnDemand> similarVods;
    /**
     * Computed once per adapter, so a later change to the stored reseller shows only in adapters
     * created afterwards.
     */
    private boolean showTitles;
    private String tag;
    /**
     * Set lazily on the first bind rather than in the constructors.
     */
    Picasso picasso;

    /**
     * Index of the D-pad selection; it starts at 0 and changes only in tryMoveSelection, which
     * stores a new value only when it lies within 0 to getItemCount() - 1.
     */
    private int selectedItem;

    public VodsAdapter(Context context, List<VideoOnDemand> vods, String tag) {
        this.context = context;
        this.vods = vods;
        this.tag = tag;
        showTitles = showVodTitles();
        this.similarVods = null;
    }

    public VodsAdapter(Context context, List<VideoOnDemand> vods, String tag, List<VideoOnDemand> similarVods) {
        this.context = context;
        this.vods = vods;
        this.tag = tag;
        showTitles = showVodTitles();
        this.similarVods = similarVods;
    }

    /**
     * The reseller's VOD title setting, read once from the stored reseller; false when none is stored.
     */
    private static boolean showVodTitles() {
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        return reseller != null && reseller.isShowVodTitle();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the item view itself; the parent is
        // still passed so the root layout params from item_vod apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if (picasso == null)
            picasso = Picasso.get();

        VideoOnDemand vod = vods.get(position);
        // A null, empty or whitespace-only URL counts as no poster.
        if (vod.getPosterImage() != null && !vod.getPosterImage().trim().equals("")) {
            picasso.load(vod.getPosterImage())
                    .error(R.color.transparent_black)
                    .placeholder(R.color.transparent_black)
                    .into(holder.item_vod_image);
        } else {
            // Holders are recycled, so a load still pending for the item this view showed before
            // is cancelled; otherwise it could finish later and paint an old poster over the
            // cleared image.
            picasso.cancelRequest(holder.item_vod_image);
            holder.item_vod_image.setImageDrawable(null);
        }

        // The title is shown only when the item has info and the reseller flag is on. Otherwise
        // the title is cleared and hidden.
        if (vod.getVideoOnDemandInfo() != null && showTitles ) {
            holder.item_vod_title.setText(vod.getVideoOnDemandInfo().getTitle());
            holder.item_vod_title.setVisibility(View.VISIBLE);
        } else {
            holder.item_vod_title.setText("");
            holder.item_vod_title.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the item's details in the way that matches the Context type; a Context of any other
     * type, or a null item, does nothing. Any exception thrown on the way is logged and swallowed,
     * so a failed navigation leaves the list as it was.
     */
    public void itemClick(int position) {
        VideoOnDemand vod = vods.get(position);
        if (vod != null) {
            try {
                Logger.log("clickedVod context " + context + " tag: " + tag);
                if (context instanceof VodActivityPager) {

                    FragmentTransaction fragmentTransaction = (
                            (VodActivityPager) context).getSupportFragmentManager()
                            .beginTransaction();

                    // The tvnews tag puts the details in the news frame; any other tag uses the
                    // VOD frame.
                    if (tag.equals("tvnews")) {
                        fragmentTransaction.replace(R.id.news_root_frame, VodDetailsFragment.newInstance(vod));
                    } else {
                        fragmentTransaction.replace(R.id.vod_root_frame, VodDetailsFragment.newInstance(vod));
                    }
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                    // With a back-stack entry, Back pops the details fragment and shows the
                    // previous one again.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else if (context instanceof MainLayoutActivity) {
                    Intent detailsIntent = new Intent(context, VodDetailsActivity.class);
                    // The whole item goes in as the intentVod extra, so VideoOnDemand must be
                    // storable in an Intent.
                    detailsIntent.putExtra("intentVod", vod);
                    context.startActivity(detailsIntent);

                } else if (context instanceof VodDetailsActivity) {
                    FragmentTransaction fragmentTransaction = (
                            (VodDetailsActivity) context).getSupportFragmentManager()
                            .beginTransaction();

                    // Deduplicates and re-sorts around the clicked item and stores the result back
                    // in the field, so each later click starts from the list the previous one
                    // produced.
                    similarVods = VodUitls.sortVods(VodUitls.uniqueList(similarVods), vod);

                    if (tag.equals("tvnews")) {
                        fragmentTransaction.replace(R.id.activity_vod_details_fragment_wrapper,
                                VodDetailsFragment.newInstance(vod, similarVods));
                    } else {
                        fragmentTransaction.replace(R.id.activity_vod_details_fragment_wrapper,
                                VodDetailsFragment.newInstance(vod, similarVods));
                    }
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            } catch (Exception e) {
                Logger.logError("", e);
            }
        }
    }

    @Override
    public int getItemCount() {
        return vods.size();
    }

    /**
     * Inner rather than static so onClick can call the adapter's itemClick.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView item_vod_image;
        private final TextView item_vod_title;

        public ViewHolder(View itemView) {
            super(itemView);

            item_vod_image = (ImageView) itemView.findViewById(R.id.item_vod_image);
            item_vod_title = (TextView) itemView.findViewById(R.id.item_vod_title);

            // Only the image takes focus and clicks; a focused image gets 2 px padding on each
            // side, which is removed when focus leaves.
            item_vod_image.setFocusable(true);
            item_vod_image.setOnClickListener(this);
            item_vod_image.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focus) {
                    if (focus) {
                        item_vod_image.setPadding(2,2,2,2);
                    } else {
                        item_vod_image.setPadding(0,0,0,0);
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            int position = getPosition();
            // NO_POSITION is returned while the holder has no adapter position, for example during
            // removal; such clicks are dropped.
            if (position != RecyclerView.NO_POSITION) {
                itemClick(position);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
        // Handles only key-down for left and right; other keys and key-up return false, so the
        // default handling still runs.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                RecyclerView.LayoutManager layoutController = recyclerView.getLayoutManager();
                boolean result = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            result = tryMoveSelection(layoutController, recyclerView, 1);
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            result = tryMoveSelection(layoutController, recyclerView, -1);
                            break;
                    }
                }
                return result;
            }
        });
    }

    /**
     * Moves selectedItem by direction (+1 or -1) only if the result stays in range. Example: with
     * 5 items and selectedItem 4, right gives 5, which fails the bound, so it returns false and
     * the key is not consumed. From 2, left gives 1, which is stored, rebound and scrolled to.
     */
    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, RecyclerView rv, int direction) {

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
}
