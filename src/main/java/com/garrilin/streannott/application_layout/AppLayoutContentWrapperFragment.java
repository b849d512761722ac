/*
 * Hosts a tabbed pager over the dropdown categories of one application layout, with a titled
 * toolbar in place of the tab strip when a left navigation drawer is configured. onCreate reads
 * the layout and a display name from the arguments. onCreateView styles the tabs and toolbar from
 * the layout's color strings, wires pull-to-refresh to the host's refresh(), and has the custom
 * tab layout load the pager. Selecting a tab moves the pager, records the position for
 * getSubTabPosition, updates the toolbar title and sends an analytics screen event built from the
 * name and the tab text. If there is no layout and a context exists, the splash screen is started
 * instead.
 */
package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.SplashscreenActivity;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application_layout.tab_layout.LayoutWrapperTabLayout;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.util.SharedPreferencesHelper;

public class AppLayoutContentWrapperFragment extends Fragment {
    /**
     * Read only from the arguments; unlike the sibling fragments, it is not written to saved
     * state.
     */
    private AppLayout applicationLayout;

    private OnItemClickListener onItemClickListener;

    private FrameLayout mPartToolbarWrapper;
    private TextView mPartToolbarTitle;
    private LayoutWrapperTabLayout tabLayout;
    private ViewPager mViewPager;
    /**
     * Used as the prefix of the analytics screen names sent on tab selection.
     */
    private String name;
    private SwipeRefreshLayout swipeRefresh;
    private static final String ARG_APP_LAYOUT = "param1";
    private static final String ARG_NAME = "param2";

    //save current tab
    private int currentTabPosition = 0;

    public static AppLayoutContentWrapperFragment newInstance(AppLayout applicationLayout,String name) {
        AppLayoutContentWrapperFragment fragment = new AppLayoutContentWrapperFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_APP_LAYOUT, applicationLayout);
        // The name is stored with putSerializable and read back with getString, which works
        // because the stored object is a String.
        args.putSerializable(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            applicationLayout = (AppLayout) getArguments().getSerializable(ARG_APP_LAYOUT);
            Log.d("Name", "name" + name);
            name = getArguments().getString(ARG_NAME);

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_layout_content_wrapper, container, false);
        return init(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements it; otherwise it stays null.
        if (context instanceof OnItemClickListener)
            onItemClickListener = (OnItemClickListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onItemClickListener = null;
    }

    private View init(View v) {
        tabLayout = v.findViewById(R.id.layout_tab);
        mViewPager = v.findViewById(R.id.layout_pager);
        swipeRefresh = v.findViewById(R.id.layout_swipe_refresh);


        mPartToolbarWrapper = v.findViewById(R.id.part_toolbar_wrapper);
        mPartToolbarTitle = v.findViewById(R.id.part_toolbar_title);
        View menuBtn = v.findViewById(R.id.part_toolbar_menu);
        menuBtn.setVisibility(View.GONE);

        boolean hasLeftNavigationDrawer;
        // Any failure reading the stored tab layout content falls back to no drawer.
        try {
            hasLeftNavigationDrawer = SharedPreferencesHelper.getTabLayoutContent().getHasLeftNavigationDrawer();
        } catch (Exception e) {
            hasLeftNavigationDrawer = false;
        }
        // With a drawer, the titled toolbar shows and the tab strip is hidden; without one, the
        // reverse. The pager is loaded in both cases.
        if (hasLeftNavigationDrawer) {
            mPartToolbarWrapper.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
        } else {
            mPartToolbarWrapper.setVisibility(View.GONE);
            tabLayout.setVisibility(View.VISIBLE);
        }

        // Colors and refresh are set before the null check below; setTabLayoutColors reads the
        // layout inside try blocks, so a null layout lands in the catch branches and their theme
        // defaults.
        setTabLayoutColors();
        setPullToRefresh();

        // The fragment then returns no view, so the splash screen is all the user gets.
        if (applicationLayout == null && getContext() != null) {
            getContext().startActivity(new Intent(getContext(), SplashscreenActivity.class));
            return null;
        }

        Log.d("Categories", ""+applicationLayout.getDropdownCategories());
        // load is given the fragment manager, the categories, the pager and the layout; the title
        // lookups below read whatever adapter it puts on the pager.
        tabLayout.load(getFragmentManager(), applicationLayout.getDropdownCategories(), mViewPager, applicationLayout);
        if(!applicationLayout.getDropdownCategories().isEmpty()) {
            mViewPager.setCurrentItem(0);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.d("SELECT TAB", " tab selected");
                if(tab.getText()!=null){
                    // Example: name "Home" and tab text "Movies" send the screen "Home - Movies"
                    // with the event "OpenScreen".
                    new FirebaseAnalyticsBundleBuilder()
                            .appendScreen("MainLayout", name + " - " + tab.getText().toString())
                            .buildAndSend("OpenScreen");
                }
                mViewPager.setCurrentItem(tab.getPosition());
                // Stored so the host can read it back through getSubTabPosition.
                currentTabPosition = tab.getPosition();
                if(mViewPager.getAdapter() != null) {
                    CharSequence title = mViewPager.getAdapter().getPageTitle(tab.getPosition());
                    mPartToolbarTitle.setText(title);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.d("tab select", "tab" + tab);
            }
        });
        if(mViewPager.getAdapter() != null) {
            // Sets the title for the first page, matching the pager's starting item.
            CharSequence title = mViewPager.getAdapter().getPageTitle(0);
            mPartToolbarTitle.setText(title);
        }
        return v;
    }

    private void setPullToRefresh() {
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.default_theme_color),
                getResources().getColor(R.color.default_theme_dark_color));
        // The lambda reads the listener field when a refresh happens, so it relies on the host
        // having been attached as a listener.
        swipeRefresh.setOnRefreshListener(() -> onItemClickListener.refresh());
    }

    /**
     * Each color group has its own try block, so one bad value doesn't stop the others. Background
     * and indicator fall back to theme colors, and the font colors keep the views' defaults.
     */
    private void setTabLayoutColors() {
        try {
            tabLayout.setBackgroundColor(Color.parseColor(applicationLayout.getDropdownBackgroundColor()));
            mPartToolbarWrapper.setBackgroundColor(Color.parseColor(applicationLayout.getDropdownBackgroundColor()));
        } catch (Exception e) {
            e.printStackTrace();
            if(getContext() != null) {
                tabLayout.setBackgroundColor(getContext().getResources().getColor(R.color.default_theme_color));
                mPartToolbarWrapper.setBackgroundColor(getContext().getResources().getColor(R.color.default_theme_color));
            }
        }

        try {
            // Both tab colors must parse before either is applied; a failure in the toolbar color
            // leaves the tab colors already set.
            int selectedFontColor = Color.parseColor(applicationLayout.getDropdownActiveFontTabColor());
            int normalFontColor = Color.parseColor(applicationLayout.getDropdownInactiveFontTabColor());
            tabLayout.setTabTextColors(normalFontColor, selectedFontColor);
            mPartToolbarTitle.setTextColor(Color.parseColor(applicationLayout.getDropdownTextColor()));
        } catch (Exception e) {
            e.printStackTrace();
            //use default font colors
        }

        try {
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(applicationLayout.getDropdownSelectorColor()));
        } catch (Exception e) {
            e.printStackTrace();
            if(getContext() != null) {
                tabLayout.setSelectedTabIndicatorColor(getContext().getResources().getColor(R.color.default_theme_selector_color));
            }
        }
    }

    /**
     * Last position chosen through a tab selection; 0 until one happens.
     */
    public int getSubTabPosition(){
        return currentTabPosition;
    }

    public void setSubTabPosition(int tabPosition){
        // Does nothing before the view is built; after that, the pager moves only when it has an
        // adapter and the position passes the count check.
        if(mViewPager == null) return;
        PagerAdapter pagerAdapter = mViewPager.getAdapter();
        if(pagerAdapter != null && pagerAdapter.getCount() >= tabPosition)
            mViewPager.setCurrentItem(tabPosition);
    }
}
