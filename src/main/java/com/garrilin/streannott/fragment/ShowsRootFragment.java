package com.garrilin.streannott.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garrilin.streannott.R;

/**
 * Pager page of VodActivityPager. Its frame holds ShowsCategoriesFragment, and the list's item
 * clicks swap VodDetailsFragment into the same frame (show_root_frame) through the activity's
 * fragment manager, with a back stack entry. Back (BaseActivity.onBackPressed) never pops that
 * entry, so it leaves the pager rather than returning to the list.
 */
public class ShowsRootFragment extends Fragment {

    public static ShowsRootFragment newInstance() {
        return new ShowsRootFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shows_root, container, false);

        // The list goes into the activity's fragment manager (not the child one), because the
        // list's clicks replace this frame through getSupportFragmentManager().
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.show_root_frame, ShowsCategoriesFragment.newInstance());
        transaction.commit();

        return view;
    }
}
