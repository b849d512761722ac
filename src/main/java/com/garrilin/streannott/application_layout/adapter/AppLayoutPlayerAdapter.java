/*
 * Binds featured content into rows showing an image, title, description and short date. The row
 * for one chosen item is collapsed to zero height so that item does not appear among the rest. The
 * chosen item comes from the constructor and can be replaced through setClickedItem, which rebinds
 * every row. Each image is sized to a 16:9 box once its view has been laid out, then loaded with
 * Picasso. As in the play-row adapter, attaching installs a D-pad key listener that moves a
 * selection index, and a click passes the item and the full list to the listener.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;

import java.util.Calendar;
import java.util.List;

public class AppLayoutPlayerAdapter extends RecyclerView.Adapter<AppLayoutPlayerAdapter.ViewHolder> {

    private final Context mContext;
    private final List<FeaturedContentDTO> mData;
    private final AppLayout mAppLayout;
    private final OnAdapterInteractionListener mListener;
    private int mSelectedItem;
    private RecyclerView mRecyclerView;
    /**
     * The item to hide, matched by id. It must be non-null whenever rows are bound.
     */
    private FeaturedContentDTO mItem;

    public AppLayoutPlayerAdapter(Context context, List<FeaturedContentDTO> data, AppLayout appLayout, OnAdapterInteractionListener onAdapterInteractionListener, FeaturedContentDTO item) {
        mContext = context;
        mData = data;
        mAppLayout = appLayout;
        mListener = onAdapterInteractionListener;
        mItem = item;
    }

    @Override
    @NonNull
    public AppLayoutPlayerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_layout_player_content, parent, false);
        return new AppLayoutPlayerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AppLayoutPlayerAdapter.ViewHolder holder, int position) {
        FeaturedContentDTO content = mData.get(position);
        // Ids are compared with equals, so each content id must be non-null. A height of 0 hides
        // the row. The else branch restores WRAP_CONTENT because a recycled holder may still carry
        // zero height from an earlier bind.
        if (content.getId().equals(mItem.getId())) {
            holder.itemView.getLayoutParams().height = 0;
            holder.itemView.requestLayout();
            return;
        } else {
            holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.requestLayout();
        }
        setImage(holder.playerImage, content);
        holder.title.setText(content.getName());
        holder.desc.setText(content.getDescription());
        holder.date.setText(getDate(content));
    }

    /**
     * Builds d/M/yy without zero padding. Calendar months are zero-based, hence the +1, so day 7
     * in Calendar.MONTH 0 gives "7/1/" followed by the year's last two digits from substring(2).
     */
    private String getDate(FeaturedContentDTO content) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(content.getDate());

        return cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + String.valueOf(cal.get(Calendar.YEAR)).substring(2);
    }

    private void setImage(ImageView imageView, FeaturedContentDTO item) {
        // The width is only known after layout, so sizing and loading are deferred. The listener
        // removes itself first, so each registration runs only once.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // Integer division happens before multiplying: a width of 1000 gives 1000/16=62,
                // then 62*9=558.
                params.height = imageView.getMeasuredWidth() / 16 * 9;
                imageView.setLayoutParams(params);

                // Same URL fallback order as the play adapter; nothing loads when all three are
                // empty.
                if (!TextUtils.isEmpty(item.getImagePlayer())) {
                    Picasso.get().load(item.getImagePlayer()).into(imageView);
                } else if (!TextUtils.isEmpty(item.getTitleImage())) {
                    Picasso.get().load(item.getTitleImage()).into(imageView);
                } else if (!TextUtils.isEmpty(item.getImage())) {
                    Picasso.get().load(item.getImage()).into(imageView);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return tryMoveSelection(layoutManager, 1);
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return tryMoveSelection(layoutManager, -1);
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return tryMoveSelection(layoutManager, 1);
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        return tryMoveSelection(layoutManager, -1);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Moves by +1 or -1 within 0 to getItemCount()-1. It returns false at either end, leaving the
     * key unhandled.
     */
    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
        int tryFocusItem = mSelectedItem + direction;

        // If still within valid bounds, move the selection, notify to redraw, and scroll
        if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
            mSelectedItem = tryFocusItem;
            notifyItemChanged(mSelectedItem);
            lm.scrollToPosition(mSelectedItem);
            return true;
        }

        return false;
    }

    /**
     * Replaces the hidden item and rebinds every row, so the previously hidden row reappears and
     * the new one collapses.
     */
    public void setClickedItem(FeaturedContentDTO item) {
        mItem = item;
        notifyDataSetChanged();
    }

    public interface OnAdapterInteractionListener {
        void play(FeaturedContentDTO content, List<FeaturedContentDTO> items);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView playerImage;
        final TextView title;
        final TextView desc;
        final TextView date;
        final View wrapper;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setClickable(true);
            this.playerImage = itemView.findViewById(R.id.item_player_img);
            this.title = itemView.findViewById(R.id.item_player_title);
            this.desc = itemView.findViewById(R.id.item_player_desc);
            this.date = itemView.findViewById(R.id.item_player_date);
            this.wrapper = itemView.findViewById(R.id.item_player_wrapper);
            // The second call overrides the first, so the row ends up focusable.
            itemView.setFocusable(false);
            itemView.setFocusable(true);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.play(mData.get(getLayoutPosition()), mData);
        }
    }
}
