/*
 * Builds a tab strip and ViewPager with one dropdown fragment per category of a single AppLayout,
 * naming each tab from its category info in the device language. load keeps the layout so that
 * every created fragment receives its continue-watching setting. It then installs a
 * FragmentStatePagerAdapter, links the tabs to it and switches to scrollable tabs if any title
 * wraps.
 */
package com.garrilin.streannott.application_layout.tab_layout;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garrilin.streannott.activity.SplashscreenActivity;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.application_layout.AppLayoutDropdownFragment;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.content.CategoryInfoDTO;

import java.util.List;
import java.util.Locale;

public class LayoutWrapperTabLayout extends TabLayout {

    /**
     * Source of the resources whose locale picks the tab titles.
     */
    private final Context context;
    /**
     * Set by load before the adapter exists, because getItem reads its continue-watching value.
     */
    private AppLayout appLayout;

    public LayoutWrapperTabLayout(Context context) {
        super(context);
        this.context = context;
    }

    public LayoutWrapperTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LayoutWrapperTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * A null FragmentManager starts the splash screen in a new task instead of building tabs.
     */
    public void load(final FragmentManager fragmentManager, final List<CategoryDTO> tabTitles, ViewPager viewPager, AppLayout layout){
        this.appLayout = layout;
        setTabMode(TabLayout.MODE_FIXED);
        if (fragmentManager != null){
            viewPager.setAdapter(new PagerAdapter(fragmentManager,tabTitles));
            setupWithViewPager(viewPager);
            // Switch to scrollable tabs when any tab title wraps to more than one line
            for (int i = 0; i < getTabCount(); i++) {
                // Assumes the strip of tab views is the first child and that each tab's title
                // TextView is its second child; the post defers the line count until after layout.
                LinearLayout linearLayout = (LinearLayout) getChildAt(0);
                LinearLayout tabView = (LinearLayout) linearLayout.getChildAt(i);
                TextView finalTv = (TextView) tabView.getChildAt(1);

                finalTv.post(new Runnable() {

                    @Override
                    public void run() {
                        if (finalTv.getLineCount() > 1) {
                            finalTv.setMaxLines(1);
                            // Once scrollable, the mode stays that way until the next load sets it
                            // back to fixed.
                            setTabMode(TabLayout.MODE_SCROLLABLE);
                        }
                    }
                });
            }
        } else {
            Intent intent = new Intent(AppController.getInstance(), SplashscreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppController.getInstance().startActivity(intent);
        }
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {

        private List<CategoryDTO> categories;

        PagerAdapter(FragmentManager fragmentManager, List<CategoryDTO> tabTitles) {
            super(fragmentManager);
            this.categories = tabTitles;
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh fragment is created on each call; FragmentStatePagerAdapter calls this only
            // when a page must be created and restores saved state itself.
            return AppLayoutDropdownFragment.newInstance(categories.get(position), appLayout.getContinueWatching());
        }

        @Override
        public int getCount() {
            return categories.size();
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

            // Fallback order is the category info whose language code equals the locale's
            // language, then the first info's name, then the position number, e.g. "1".
            String defaultValue = "" + position;
            // Language codes must equal Locale.getLanguage exactly, e.g. "es" matches a Spanish
            // locale but "es-ES" does not; a match returns its name even if that name is empty.
            for (CategoryInfoDTO ci : categories.get(position).getCategoryInfos()){
                if (ci.getLanguageCode().equals(locale.getLanguage())){
                    return ci.getName();
                }
            }

            // An empty info list makes get(0) throw; the exception is printed and the position is
            // used as the title.
            try {
                if (!TextUtils.isEmpty(categories.get(position).getCategoryInfos().get(0).getName())) {
                    return categories.get(position).getCategoryInfos().get(0).getName();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return defaultValue;
        }
    }
}
