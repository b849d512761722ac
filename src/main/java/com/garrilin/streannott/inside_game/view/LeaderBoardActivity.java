package com.garrilin.streannott.inside_game.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.BaseActivity2;
import com.garrilin.streannott.inside_game.LeaderboardType;

/**
 * Shows the inside game leaderboard of the type it is started with (see getIntent) in a
 * LeaderBoardFragment.
 */
public class LeaderBoardActivity extends BaseActivity2 {

    private static final String EXTRA_LEADERBOARD_TYPE = "leaderboardType";

    public static Intent getIntent(Context context, LeaderboardType type) {
        Intent intent = new Intent(context, LeaderBoardActivity.class);
        intent.putExtra(EXTRA_LEADERBOARD_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            LeaderboardType type = (LeaderboardType) getIntent().getSerializableExtra(EXTRA_LEADERBOARD_TYPE);
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.ig_leaderboard_container, LeaderBoardFragment.createInstance(type, null))
                    .commit();
        }
    }
}
