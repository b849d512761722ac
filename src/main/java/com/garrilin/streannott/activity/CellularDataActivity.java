/*
 * Shows a one-row settings list whose single item toggles the "use cellular data for playback"
 * preference, read from shared preferences when the screen opens and written back each time the
 * row is tapped. onCreate applies the saved language, inflates the layout, calls init to find the
 * list view and then calls populateSettings to fill it, so that order must be kept. On back, if no
 * fragment handles the press and no user is stored, a login screen is opened first: which one
 * depends on the reseller's restriction flags and the device kind.
 */
package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.CellularDataAdapter;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.content.CellularDataItem;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.user.Device;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class CellularDataActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface{
    private ListView cellular_data_listview;
    private Target actionBarIconTarget;
    private CellularDataAdapter adapter;
    private BasicResellerDTO basicReseller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is changed before super.onCreate and setContentView so that the inflated
        // layout and every getString call use the selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cellular_data);

        new FirebaseAnalyticsBundleBuilder().appendScreen("Cellular Data Usage").buildAndSend("OpenScreen");

        init();

        populateSettings();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void populateSettings(){
        // Kept in a field because onBackPressed reads it later to choose the login screen.
        basicReseller = SharedPreferencesHelper.getResellerBasic();

        List<CellularDataItem> tempData = new ArrayList<>();

        CellularDataItem data = new CellularDataItem(getString(R.string.cellular_data_usage_text),
                SharedPreferencesHelper.getUseCellularDataForPlayback());

        tempData.add(data);

        adapter = new CellularDataAdapter(this);
        adapter.addAll(tempData);

        cellular_data_listview.setAdapter(adapter);


        cellular_data_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CellularDataItem dataItem = (CellularDataItem) cellular_data_listview.getItemAtPosition(position);

                Logger.log("cellular data item is checked=" + dataItem.isChecked());

                // The item is flipped in place, notifyDataSetChanged redraws the row, and the new
                // value is saved at once, so there is no separate save step.
                dataItem.setChecked(!dataItem.isChecked());

                adapter.notifyDataSetChanged();
                SharedPreferencesHelper.putUseCellularDataForPlayback(dataItem.isChecked());
            }
        });
    }

    private void init() {
        cellular_data_listview = (ListView) findViewById(R.id.cellular_data_listview);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is shown only when user services are stored and the base class also returns
        // true.
        return SharedPreferencesHelper.getUserServicesDTO() != null && super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onBackPressed() {
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            if (SharedPreferencesHelper.getUser() == null) {
                Device device = SharedPreferencesHelper.getDevice();
                // Example: a device of kind "stb" goes to LoginActivity only when the STB
                // restriction flag is set, and any other kind uses the general flag. In every
                // other case LoginConnectActivity is started.
                if ((basicReseller.isRestrictUserRegistrationFromApp() && !device.getKind().equals("stb"))
                        || (basicReseller.isRestrictUserRegistrationFromAppSTB() && device.getKind().equals("stb"))) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    startActivity(new Intent(this, LoginConnectActivity.class));
                }
            }

            // This is reached whether or not a login screen was started, so the base back handling
            // always runs once no fragment has consumed the press.
            super.onBackPressed();
        }
    }




}
