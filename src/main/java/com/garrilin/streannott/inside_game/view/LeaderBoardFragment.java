/*
 * Shows one leaderboard: createInstance stores the chosen board as an int argument, plus the game
 * id for the per-game board. After onCreateView binds the widgets through init, onViewCreated
 * calls getData, which sends one Retrofit request for that board. populateData splits a successful
 * response: its first three entries fill the podium slots above the list and are removed from it.
 * Whatever remains becomes the data of a new UserScoreRecyclerViewAdapter, which also receives the
 * fragment's listener.
 */
package com.garrilin.streannott.inside_game.view;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvomex.insidechat.util.BaseUtils;
import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.inside_game.LeaderboardType;
import com.garrilin.streannott.inside_game.model.UserScore;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaderBoardFragment extends Fragment {

    private static final String TAG = LeaderBoardFragment.class.getSimpleName();
    /**
     * Argument keys written by createInstance and read back in onCreateView, so both sides must
     * use the same constants.
     */
    private static final String ARG_LEADERBOARD_TYPE = "argKey1";
    private static final String ARG_GAME_ID = "argKey2";

    /**
     * 0 is all-time, 1 is this-week and 2 is per-game, as written by createInstance and dispatched
     * by getData; it stays 0 when there are no arguments.
     */
    private int mLeaderBoardType;
    /**
     * Game id for the per-game board; it is null for the other two boards, because createInstance
     * only stores it for PER_GAME.
     */
    private String mId;
    private OnListFragmentInteractionListener mListener;
    private RecyclerView mRv;
    private ImageView mIv1;
    private ImageView mIv2;
    private ImageView mIv3;
    private TextView mTvPrize1;
    private TextView mTvPrize2;
    private TextView mTvPrize3;
    private TextView mTvName1;
    private TextView mTvName2;
    private TextView mTvName3;
    /**
     * Wrappers for podium slots 2 and 3, which populateData shows or hides depending on how many
     * entries arrived.
     */
    private View mImgWrapper2;
    private View mImgWrapper3;
    private View mTvWrapper2;
    private View mTvWrapper3;

    public LeaderBoardFragment() {
    }

    /**
     * Putting the choice in the arguments bundle lets it survive the framework re-creating the
     * fragment through the empty constructor. The id is ignored unless type is PER_GAME. A null
     * type throws NullPointerException at the enum switch.
     */
    public static LeaderBoardFragment createInstance(LeaderboardType type, String id) {
        LeaderBoardFragment fragment = new LeaderBoardFragment();
        Bundle arguments = new Bundle();
        switch (type) {
            case ALL_TIME:
                arguments.putInt(ARG_LEADERBOARD_TYPE, 0);
                break;
            case THIS_WEEK:
                arguments.putInt(ARG_LEADERBOARD_TYPE, 1);
                break;
            case PER_GAME:
                arguments.putInt(ARG_LEADERBOARD_TYPE, 2);
                arguments.putString(ARG_GAME_ID, id);
                break;
        }
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments are read before init, so both fields are set before onViewCreated starts the
        // request.
        if (getArguments() != null) {
            mLeaderBoardType = getArguments().getInt(ARG_LEADERBOARD_TYPE);
            mId = getArguments().getString(ARG_GAME_ID);
        }

        View view = inflater.inflate(R.layout.fragment_leader_board, container, false);
        return init(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments nothing is fetched, even though mLeaderBoardType would default to 0.
        if (getArguments() != null) {
            getData();
        }
    }

    /**
     * Any stored value other than 0, 1 or 2 sends no request and leaves the views empty.
     */
    private void getData() {
        switch (mLeaderBoardType) {
            case 0:
                getAllTimeScore();
                break;
            case 1:
                getThisWeekScore();
                break;
            case 2:
                getPerGameScore();
                break;
        }
    }

    /**
     * Requests the per-game board for mId with both stored tokens. Retrofit on Android runs these
     * callbacks on the main thread, which is what lets populateData touch views directly.
     */
    private void getPerGameScore() {
        Call<List<UserScore>> call = AppController.getInstance()
                .getInsideGameApiInterface()
                .getGameStatsPerGame(SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken(), mId);

        call.enqueue(new Callback<List<UserScore>>() {

            @Override
            public void onResponse(@NonNull Call<List<UserScore>> call, @NonNull Response<List<UserScore>> response) {
                List<UserScore> data = response.body();
                // The body is used only for a successful response with a non-null body; otherwise
                // the HTTP code is logged and the views keep their contents.
                if (response.isSuccessful() && data != null) {
                    populateData(data);
                    Log.d(TAG, "getPerGameScore onSuccess data size: " + data.size());
                } else {
                    Log.d(TAG, "getPerGameScore onFailure: " + response.code());
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<UserScore>> call, @NonNull Throwable t) {
                Log.e(TAG, "getPerGameScore request failed", t);
            }
        });
    }

    private void getThisWeekScore() {
        getStats(1);
    }

    private void getAllTimeScore() {
        getStats(0);
    }

    /**
     * Maps 0 to "all-time" and 1 to "this-week"; any other value sends the per-game request
     * instead. statsType is assigned exactly once on every path that reaches the request, so the
     * anonymous callback can capture it.
     */
    private void getStats(int type) {
        String statsType;
        switch (type) {
            case 0:
                statsType = "all-time";
                break;
            case 1:
                statsType = "this-week";
                break;
            default:
                getPerGameScore();
                return;
        }

        Call<List<UserScore>> call = AppController.getInstance()
                .getInsideGameApiInterface()
                .getGameStats(SharedPreferencesHelper.getFullAccessToken(),
                        SharedPreferencesHelper.getXAuthToken(), statsType,
                        "5806a36b2cdc30eb9619f678", SharedPreferencesHelper.getUserId());

        call.enqueue(new Callback<List<UserScore>>() {

            @Override
            public void onResponse(@NonNull Call<List<UserScore>> call, @NonNull Response<List<UserScore>> response) {
                List<UserScore> data = response.body();
                // An unsuccessful response or null body is neither logged nor shown here; only
                // transport errors reach onFailure.
                if (response.isSuccessful() && data != null) {
                    Log.d(TAG, statsType + " getStats onSuccess data size: " + data.size());
                    populateData(data);
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<UserScore>> call, @NonNull Throwable t) {
                Log.e(TAG, statsType + " getStats request failed", t);
            }
        });
    }

    /**
     * Consumes the list in place: each filled slot removes index 0, so afterwards the list holds
     * only rank 4 and below. With 5 entries, slots 1 to 3 are filled and rows 4 and 5 remain. With
     * 2 entries, slots 1 and 2 are filled, slot 3 is hidden and the list is empty. The list must
     * therefore be mutable.
     */
    private void populateData(List<UserScore> data) {

        // Slot 1 has no visibility toggle, so with an empty list its views are left as they were.
        if (data.size() > 0) {
            populateFirst(data.get(0));
            data.remove(0);
        }
        if (data.size() > 0) {
            populateSecond(data.get(0));
            data.remove(0);
            mImgWrapper2.setVisibility(View.VISIBLE);
            mTvWrapper2.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE still reserves the slot's space, unlike GONE.
            mImgWrapper2.setVisibility(View.INVISIBLE);
            mTvWrapper2.setVisibility(View.INVISIBLE);
        }

        if (data.size() > 0) {
            populateThird(data.get(0));
            data.remove(0);
            mImgWrapper3.setVisibility(View.VISIBLE);
            mTvWrapper3.setVisibility(View.VISIBLE);
        } else {
            mImgWrapper3.setVisibility(View.INVISIBLE);
            mTvWrapper3.setVisibility(View.INVISIBLE);
        }

        populateRecycler(data);
    }

    private void populateRecycler(List<UserScore> data) {
        // Each response builds a new adapter around the same, already trimmed list object.
        UserScoreRecyclerViewAdapter adapter= new UserScoreRecyclerViewAdapter(getActivity(), data, mListener);
        mRv.setAdapter(adapter);
    }

    /**
     * The text drawable built from the full name gives the slot an image at once; when an image
     * URL is present, Picasso replaces it after loading. Prize is in cents: 1250 becomes "$12.50".
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    private void populateThird(UserScore userScore) {
        mIv3.setImageDrawable(BaseUtils.createTextDrawable(
                userScore.getFirstname() + " " + userScore.getLastname()));

        if (!TextUtils.isEmpty(userScore.getImage())) {
            Picasso.get().load(userScore.getImage()).into(mIv3);
        }

        // Only the first name is shown, prefixed with the rank.
        String userName = "3 - " + userScore.getFirstname();
        mTvName3.setText(userName);

        double prizeDecimal = userScore.getPrize();
        String scoreValue = String.format("%.2f", prizeDecimal / 100);
        String score = "$" + scoreValue;
        mTvPrize3.setText(score);
    }

    /**
     * Same steps as populateThird, for rank 2.
     */
    private void populateSecond(UserScore userScore) {
        mIv2.setImageDrawable(BaseUtils.createTextDrawable(
                userScore.getFirstname() + " " + userScore.getLastname()));

        if (!TextUtils.isEmpty(userScore.getImage())) {
            Picasso.get().load(userScore.getImage()).into(mIv2);
        }

        String userName = "2 - " + userScore.getFirstname();
        mTvName2.setText(userName);

        double prizeDecimal = userScore.getPrize();
        String scoreValue = String.format("%.2f", prizeDecimal / 100);
        String score = "$" + scoreValue;
        mTvPrize2.setText(score);
    }

    /**
     * Same steps as populateThird, for rank 1.
     */
    private void populateFirst(UserScore userScore) {
        mIv1.setImageDrawable(BaseUtils.createTextDrawable(
                userScore.getFirstname() + " " + userScore.getLastname()));

        if (!TextUtils.isEmpty(userScore.getImage())) {
            Picasso.get().load(userScore.getImage()).into(mIv1);
        }

        String userName = "1 - " + userScore.getFirstname();
        mTvName1.setText(userName);

        double prizeDecimal = userScore.getPrize();
        String scoreValue = String.format("%.2f", prizeDecimal / 100);
        String score = "$" + scoreValue;
        mTvPrize1.setText(score);
    }

    /**
     * Binds every widget the populate methods write to; it runs inside onCreateView, so it
     * finishes before onViewCreated sends any request.
     */
    private View init(View view) {
        mIv1 = view.findViewById(R.id.ig_lb_first);
        mIv2 = view.findViewById(R.id.ig_lb_second);
        mIv3 = view.findViewById(R.id.ig_lb_third);

        mTvPrize1 = view.findViewById(R.id.ig_lb_first_prize);
        mTvPrize2 = view.findViewById(R.id.ig_lb_second_prize);
        mTvPrize3 = view.findViewById(R.id.ig_lb_third_prize);

        mTvName1 = view.findViewById(R.id.ig_lb_first_name);
        mTvName2 = view.findViewById(R.id.ig_lb_second_name);
        mTvName3 = view.findViewById(R.id.ig_lb_third_name);
        mTvName3 = view.findViewById(R.id.ig_lb_third_name);
        mTvName3 = view.findViewById(R.id.ig_lb_third_name);

        mImgWrapper2 = view.findViewById(R.id.ig_lb_second_img_wrapper);
        mImgWrapper3 = view.findViewById(R.id.ig_lb_third_img_wrapper);

        mTvWrapper2 = view.findViewById(R.id.ig_lb_second_wrapper);
        mTvWrapper3 = view.findViewById(R.id.ig_lb_third_wrapper);

        mRv = view.findViewById(R.id.ig_lb_liderboard_rv);
        // A RecyclerView lays out nothing without a layout manager; here it is a vertical linear
        // list.
        mRv.setLayoutManager(new LinearLayoutManager(mRv.getContext()));

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is created here rather than taken from the host activity, and its callback
        // body is empty.
        mListener = userScore -> {
        };
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the fragment's field is cleared; an adapter built earlier keeps its own reference.
        mListener = null;
    }

    /**
     * Called by the adapter with the UserScore of the tapped row.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(UserScore userScore);
    }
}
