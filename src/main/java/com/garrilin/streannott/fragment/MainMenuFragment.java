/*
 * Builds the grid of main menu entries from reseller settings cached in shared preferences, and
 * sends a tap on an entry to the screen its tag names. populateMenus prefers the full reseller's
 * menu settings and falls back to the basic reseller's settings only when no full reseller is
 * stored. It then sizes the grid to the entry count through setNumberOfColumns and records the
 * unread notification count it was built with. onResume rebuilds the menu whenever the stored
 * count differs from that record. When the host is the live player activity, most entries finish
 * it after starting their target. Back hides the menu view instead of leaving the screen.
 */
package com.garrilin.streannott.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.DVRActivity;
import com.garrilin.streannott.activity.EventsActivity;
import com.garrilin.streannott.activity.HelpActivity;
import com.garrilin.streannott.activity.InsideLiveActivity;
import com.garrilin.streannott.activity.MainLayoutActivity;
import com.garrilin.streannott.activity.MyTicketsActivity;
import com.garrilin.streannott.activity.RadioActivity;
import com.garrilin.streannott.activity.RecordingsActivity;
import com.garrilin.streannott.activity.ReminderActivity;
import com.garrilin.streannott.activity.ScannerActivity;
import com.garrilin.streannott.activity.SettingsActivity;
import com.garrilin.streannott.activity.ShopActivity;
import com.garrilin.streannott.activity.VodActivityPager;
import com.garrilin.streannott.activity.YoutubeActivity;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.adapter.normal.MainMenuAdapter;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.inside_game.view.InsideGameMainActivity;
import com.garrilin.streannott.model.reseller.AppSetting;
import com.garrilin.streannott.model.reseller.AppSettingDTO;
import com.garrilin.streannott.model.reseller.BasicResellerDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.selfie_ads.SelfieAdCreateActivity;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class MainMenuFragment extends BackHandledFragment {

    private View view;
    /**
     * Unread notification count seen by the last populateMenus that set an adapter; it starts at 0
     * and onResume compares against it to decide on a rebuild.
     */
    private int unreadNotifications;
    private GridView main_menu_gridview;

    public static MainMenuFragment newInstance() {
        return new MainMenuFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume logs a "Menu" OpenScreen analytics event, whether or not the menu is
        // rebuilt.
        new FirebaseAnalyticsBundleBuilder().appendScreen("Menu").buildAndSend("OpenScreen");
        // With no unread notifications the stored count is 0, which equals the starting field
        // value, so the first resume does not rebuild the menu onCreateView already built.
        if (SharedPreferencesHelper.getUnreadNotifications() != unreadNotifications) {
            populateMenus();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Logger.log("MainMenuFragment onCreate 1 " + getActivity().getClass().getSimpleName());
        try {
            view = inflater.inflate(R.layout.fragment_main_menu, container, false);
            // init must run before populateMenus, which uses main_menu_gridview.
            init(view);




            populateMenus();


        } catch (InflateException e) {

        }
        return view;
    }

    private void populateMenus() {

        Logger.log("populateMenus called " + unreadNotifications);

        // A stored full reseller that has no menu settings leaves the adapter null; the basic
        // reseller is not tried in that case.
        ResellerDTO fullReseller = SharedPreferencesHelper.getFullReseller();
        MainMenuAdapter adapter = null;
        if (fullReseller != null) {

            List<AppSetting> settings = fullReseller.getMenuAppSettings();

            if (settings != null && getActivity() != null) {

                Logger.log("populateMenus called settings " + settings.size());

                adapter = new MainMenuAdapter(getActivity());

                for (AppSetting setting : settings) {

                    // The selfieAds entry is dropped when Helper.checkIfSTB returns true for the
                    // activity; every other entry is kept in list order.
                    if(setting.getTag().equals("selfieAds") && Helper.checkIfSTB(getActivity())) {
                        //don't add it
                    }else{
                        adapter.add(setting);
                    }
                }
            }
        }else{
            BasicResellerDTO resellerBasic = SharedPreferencesHelper.getResellerBasic();
            if (resellerBasic != null) {

                List<AppSettingDTO> settings = resellerBasic.getAppSettings();

                if (settings != null && getActivity() != null) {

                    Logger.log("populateMenus called settings " + settings.size());

                    adapter = new MainMenuAdapter(getActivity());

                    for (AppSettingDTO setting : settings) {
                        if (setting.getTag().equals("selfieAds") && Helper.checkIfSTB(getActivity())){
                            //don't add it
                        }else{
                            // Basic-reseller DTOs are wrapped in AppSetting so the same adapter
                            // and click handler serve both sources.
                            adapter.add(new AppSetting(setting));
                        }
                    }
                }
            }
        }
        // With no reseller or no settings, the grid keeps its previous adapter and the unread
        // count is not recorded, so a later resume tries again whenever the stored count differs
        // from the old value.
        if(adapter == null) return;
        setNumberOfColumns(adapter.getCount());
        main_menu_gridview.setAdapter(adapter);

        // Recorded only after the adapter is attached, so a build that made no adapter does not
        // mark the count as handled.
        unreadNotifications = SharedPreferencesHelper.getUnreadNotifications();

        // The listener is set again on each rebuild, replacing the previous one.
        main_menu_gridview.setOnItemClickListener((parent, view1, position, id) -> {

            AppSetting info = (AppSetting) parent.getItemAtPosition(position);
            // Entries with a null tag, and tags not matched below, do nothing when tapped.
            if (info.getTag() != null) {
                switch (info.getTag()) {

                    case "home":
                        // Home clears any activities above an existing MainLayoutActivity in the
                        // task and passes the closeFloatingPlayer extra as true.
                        Intent mainLayoutIntent = new Intent(MainMenuFragment.this.getActivity(), MainLayoutActivity.class);
                        mainLayoutIntent.putExtra("closeFloatingPlayer", true);
                        mainLayoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainLayoutIntent);
                        break;
                    case "live":
                        // Live opens only when a channel list is cached; otherwise an alert about
                        // missing user services is shown.
                        if(SharedPreferencesHelper.getChannels() != null) {
                            startActivity(new Intent(MainMenuFragment.this.getActivity(), LivePlayerWithAdsActivity.class));
                        }else{
                            Helper.showAlert(MainMenuFragment.this.getActivity(),getString(R.string.not_user_services_title), getString(R.string.not_user_services_text), getString(R.string.ok));
                        }
                        break;
                    case "recordings":
                        startActivity(new Intent(MainMenuFragment.this.getActivity(), RecordingsActivity.class));
                        // After the target starts, a hosting LivePlayerWithAdsActivity is
                        // finished; most cases below repeat this step.
                        if(MainMenuFragment.this.getActivity() instanceof LivePlayerWithAdsActivity){
                            MainMenuFragment.this.getActivity().finish();
                        }
                        break;
                    case "VOD":
                    // "VOD" and "movies" share one branch; the three VodActivityPager cases differ
                    // only in the "from" extra they pass.
                    case "movies":
                        Intent intent = new Intent(MainMenuFragment.this.getActivity(), VodActivityPager.class);
                        intent.putExtra("from", "movies");
                        startActivity(intent);
                        if(MainMenuFragment.this.getActivity() instanceof LivePlayerWithAdsActivity){
                            MainMenuFragment.this.getActivity().finish();
                        }
                        break;
                    case "tvshows":
                        Intent intent2 = new Intent(MainMenuFragment.this.getActivity(), VodActivityPager.class);
                        intent2.putExtra("from", "tvshows");
                        startActivity(intent2);
                        if(MainMenuFragment.this.getActivity() instanceof LivePlayerWithAdsActivity){
                            MainMenuFragment.this.getActivity().finish();
                        }
                        break;
                    case "tvnews":
                        Intent intent3 = new Intent(MainMenuFragment.this.getActivity(), VodActivityPager.class);
                        intent3.putExtra("from", "tvnews");
                        startActivity(intent3);
                        if(MainMenuFragment.this.getActivity() instanceof LivePlayerWithAdsActivity){
                            MainMenuFragment.this.getActivity().finish();
                        }
                        break;
                    // "sotial" and "guide" only show a not-ready alert, so a hosting live player
                    // stays.
                    case "sotial":
                        Helper.showAlert(MainMenuFragment.this.getActivity(), getString(R.string.not_ready_title), getString(R.string.not_ready_text), getString(R.string.ok));
                        break;
                    case "tvlist":
                        startActivity(new Intent(MainMenuFragment.this.getActivity(), DVRActivity.class));
                        if(MainMenuFragment.this.getActivity() instanceof LivePlayerWithAdsActivity){
                            MainMenuFragment.this.getActivity().finish();
                        }
                        break;
                    case "guide":
                        Helper.showAlert(MainMenuFragment.this.getActivity(), getString(R.string.not_ready_title), getString(R.string.not_ready_text), getString(R.string.ok));
                        break;
                    case "radio":
                        startActivity(new Intent(MainMenuFragment.this.getActivity(), RadioActivity.class));
                        if(MainMenuFragment.this.getActivity() instanceof LivePlayerWithAdsActivity){
                            MainMenuFragment.this.getActivity().finish();
                        }
                        break;
                    case "shop":
                        startActivity(new Intent(MainMenuFragment.this.getActivity(), ShopActivity.class));
                        if(MainMenuFragment.this.getActivity() instanceof LivePlayerWithAdsActivity){
                            MainMenuFragment.this.getActivity().finish();
                        }
                        break;
                    case "settings":
                        startActivity(new Intent(MainMenuFragment.this.getActivity(), SettingsActivity.class));
                        if(MainMenuFragment.this.getActivity() instanceof LivePlayerWithAdsActivity){
                            MainMenuFragment.this.getActivity().finish();
                        }
                        break;
                    case "help":
                        startActivity(new Intent(MainMenuFragment.this.getActivity(), HelpActivity.class));
                        if(MainMenuFragment.this.getActivity() instanceof LivePlayerWithAdsActivity){
                            MainMenuFragment.this.getActivity().finish();
                        }
                        break;
                    case "reminder":
                        startActivity(new Intent(MainMenuFragment.this.getActivity(), ReminderActivity.class));
                        if(MainMenuFragment.this.getActivity() instanceof LivePlayerWithAdsActivity){
                            MainMenuFragment.this.getActivity().finish();
                        }
                        break;
                    case "youtube":
                        startActivity(new Intent(MainMenuFragment.this.getActivity(), YoutubeActivity.class));
                        if(MainMenuFragment.this.getActivity() instanceof LivePlayerWithAdsActivity){
                            MainMenuFragment.this.getActivity().finish();
                        }
                        break;
                    case "events":
                        startActivity(new Intent(MainMenuFragment.this.getActivity(), EventsActivity.class));
                        if(MainMenuFragment.this.getActivity() instanceof LivePlayerWithAdsActivity){
                            MainMenuFragment.this.getActivity().finish();
                        }
                        break;
                    case "tickets":
                        startActivity(new Intent(MainMenuFragment.this.getActivity(), MyTicketsActivity.class));
                        if(MainMenuFragment.this.getActivity() instanceof LivePlayerWithAdsActivity){
                            MainMenuFragment.this.getActivity().finish();
                        }
                        break;
                    case "scan":
                        startActivity(new Intent(MainMenuFragment.this.getActivity(), ScannerActivity.class));
                        if(MainMenuFragment.this.getActivity() instanceof LivePlayerWithAdsActivity){
                            MainMenuFragment.this.getActivity().finish();
                        }
                        break;
                    case "selfieAds":
                        startActivity(new Intent(MainMenuFragment.this.getActivity(), SelfieAdCreateActivity.class));
                        if(MainMenuFragment.this.getActivity() instanceof LivePlayerWithAdsActivity){
                            MainMenuFragment.this.getActivity().finish();
                        }
                        break;
                    case "insideLive":
                        startActivity(new Intent(MainMenuFragment.this.getActivity(), InsideLiveActivity.class));
                        if(MainMenuFragment.this.getActivity() instanceof LivePlayerWithAdsActivity){
                            MainMenuFragment.this.getActivity().finish();
                        }
                        break;
                    case "insideGame":
                        // Like home, insideGame does not finish a hosting live player, so that
                        // player stays under the new screen.
                        startActivity(new Intent(MainMenuFragment.this.getActivity(), InsideGameMainActivity.class));
                        break;

                }
            }
        });

    }

    /**
     * Sizes the grid to the entry count. In landscape, up to 8 entries get one column each and
     * more than 8 are cut to 7, so 10 entries give 7 columns. In portrait there are at most 4
     * columns, so 6 entries give 4 columns and 3 entries give 3. The width is the column count
     * times default_logos_dimens. An exception, such as getResources failing on a detached
     * fragment, is printed, and the grid keeps its old layout.
     */
    private void setNumberOfColumns(int count) {
        try {
            if(getResources() != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//Check if landscape

                Logger.log("setNumberOfColumns params.width  ");
                if(count > 8) {
                    count = 7;
                }

                ViewGroup.LayoutParams params = main_menu_gridview.getLayoutParams();
                params.width = getResources().getDimensionPixelSize(R.dimen.default_logos_dimens) * (count);

                main_menu_gridview.setNumColumns(count);
                main_menu_gridview.setLayoutParams(params);
            }else {

                //portrait
                if(count > 4) {
                    count = 4;
                }

                main_menu_gridview.setNumColumns(4);

                ViewGroup.LayoutParams params = main_menu_gridview.getLayoutParams();
                params.width = getResources().getDimensionPixelSize(R.dimen.default_logos_dimens) * (count);

                main_menu_gridview.setNumColumns(count);
                main_menu_gridview.setLayoutParams(params);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

   }


    private void init(View view) {
        main_menu_gridview = view.findViewById(R.id.main_menu_gridview);
    }

    @Override
    public boolean onBackPressed() {
        // The first back press slides the menu out, hides it and consumes the event; once hidden,
        // back returns false so the host handles it.
        if(view != null && view.getVisibility() == View.VISIBLE) {

            view.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right));
            view.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    @Override
    public String getTagText() {
        // This fragment has no tag text to report.
        return null;
    }
}
