/*
 * Shows the details of one VOD in a full-screen VodDetailsFragment. The selected item arrives as a
 * serializable intent extra, and without it the activity finishes at once. An optional "vodList"
 * extra holds a JSON array of keys, which are resolved against the stored VOD map into a list
 * handed to the fragment. On a configuration change the fragment is rebuilt for the selected item
 * alone, and Back finishes the activity.
 */
package com.garrilin.streannott.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.fragment.VodDetailsFragment;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class VodDetailsActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    private VideoOnDemand selectedVod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vod_details);

        new FirebaseAnalyticsBundleBuilder().appendScreen("Movie").buildAndSend("OpenScreen");

        // The extra must be a VideoOnDemand. A missing extra gives null and ends the activity.
        selectedVod = (VideoOnDemand) getIntent().getSerializableExtra("intentVod");
        if (selectedVod == null) {
            finish();
            return;
        }


        List<VideoOnDemand> vodList = null;
        if (getIntent().hasExtra("vodList")) {
            Gson gson = new Gson();
            // The JSON is parsed as a list of strings, each one a key into the map from
            // SharedPreferencesHelper.getVodsMap.
            List<String> vodListString = gson.fromJson(getIntent().getStringExtra("vodList"), new TypeToken<List<String>>() {
            }.getType());
            if (vodListString != null) {
                vodList = new LinkedList<>();
                HashMap<String, VideoOnDemandDTO> vodsMap = SharedPreferencesHelper.getVodsMap();
                for (String vod : vodListString) {
                    try {
                        // Each key builds a VideoOnDemand from the map entry with no category. If
                        // building it throws, for example for a key absent from the map, the error
                        // is printed and the key is skipped, so the list can be shorter than the
                        // key array.
                        VideoOnDemand vodDTO = vodsMap != null ? new VideoOnDemand(vodsMap.get(vod), null) : null;
                        if (vodDTO != null) {
                            vodList.add(vodDTO);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (selectedVod != null) {
            populateVodDetails(selectedVod, vodList);
        } else {
            onBackPressed();
        }
    }

    private void populateVodDetails(VideoOnDemand selectedEvent, List<VideoOnDemand> vodList) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.activity_vod_details_fragment_wrapper, VodDetailsFragment.newInstance(selectedEvent, vodList));
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // The fragment is put on the back stack, but onBackPressed finishes the activity rather
        // than popping it, so one press leaves the screen.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (selectedVod != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Built with newInstance(selectedVod) only, so the list resolved in onCreate is not
            // passed to this fragment.
            fragmentTransaction.replace(R.id.activity_vod_details_fragment_wrapper, VodDetailsFragment.newInstance(selectedVod));
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.addToBackStack(null);
            // commitAllowingStateLoss avoids the exception commit throws once instance state has
            // been saved.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
