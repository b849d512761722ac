/*
 * Builds a tabbed screen whose pages come from the stored content settings: movies, shows, VOD and
 * news each get a tab only when their setting is on, and always in that order. onCreate gives each
 * enabled section the next index from count. The adapter's getItem, getCount and getPageTitle read
 * those same index fields and menuItems, so tabs and pages line up by position. Tab taps and page
 * swipes are mirrored onto each other through the TabListener callbacks and a page-change
 * listener. The launching intent can pick the starting tab with its "from" extra and pass an item
 * whose details openInTab shows inside that tab's frame.
 */
package com.garrilin.streannott.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Target;
import com.garrilin.streannott.R;
import com.garrilin.streannott.fragment.BackHandledFragment;
import com.garrilin.streannott.fragment.NewsRootFragment;
import com.garrilin.streannott.fragment.ShowsDetailsFragment;
import com.garrilin.streannott.fragment.ShowsRootFragment;
import com.garrilin.streannott.fragment.VodDetailsFragment;
import com.garrilin.streannott.fragment.VodRootFragment;
import com.garrilin.streannott.model.content.Show;
import com.garrilin.streannott.model.content.ShowDTO;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.model.content.VideoOnDemandDTO;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VodActivityPager extends BaseActivity implements ActionBar.TabListener, BackHandledFragment.BackHandlerInterface {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * Upper-cased tab titles indexed by tab position, filled in the same order the tabs are added.
     */
    List<String> menuItems = new ArrayList<>();
    /**
     * Number of enabled sections, which is also the page count the adapter reports.
     */
    private int count;
    /**
     * Tab index of each section, or -1 while the section is disabled. Example: with movies off and
     * shows, VOD and news on, shows gets 0, VOD gets 1, news gets 2, and moviesPosition stays -1.
     */
    private int moviesPosition = -1;
    private int showsPosition = -1;
    private int newsPosition = -1;
    private int vodsPosition = -1;
    private Target actionBarIconTarget;
    private String from;

    protected void onCreate(Bundle savedInstanceState) {
        // The locale is switched before super.onCreate and before any string is read, so the tab
        // titles are looked up in the selected language.
        Helper.changeLocale(this, SharedPreferencesHelper.getSelectedLanguage());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_pager);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // init must run before the tabs are added, because each tab reads its title through the
        // adapter that init creates.
        init();

        Locale locale = Locale.getDefault();

        if (SharedPreferencesHelper.haveMoviesSettings()) {
            menuItems.add(getString(R.string.movies).toUpperCase(locale));
            Logger.log("countcount haveMoviesSettings" + count);
            // The title is already in menuItems at this index when getPageTitle reads it on the
            // next line.
            moviesPosition = count;
            count++;
            actionBar.addTab(actionBar.newTab().setIcon(R.drawable.ic_movies).setText(mSectionsPagerAdapter.getPageTitle(moviesPosition)).setTabListener(this));
        }

        if (SharedPreferencesHelper.haveTvShowsSettings()) {
            menuItems.add(getString(R.string.shows).toUpperCase(locale));
            Logger.log("countcount haveTvShowsSettings" + count);
            showsPosition = count;
            count++;
            actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(showsPosition)).setIcon(R.drawable.ic_shows).setTabListener(this));
        }

        if (SharedPreferencesHelper.haveVodSettings()) {
            menuItems.add(getString(R.string.vod).toUpperCase(locale));
            Logger.log("countcount haveTvNewsSettings" + count);

            vodsPosition = count;
            count++;
            actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(vodsPosition)).setIcon(R.drawable.ic_movies).setTabListener(this));
        }

        if (SharedPreferencesHelper.haveTvNewsSettings()) {
            menuItems.add(getString(R.string.news).toUpperCase(locale));
            Logger.log("countcount haveTvNewsSettings" + count);

            newsPosition = count;
            count++;
            actionBar.addTab(actionBar.newTab().setText(mSectionsPagerAdapter.getPageTitle(newsPosition)).setIcon(R.drawable.ic_news).setTabListener(this));
        }

        Logger.log("positionposition onCreate ");
        Logger.log("countcount" + count);

        // The adapter is attached only after count is final, so getCount covers every added tab.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A swipe selects the tab with the same index, and onTabSelected handles the other
        // direction, so both views keep one shared index.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        if (getIntent() != null) {
            from = getIntent().getStringExtra("from");
            Logger.log("countcount" + count);

            // An unknown value leaves the pager on its first page, and ViewPager clamps the -1 of
            // a disabled section to the first page.
            if (from != null) {
                if (from.equals("movies")) {
                    mViewPager.setCurrentItem(moviesPosition);
                } else if (from.equals("tvshows")) {
                    mViewPager.setCurrentItem(showsPosition);
                } else if (from.equals("tvnews")) {
                    mViewPager.setCurrentItem(newsPosition);
                } else if (from.equals("VOD")) {
                    mViewPager.setCurrentItem(vodsPosition);
                }
            }

            // The item sent along (a show, a news item or a VOD) opens in its tab.
            Serializable item = getIntent().getSerializableExtra("intentVod");
            // A show goes to the shows tab. A VOD item goes to the news frame only when the screen
            // was opened from news, and otherwise to the movies/VOD frame if either of those tabs
            // exists. Other types, and items whose tab is absent, are not opened.
            if (item instanceof ShowDTO && showsPosition >= 0) {
                openInTab(R.id.show_root_frame, item);
            } else if (item instanceof VideoOnDemandDTO && "tvnews".equals(from) && newsPosition >= 0) {
                openInTab(R.id.news_root_frame, item);
            } else if (item instanceof VideoOnDemandDTO && (moviesPosition >= 0 || vodsPosition >= 0)) {
                openInTab(R.id.vod_root_frame, item);
            }
        }
    }

    /**
     * Opens the item's details in the frame of its tab, once the pager has made that tab's page,
     * above the tab's list, with a back stack entry that Back (BaseActivity.onBackPressed) never pops.
     */
    private void openInTab(final int frame, final Serializable item) {
        // The runnable reposts itself on the pager's queue until the page has inflated the frame,
        // because ViewPager adds its page fragments after onCreate has returned. It stops retrying
        // once the activity is finishing.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                if (findViewById(frame) == null) {
                    if (!isFinishing()) {
                        mViewPager.post(this);
                    }
                    return;
                }
                // Flushes pending fragment adds so the tab's root fragment already sits in the
                // frame before it is replaced.
                getSupportFragmentManager().executePendingTransactions();
                Fragment details;
                if (item instanceof ShowDTO) {
                    details = ShowsDetailsFragment.newInstance(new Show((ShowDTO) item));
                } else {
                    VideoOnDemandDTO vod = (VideoOnDemandDTO) item;
                    // The item's first category is passed along, or null when the list is null or
                    // empty.
                    details = VodDetailsFragment.newInstance(new VideoOnDemand(vod,
                            vod.getCategories() != null && vod.getCategories().size() > 0 ? vod.getCategories().get(0) : null));
                }
                // replace takes the root fragment out of the frame, and the back stack entry
                // brings it back when popped.
                getSupportFragmentManager().beginTransaction().replace(frame, details).addToBackStack(null).commit();
            }
        });
    }

    protected void onResume() {
        super.onResume();
    }

    private void init() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        Logger.log("Fragment111 setCurrentItem");

        // Tab index and page index agree because both were assigned from count in onCreate.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Logger.log("Fragment111 getItem");

            // Picks the root fragment by comparing position with each section index. A disabled
            // section's -1 never matches. The movies tab, the VOD tab and any unmatched position
            // all get a VodRootFragment.
            if (position == moviesPosition) {
                return VodRootFragment.newInstance();
            } else if (position == showsPosition) {
                return ShowsRootFragment.newInstance();
            } else if (position == newsPosition) {
                return NewsRootFragment.newInstance();
            } else if (position == vodsPosition) {
                return VodRootFragment.newInstance();
            } else {
                return VodRootFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Logger.log("positionposition 2 " + position);
            if (menuItems.size() >= position) {
                return menuItems.get(position);
            } else {
                return null;
            }
        }
    }
}
