package com.garrilin.streannott.inside_game.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrilin.streannott.R;

/**
 * Panel over the game lobby telling the player how to get more lives. The lobby removes it on
 * back.
 */
public class GetMoreLivesFragment extends Fragment {

    public GetMoreLivesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_get_more_lives, container, false);
    }
}
