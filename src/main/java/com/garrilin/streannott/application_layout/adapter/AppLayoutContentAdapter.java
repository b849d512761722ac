/*
 * Binds a list of FeaturedContentDTO items into RecyclerView rows that show an image, an optional
 * title and optional active-user and like counters, with the AppLayout flags deciding which parts
 * appear and in which colours. onCreateViewHolder inflates one row layout, and ViewHolder looks up
 * its views once. onBindViewHolder fills them per position and wires a click on the image to the
 * OnItemClickListener. When attached, the adapter installs a key listener on the RecyclerView that
 * moves a selectedItem index on D-pad left and right and scrolls the layout manager to it. The
 * field keeps the list reference it was given, so getItemCount and binding read whatever that list
 * holds at the time.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;

import java.util.List;

public class AppLayoutContentAdapter extends RecyclerView.Adapter<AppLayoutContentAdapter.ViewHolder> {

    private final AppLayout appLayout;
    private Context context;
    /**
     * Adapter position stepped by tryMoveSelection and set by itemClick. It starts at 0, and
     * onBindViewHolder never reads it, so it only steers scrolling.
     */
    private int selectedItem = 0;
    private List<FeaturedContentDTO> data;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Package-private, so only code in this package can build the adapter. The listener must be
     * non-null, because the image click calls it without a check.
     */
    AppLayoutContentAdapter(Context context, List<FeaturedContentDTO> data, AppLayout appLayout, OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        this.context = context;
        this.data = data;
        this.appLayout = appLayout;
    }

    @NonNull
    @Override
    public AppLayoutContentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row layout params from the
        // parent while leaving the attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_layout_content, parent, false);
        return new AppLayoutContentAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final FeaturedContentDTO item = data.get(position);
        // A null or empty image URL shows the bundled default logo; any other value is handed to
        // Picasso to load into the image view.
        if (TextUtils.isEmpty(item.getImage())) {
            holder.contentIv.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.default_channel_logo));
        } else {
            Picasso.get()
                    .load(item.getImage())
                    .into(holder.contentIv);
        }

        // The counters apply only to the types channel, radio, vod, show and news. For other types
        // this block hides both counters.
        if (appLayout.getShowInfoForActiveUsers() || appLayout.getShowInfoForLikes()) {
            // getType() must be non-null here, since equals is called on its result.
            if (item.getType().equals("channel")
                    || item.getType().equals("radio")
                    || item.getType().equals("vod")
                    || item.getType().equals("show")
                    || item.getType().equals("news")) {

                // A count of zero or less hides the counter even when the flag is on; for example,
                // 0 active users leaves the views text GONE.
                if (appLayout.getShowInfoForActiveUsers() && item.getActiveUsers() > 0) {
                    holder.item_main_views.setVisibility(View.VISIBLE);
                    holder.item_main_views.setText(String.valueOf(item.getActiveUsers()));
                } else {
                    holder.item_main_views.setVisibility(View.GONE);
                }

                if (appLayout.getShowInfoForLikes() && item.getLikes() > 0) {
                    holder.item_like_wrapper.setVisibility(View.VISIBLE);
                    holder.item_main_likes.setText(String.valueOf(item.getLikes()));
                    // The heart is the fourth, bottom, compound drawable, so it sits below the
                    // count. It is drawn filled when the current user liked the item.
                    if (item.isLikedByUser()) {
                        holder.item_main_likes.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                ContextCompat.getDrawable(context, R.drawable.ic_heart_full_24dp));
                    } else {
                        holder.item_main_likes.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                                ContextCompat.getDrawable(context, R.drawable.ic_heart_24dp));
                    }
                } else {
                    holder.item_like_wrapper.setVisibility(View.GONE);
                }

            } else {
                holder.item_like_wrapper.setVisibility(View.GONE);
                holder.item_main_views.setVisibility(View.GONE);
            }
        } else {
            holder.item_like_wrapper.setVisibility(View.GONE);
            holder.item_main_views.setVisibility(View.GONE);
        }

        if (appLayout.getShowTitles()) {
            holder.contentTv.setText(item.getName());
            // Color.parseColor throws for a null or unparseable string, and the catch swallows it,
            // so a bad value leaves whatever background and text colour the reused view already
            // had.
            try {
                holder.contentTv.setBackgroundColor(Color.parseColor(appLayout.getTitleBackgroundColor()));
            }catch (Exception e){
            }
            try {
                holder.contentTv.setTextColor(Color.parseColor(appLayout.getTitleColor()));
            }catch (Exception e){
            }
            holder.contentTv.setVisibility(View.VISIBLE);
        }else{
            holder.contentTv.setVisibility(View.GONE);
        }
        // The position is read with getAdapterPosition at click time, not captured at bind, so a
        // click after inserts or moves reports the current position. The whole data list goes
        // along with the item.
        holder.contentIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(item, holder.getAdapterPosition(), data);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the hashCode of getId(), which therefore must not return null.
        return data.get(position).getId().hashCode();
    }

    /**
     * Wraps a position into the list range by modulo; for example, 7 with 5 items gives 2. The
     * list must be non-empty, or the modulo divides by zero.
     */
    private void itemClick(int position){
        selectedItem = position % data.size();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final ImageView contentIv;
        private final TextView contentTv;

        public final TextView item_main_views;
        public final TextView item_main_likes;
        public final LinearLayout item_like_wrapper;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);
            contentIv = itemView.findViewById(R.id.item_app_layout_content_iv);
            contentTv = itemView.findViewById(R.id.item_app_layout_mixed_content_tv);
            item_main_views = itemView.findViewById(R.id.item_main_views);
            item_main_likes = itemView.findViewById(R.id.item_main_likes);
            item_like_wrapper = itemView.findViewById(R.id.item_like_wrapper);

            // Only the image takes D-pad focus. Because it is not focusable in touch mode, a tap
            // clicks it at once instead of first taking focus.
            contentIv.setFocusable(true);
            contentIv.setFocusableInTouchMode(false);
        }

        @Override
        public void onClick(View v) {
            itemClick(this.getLayoutPosition());
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The listener sits on the RecyclerView itself. Returning false for key-up events and for
        // other keys lets them continue to normal handling.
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
                }
                return false;
            }
        });
    }

    /**
     * Adds direction (+1 or -1) to selectedItem and consumes the key only while the result stays
     * within 0..getItemCount()-1. For example, at 0 a LEFT press gives -1, so nothing changes and
     * false lets the event go on. Only the new position is redrawn.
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
}
