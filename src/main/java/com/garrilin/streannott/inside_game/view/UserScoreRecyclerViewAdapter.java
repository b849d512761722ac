/*
 * Binds the leaderboard rows below the podium, giving each row its prize, rank, first name and
 * avatar. The list it gets has already had its top entries removed by
 * LeaderBoardFragment.populateData, which is why the rank label is offset from the position. Row
 * taps go to the listener passed to the constructor.
 */
package com.garrilin.streannott.inside_game.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvomex.imageloader.ImageLoader;
import com.zalvomex.insidechat.util.BaseUtils;
import com.garrilin.streannott.R;
import com.garrilin.streannott.inside_game.model.UserScore;

import java.util.List;

public class UserScoreRecyclerViewAdapter extends RecyclerView.Adapter<UserScoreRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference, as passed in; the adapter only reads it.
     */
    private final List<UserScore> mValues;
    private final LeaderBoardFragment.OnListFragmentInteractionListener mListener;
    private final ImageLoader mImageLoader;

    UserScoreRecyclerViewAdapter(Context context,
                                 List<UserScore> items,
                                 LeaderBoardFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;

        mImageLoader = ImageLoader.getInstance(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_userscore, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The item is stored on the holder, so the click lambda reads whatever item the holder
        // shows at tap time, even after rebinding.
        holder.mItem = mValues.get(position);
        double scoreValue = holder.mItem.getPrize();
        // Prize is in cents: 999 is shown as "$9.99".
        String scoreValueFormated = String.format("%.2f", scoreValue / 100);
        String score = "$" + scoreValueFormated;
        holder.mPrizeView.setText(score);
        // the top three are shown above the list, so numbering starts at 4
        holder.mIdView.setText(String.valueOf(position + 4));
        holder.mNameView.setText(holder.mItem.getFirstname());

        // The initials drawable is set first; the image loader is then handed the URL and may
        // replace it.
        holder.mIconView.setImageDrawable(BaseUtils.createTextDrawable(
                holder.mItem.getFirstname() + " " + holder.mItem.getLastname()));

        mImageLoader.setImage(holder.mIconView, holder.mItem.getImage());

        // The click listener is set again on every bind; the null check covers a null listener
        // passed to the constructor.
        holder.mView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onListFragmentInteraction(holder.mItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return mValues == null ? 0 : mValues.size();
    }

    /**
     * Looks up the row's views once, at inflation, so onBindViewHolder makes no findViewById
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mIdView;
        final TextView mNameView;
        final TextView mPrizeView;
        final ImageView mIconView;
        UserScore mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = mView.findViewById(R.id.ig_lb_item_number);
            mNameView = mView.findViewById(R.id.ig_lb_item_name);
            mPrizeView = mView.findViewById(R.id.ig_lb_item_prize);
            mIconView = mView.findViewById(R.id.ig_lb_item_icon);
        }
    }
}
