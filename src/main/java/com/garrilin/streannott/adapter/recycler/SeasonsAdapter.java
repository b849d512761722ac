/*
 * Shows one text row per Season with its name, and on a tap passes the Season at the tapped
 * position to the listener given to setOnItemClickListener. The list is kept as passed in, so each
 * bind and each tap reads its current contents.
 */
package com.garrilin.streannott.adapter.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.content.Season;

import java.util.List;

public class SeasonsAdapter extends RecyclerView.Adapter<SeasonsAdapter.ViewHolder> {
    private Context context;
    private List<Season> seasons;
    /**
     * Listener of this SeasonsAdapter only. It must be set before any item is
     * tapped.
     */
    private ItemClickInterface mItemClickListener;

    /**
     * The list reference is stored as given, so later changes to it are read on the next bind or
     * tap.
     */
    public SeasonsAdapter(Context context, List<Season> seasons) {
        this.context = context;
        this.seasons = seasons;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_season_number, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the name is bound, so each row shows nothing but the season name.
        Season season = seasons.get(position);

        holder.item_season_name.setText(season.getName());
    }


    @Override
    public int getItemCount() {
        return seasons.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView item_season_name;

        public ViewHolder(View v) {
            super(v);

            item_season_name = (TextView) v.findViewById(R.id.item_season_name);

            // The holder is the click listener for the whole row view. It is set once when the
            // holder is created, not on each bind.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getPosition() is the layout position. It is -1 (NO_POSITION) when the holder is not
            // laid out, and the tap is then ignored.
            int position = getPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The Season is read from the list at the moment of the click, using the position
            // found above.
            Season season = seasons.get(position);
            mItemClickListener.onItemClick(season);
        }
    }

    /**
     * Replaces the listener for this instance only.
     */
    public void setOnItemClickListener(ItemClickInterface itemClickListener) {
        mItemClickListener = itemClickListener;
    }
}
