/*
 * Builds a tab strip and ViewPager from a list of AppLayout entries, picking a fragment class for
 * each tab from its dropdown categories and its type, and naming each tab in the device language.
 * load clears the fragment manager, installs an inner FragmentStatePagerAdapter and links the tabs
 * to it. That adapter caches each fragment by position and keeps it alive, so
 * getFragmentAtPosition can return it later and destroyFragments can tear them all down. Tabs
 * start fixed-width and switch to scrollable once any title wraps.
 */
package com.garrilin.streannott.application_layout.tab_layout;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garrilin.streannott.activity.SplashscreenActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.application_layout.AppLayoutContentFragment;
import com.garrilin.streannott.application_layout.AppLayoutContentWrapperFragment;
import com.garrilin.streannott.application_layout.AppLayoutExternalUrlFragment;
import com.garrilin.streannott.application_layout.AppLayoutMixedContentFragment;
import com.garrilin.streannott.model.content.AppLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class AppLayoutTabLayout extends TabLayout {

    /**
     * Compared against the lowercased layout type in getItem; any other type falls back to a
     * mixed-content fragment without the span flag.
     */
    public static final String TYPE_SCROLL = "scroll";
    public static final String TYPE_SPAN = "span";
    public static final String TYPE_EXTERNAL = "external_url";

    /**
     * Used by getPageTitle to read the current locale.
     */
    private final Context context;


    private PagerAdapter pagerAdapter;
    /**
     * Passed to every wrapper fragment created for a tab with dropdown categories.
     */
    private String name;

    public AppLayoutTabLayout(Context context) {
        super(context);
        this.context = context;
    }

    public AppLayoutTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AppLayoutTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void destroyFragments() {
        if (pagerAdapter != null) {
            pagerAdapter.destroyFragments();
        }
    }

    /**
     * Call with a non-null FragmentManager; a null one starts the splash screen instead of
     * building tabs.
     */
    public void load(final FragmentManager fragmentManager, final List<AppLayout> tabTitles, ViewPager viewPager, String name) {
        this.name = name;
        setTabMode(TabLayout.MODE_FIXED);
        if (fragmentManager != null) {
            // Every fragment the manager holds is removed first, committing even after state has
            // been saved, so fragments from an earlier load are dropped.
            for (Fragment fragment : fragmentManager.getFragments()) {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            pagerAdapter = new PagerAdapter(fragmentManager, tabTitles);
            viewPager.setAdapter(pagerAdapter);
            setupWithViewPager(viewPager);
            setStyle();
        } else {
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application object rather than from an Activity.
            Intent intent = new Intent(AppController.getInstance(), SplashscreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppController.getInstance().startActivity(intent);
        }
    }

    /**
     * Returns null when no adapter exists yet, when the position was never created, or when the
     * lookup throws.
     */
    public Fragment getFragmentAtPosition(int position) {
        if (pagerAdapter != null) {
            try {
                return pagerAdapter.getItemAtPosition(position);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }


    class PagerAdapter extends FragmentStatePagerAdapter {

        private List<AppLayout> tabTitles;

        /**
         * LinkedHashMap keeps the creation order for destroyFragments; an entry stays until
         * destroyFragments clears the map.
         */
        private HashMap<Integer, Fragment> map = new LinkedHashMap<>();

        /**
         * Set from the first destroyItem call; destroyFragments needs it to hand the fragments
         * back to the base class.
         */
        private ViewGroup mContainer;


        PagerAdapter(FragmentManager fragmentManager, List<AppLayout> tabTitles) {
            super(fragmentManager);
            this.tabTitles = tabTitles;
        }


        public Fragment getItemAtPosition(int position) {
            return map.containsKey(position) ? map.get(position) : null;
        }

        public void destroyFragments() {
            // Each cached fragment goes through the base destroyItem that the override below
            // skips; a failure for one position does not stop the rest.
            for (Integer position : map.keySet()) {
                try {
                    super.destroyItem(mContainer, position, map.get(position));
                } catch (Exception e) {
                    // this may fail sometimes
                }
            }
            map.clear();
        }

        // Fragments are kept alive; only the container is remembered for destroyFragments()
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (mContainer == null) {
                mContainer = container;
            }
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // A cached fragment is returned as is, so each position is built at most once until
            // destroyFragments runs.
            if (map.containsKey(position)) {
                return map.get(position);
            } else {
                AppLayout appLayout = tabTitles.get(position);
                // Dropdown categories take precedence over the type: a layout with any category
                // always gets the wrapper fragment.
                if (appLayout.getDropdownCategories() != null && appLayout.getDropdownCategories().size() > 0) {
                    AppLayoutContentWrapperFragment f = AppLayoutContentWrapperFragment.newInstance(appLayout, name);
                    map.put(position, f);
                    return f;
                } else {
                    // Lowercasing makes the match case-insensitive, e.g. "SPAN" becomes "span" and
                    // gets a mixed-content fragment with the flag set to true.
                    String displayType = appLayout.getType().toLowerCase();

                    switch (displayType) {
                        case TYPE_SPAN:
                            AppLayoutMixedContentFragment f = AppLayoutMixedContentFragment.newInstance(appLayout, true);
                            map.put(position, f);
                            return f;

                        case TYPE_SCROLL:
                            AppLayoutContentFragment contentFragment = AppLayoutContentFragment.newInstance(appLayout);
                            map.put(position, contentFragment);
                            return contentFragment;

                        case TYPE_EXTERNAL:
                            AppLayoutExternalUrlFragment externalUrlFragment = AppLayoutExternalUrlFragment.newInstance(appLayout);
                            map.put(position, externalUrlFragment);
                            return externalUrlFragment;

                        default:
                            AppLayoutMixedContentFragment mixFragment = AppLayoutMixedContentFragment.newInstance(appLayout, false);
                            map.put(position, mixFragment);
                            return mixFragment;

                    }
                }
            }
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            Locale locale;

            // getLocales exists from API 24; older versions read the deprecated locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }

            // A missing list or an out-of-range position gives an empty title.
            if (tabTitles == null || tabTitles.size() <= position) {
                return "";
            }
            AppLayout layout = tabTitles.get(position);
            // The fallback is the English name, or else the position itself, e.g. "3" when the
            // fourth tab has no English name.
            String defaultValue = "" + position;
            if (!TextUtils.isEmpty(layout.getNameEn())) {
                defaultValue = layout.getNameEn();
            }

            // Compares only the language code, so "es" and "es_ES" both match the "es" branch.
            switch (locale.getLanguage()) {
                case "es":
                    if (!TextUtils.isEmpty(layout.getNameEs())) {
                        return layout.getNameEs();
                    }
                    break;
                case "pt":
                    if (!TextUtils.isEmpty(layout.getNamePt())) {
                        return layout.getNamePt();
                    }
                    break;
                case "it":
                    if (!TextUtils.isEmpty(layout.getNameIt())) {
                        return layout.getNameIt();
                    }
                    break;
                default:
                    if (!TextUtils.isEmpty(layout.getNameEn())) {
                        return layout.getNameEn();
                    }
            }

            // Reached when the localized name is empty; e.g. "pt" with no Portuguese name returns
            // the English name, or "2" for position 2 if that name is empty too.
            return defaultValue;
        }
    }

    // Switches to scrollable tabs when any tab title wraps to more than one line
    private void setStyle() {

        for (int i = 0; i < getTabCount(); i++) {
            // Assumes the TabLayout's first child is the strip of tab views and that each tab
            // view's second child is its title TextView.
            LinearLayout linearLayout = (LinearLayout) getChildAt(0);
            LinearLayout tabView = (LinearLayout) linearLayout.getChildAt(i);
            TextView finalTv = (TextView) tabView.getChildAt(1);

            // Posted so the line count is read after the title has been laid out at its fixed
            // width.
            finalTv.post(new Runnable() {

                @Override
                public void run() {
                    if (finalTv.getLineCount() > 1) {
                        finalTv.setMaxLines(1);
                        // Nothing here switches back to fixed mode; only the next load resets it.
                        setTabMode(TabLayout.MODE_SCROLLABLE);
                    }
                }
            });
        }

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-checks wrapping because a new configuration can change the width available to each
        // title.
        setStyle();
    }
}
