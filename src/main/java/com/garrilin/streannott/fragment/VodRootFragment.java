package com.garrilin.streannott.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garrilin.streannott.R;

/**
 * Pager page of VodActivityPager. Its frame holds VodFragment, and the list's item clicks swap
 * VodDetailsFragment into the same frame (vod_root_frame) through the activity's fragment manager,
 * with a back stack entry, so Back returns to the list.
 */
public class VodRootFragment extends Fragment {

    public static VodRootFragment newInstance() {
        return new VodRootFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vod_root, container, false);

        // The list goes into the activity's fragment manager (not the child one), because the
        // list's clicks replace this frame through getSupportFragmentManager().
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.vod_root_frame, VodFragment.newInstance());
        transaction.commit();

        return view;
    }
}
