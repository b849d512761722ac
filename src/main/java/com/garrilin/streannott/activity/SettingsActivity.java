/*
 * Fills a SettingsAdapter from the stored full reseller's settings entries and maps a tapped
 * entry's tag to the screen it opens. Most tags start their screen on top of this one. "logout"
 * instead sends an analytics event, logs out the stored session and restarts at the splash screen
 * in a fresh task. Tags not in the switch, and entries with no tag, do nothing.
 */
package com.garrilin.streannott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.adapter.normal.SettingsAdapter;
import com.garrilin.streannott.analytics.AnalyticsConstants;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * The reseller's settings entries (the app settings filed under "settings") as a striped list.
 * A tap opens the screen named by the entry's tag.
 */
public class SettingsActivity extends BaseActivity implements BackHandledFragment.BackHandlerInterface {

    private ListView settings_listview;
    private SettingsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        // init must run before populateSettings, which attaches the adapter and the listener to
        // the list view that init finds.
        init();
        populateSettings();
    }

    @Override
    protected void onResume() {
        // adapter is not null here, because onCreate builds it in populateSettings before the
        // first onResume.
        super.onResume();
        // The inbox row's unread badge may have changed while another screen was on top.
        adapter.notifyDataSetChanged();
    }

    private void populateSettings() {
        adapter = new SettingsAdapter(this);
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        // Without a stored full reseller the adapter stays empty but is still attached, so
        // onResume can still refresh it.
        if (reseller != null) {
            adapter.addAll(reseller.getSettingSettings());
        }
        settings_listview.setAdapter(adapter);

        settings_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item for the tapped row. The null checks ignore a tagless entry,
                // which would otherwise throw when the switch tests a null string.
                AppSetting setting = (AppSetting) parent.getItemAtPosition(position);
                if (setting == null || setting.getTag() == null) {
                    return;
                }
                Logger.log("settings click " + setting.getTag());
                Class<?> target = null;
                // Switch on the server-supplied tag; an unknown value leaves target null and the
                // tap does nothing.
                switch (setting.getTag()) {
                    case "profile":
                        target = ProfileActivity.class;
                        break;
                    case "inbox":
                        target = InboxActivity.class;
                        break;
                    case "subscriptions":
                        target = ProfileServicesActivity.class;
                        break;
                    case "paymentInformation":
                        target = PaymentInformationActivity.class;
                        break;
                    case "cellularData":
                        target = CellularDataActivity.class;
                        break;
                    case "loginCode":
                        target = LoginCodeActivity.class;
                        break;
                    case "scanTickets":
                        target = ScanTicketsActivity.class;
                        break;
                    case "language":
                        target = LanguageActivity.class;
                        break;
                    case "logout":
                        // The logout event is sent before the stored session is logged out.
                        new FirebaseAnalyticsBundleBuilder().buildAndSend(AnalyticsConstants.EVENT_LOGOUT);
                        SharedPreferencesHelper.logOut();
                        Intent start = new Intent(SettingsActivity.this, SplashscreenActivity.class);
                        // Clearing the task drops every screen of the current session, and the
                        // splash screen then picks the next screen from what is stored.
                        start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(start);
                        finish();
                        // Returns early because this branch has already opened its own screen, so
                        // the generic start below is skipped.
                        return;
                }
                if (target != null) {
                    startActivity(new Intent(SettingsActivity.this, target));
                }
            }
        });
    }

    private void init() {
        settings_listview = (ListView) findViewById(R.id.settings_listview);
    }
}
