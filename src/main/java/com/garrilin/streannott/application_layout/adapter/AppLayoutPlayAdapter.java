/*
 * Binds a list of featured content items into playable rows. Each row shows a title, a description
 * joined with a formatted date, a clock-style duration and a thumbnail. Each holder shows a focus
 * overlay while its row has focus, and a click hands the clicked item and the whole list to the
 * listener. Once attached, the adapter puts a key listener on its RecyclerView that moves an
 * internal selection index with the D-pad and scrolls the layout manager to it.
 */
package com.garrilin.streannott.application_layout.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application_layout.FocusView;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AppLayoutPlayAdapter extends RecyclerView.Adapter<AppLayoutPlayAdapter.ViewHolder> {

    private final Context mContext;
    private final List<FeaturedContentDTO> mData;
    private final AppLayout mAppLayout;
    private final OnAdapterInteractionListener mListener;
    /**
     * Index of the D-pad selection, starting at 0. Only tryMoveSelection changes it, and it stays
     * between 0 and getItemCount()-1.
     */
    private int mSelectedItem;
    /**
     * Assigned in onAttachedToRecyclerView.
     */
    private RecyclerView mRecyclerView;

    public AppLayoutPlayAdapter(Context context, List<FeaturedContentDTO> data, AppLayout appLayout, OnAdapterInteractionListener onAdapterInteractionListener) {
        mContext = context;
        mData = data;
        mAppLayout = appLayout;
        mListener = onAdapterInteractionListener;
    }

    @Override
    @NonNull
    public AppLayoutPlayAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_layout_play_content, parent, false);
        return new AppLayoutPlayAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AppLayoutPlayAdapter.ViewHolder holder, int position) {
        FeaturedContentDTO content = mData.get(position);
        holder.title.setText(content.getName());
        // The description and the date are joined into one line with a spaced bullet between them.
        String desc = content.getDescription() + " \u2022 " + getDate(content);
        holder.desc.setText(desc);
        setDuration(holder.duration, content);
        setImage(holder.image, content);
    }

    @SuppressLint("SimpleDateFormat")
    private String getDate(FeaturedContentDTO content) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(content.getDate());
        SimpleDateFormat format1 = new SimpleDateFormat("MMMM dd, yyyy");
        return format1.format(cal.getTime());
    }

    private void setDuration(TextView duration, FeaturedContentDTO content) {
        duration.setText(convertSecondsToHMmSs(content.getDuration()));
    }

    /**
     * Tries the player image, then the title image, then the generic image, and loads the first
     * non-empty URL with Picasso. If all three are empty, no load starts and the ImageView is left
     * as it was.
     */
    private void setImage(ImageView imageView, FeaturedContentDTO content) {
        if (!TextUtils.isEmpty(content.getImagePlayer())) {
            Picasso.get().load(content.getImagePlayer()).into(imageView);
        } else if (!TextUtils.isEmpty(content.getTitleImage())) {
            Picasso.get().load(content.getTitleImage()).into(imageView);
        } else if (!TextUtils.isEmpty(content.getImage())) {
            Picasso.get().load(content.getImage()).into(imageView);
        }
    }

    @SuppressLint("DefaultLocale")
    private String convertSecondsToHMmSs(long seconds) {
        if(seconds == 0) {
            return "00:00";
        }

        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        // Hours are taken modulo 24, so 90000 seconds gives h=1 and "01:00:00".
        long h = (seconds / (60 * 60)) % 24;

        String secondsString = String.valueOf(s);
        String minutesString = String.valueOf(m);
        String hoursString = String.valueOf(h) + ":";

        if(secondsString.length() == 1) {
            secondsString = "0" + secondsString;
        }

        if(minutesString.length() == 1) {
            minutesString = "0" + minutesString;
        }

        if(h > 0) {
            // hoursString holds the digits plus the colon, so a length of 2 means a single digit
            // that needs a leading zero.
            if(hoursString.length() == 2) {
                hoursString = "0" + hoursString;
            }
        } else {
            // A zero hour part is dropped entirely, leaving only minutes and seconds.
            hoursString = "";
        }

        return hoursString + minutesString + ":" + secondsString;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        // Only key-down events are handled. Right and down both step forward, and left and up both
        // step back. Returning true consumes the event; other keys return false and pass on.
        recyclerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The layout manager is read on each key press rather than captured once at attach
                // time.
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

    private boolean tryMoveSelection(RecyclerView.LayoutManager lm, int direction) {
        // direction is +1 or -1. At either end of the list the move is refused and false leaves
        // the key unhandled.
        int tryFocusItem = mSelectedItem + direction;

        // If still within valid bounds, move the selection, notify to redraw, and scroll
        if (tryFocusItem >= 0 && tryFocusItem < getItemCount()) {
            mSelectedItem = tryFocusItem;
            // Only the newly selected row is rebound; the previously selected row gets no change
            // notification.
            notifyItemChanged(mSelectedItem);
            lm.scrollToPosition(mSelectedItem);
            return true;
        }

        return false;
    }

    /**
     * Receives the clicked item together with the adapter's full list.
     */
    public interface OnAdapterInteractionListener {
        void play(FeaturedContentDTO content, List<FeaturedContentDTO> items);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView image;
        final ImageView playIcon;
        final FocusView focusView;
        final TextView title;
        final TextView desc;
        final TextView duration;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setClickable(true);
            itemView.setBackground(null);
            this.image = itemView.findViewById(R.id.item_play_img);
            this.playIcon = itemView.findViewById(R.id.item_play_icon);
            this.focusView = itemView.findViewById(R.id.item_play_focus);
            this.title = itemView.findViewById(R.id.item_play_title);
            this.desc = itemView.findViewById(R.id.item_play_desc);
            this.duration = itemView.findViewById(R.id.item_play_duration);
            // The row can take D-pad focus but not focus in touch mode, so a touch clicks it
            // directly without first focusing it.
            itemView.setFocusable(true);
            itemView.setFocusableInTouchMode(false);
            // The focus overlay is visible only while this row holds focus.
            itemView.setOnFocusChangeListener((view, b) -> {
                if (b) {
                    focusView.setVisibility(View.VISIBLE);
                } else {
                    focusView.setVisibility(View.GONE);
                }
            });
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The layout position indexes mData, so the list must still match what is laid out
            // when the click arrives.
            mListener.play(mData.get(getLayoutPosition()), mData);
        }
    }
}
