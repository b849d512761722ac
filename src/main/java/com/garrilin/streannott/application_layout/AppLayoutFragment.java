/*
 * Hosts a tabbed screen built from a TabLayoutContent, which arrives as Gson JSON in the fragment
 * arguments and is kept in saved state. onCreateView inflates a set-top or regular layout, and
 * init wires the views, swipe-to-refresh, tab and drawer listeners, carousels, orientation and
 * colors. setTabLayoutContent rebuilds the drawer list and loads one pager page per AppLayout;
 * reload re-applies new content while keeping the current tab and sub-tab. A Timer-driven
 * CarouselTimer advances the featured carousels unless a touch is in progress or a D-pad scroll
 * happened recently. keyPressed and onKeyDown let the host route key events to the carousels or to
 * child fragments.
 */
package com.garrilin.streannott.application_layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.gigamole.infinitecycleviewpager.VerticalInfiniteCycleViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garrilin.streannott.R;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.application_layout.adapter.NavExpandableAdapter;
import com.garrilin.streannott.application_layout.adapter.carousel.CarouselAdapter;
import com.garrilin.streannott.application_layout.adapter.carousel.CarouselInfoAdapter;
import com.garrilin.streannott.application_layout.tab_layout.AppLayoutTabLayout;
import com.garrilin.streannott.listener.OnItemClickListener;
import com.garrilin.streannott.model.content.AppLayout;
import com.garrilin.streannott.model.content.CategoryDTO;
import com.garrilin.streannott.model.content.TabLayoutContent;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.thumbview.ShopThumbView;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.TabLayoutToolbar;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppLayoutFragment extends Fragment {

    /**
     * Argument keys. ARG_TAB_LAYOUT_CONTENT is also the saved-state key used by
     * onSaveInstanceState and read back in onCreate.
     */
    private static final String ARG_TAB_LAYOUT_CONTENT = "param1";
    private static final String ARG_VOD = "param2";
    private static final String ARG_CATEGORY_ID = "param3";

    private static final String TAG = "AppLayoutFragment";
    /**
     * Set in onAttach by casting the host context, so the host must implement OnItemClickListener.
     * Used for pull-to-refresh and handed to the carousel adapters and the featured toolbar.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Used both as the 3D carousel's scroll duration and as the delay before carouselSetScroll
     * stops the auto scroll, so one triggered scroll lasts this long.
     */
    private static final int SCROLL_TIME = 600;
    /**
     * The side carousel's counterpart of SCROLL_TIME, used the same way by sideCarouselSetScroll.
     */
    private static final int SIDE_SCROLL_TIME = 80;
    /**
     * Both the CarouselTimer period and the quiet time after the last scroll before the timer may
     * advance the carousels again.
     */
    private static final long SWITCH_DURATION = 3500;
    private HorizontalInfiniteCycleViewPager carousel;
    private TabLayoutContent tabLayoutContent;
    private SwipeRefreshLayout swipeRefresh;
    private ViewPager mViewPager;
    private VerticalInfiniteCycleViewPager sideCarousel;
    private AppLayoutTabLayout tabLayout;
    /**
     * True while a finger is down on either carousel, as set by OnSwipeListener; CarouselTimer
     * skips its tick while it is true.
     */
    private boolean carouselSwipping;
    private OnSwipeListener swipeListener;
    /**
     * Replaced on every setCarousels call after the previous one is cancelled, and cancelled in
     * onDetach.
     */
    private Timer timer;
    private TabLayoutToolbar tabLayoutToolbar;
    private Toolbar app_layout_toolbar;
    private AppBarLayout appbar;
    /**
     * Time in milliseconds of the last carousel scroll. CarouselTimer compares it with
     * SWITCH_DURATION so a manual scroll postpones automatic advancing.
     */
    private long lastChange;
    /**
     * -1 means no tab was saved. reload stores the current page here so setTabLayoutContent
     * reselects it after rebuilding.
     */
    private int lastSelectedTabPosition = -1;
    private String mCategoryId;
    private FeaturedContentDTO mVod;
    /**
     * Counts failed tabLayout.load attempts; the tenth failure shows a toast and finishes the
     * activity. It is never reset.
     */
    private int loadTabLayoutExceptionCounter = 0;

    // nav drawer
    private DrawerLayout drawer;
    private NavigationView mNavigationView;
    private ExpandableListView mExpandableLv;
    private NavExpandableAdapter mExpandableAdapter;
    // toolbar (when left nav drawer is true)
    private FrameLayout mPartToolbarWrapper;
    private ImageButton mPartToolbarMenuBtn;
    private TextView mPartToolbarTitle;

    /**
     * One-based running index used while filling the drawer list; addInNavigationView passes
     * menuPositionIndex - 1 as the page position, so the first added layout maps to page 0.
     */
    private int menuPositionIndex;

    /**
     * Taken from the content's name and used as the prefix of the analytics screen name for each
     * tab.
     */
    private String name;

    public AppLayoutFragment() {
        // Required empty public constructor
    }

    /**
     * Everything goes into the arguments as strings: the content and the optional VOD as JSON, the
     * category id as is. Null VOD or category id leaves its key out, and onCreate checks with
     * containsKey.
     */
    public static AppLayoutFragment newInstance(TabLayoutContent tabLayoutContent, FeaturedContentDTO vod, String mCategoryId) {
        AppLayoutFragment fragment = new AppLayoutFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAB_LAYOUT_CONTENT, new Gson().toJson(tabLayoutContent));
        if(vod != null) {
            args.putString(ARG_VOD, new Gson().toJson(vod));
        }
        if(mCategoryId != null) {
            args.putString(ARG_CATEGORY_ID, mCategoryId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // After reading, the arguments are cleared. A recreated fragment then finds an empty
            // bundle, Gson returns null for the missing JSON, and the saved-state copy below is
            // used instead. The VOD and category id are therefore consumed only once.
            tabLayoutContent = new Gson().fromJson(getArguments().getString(ARG_TAB_LAYOUT_CONTENT),new TypeToken<TabLayoutContent>(){}.getType());
            if(getArguments().containsKey(ARG_VOD)) {
                mVod = new Gson().fromJson(getArguments().getString(ARG_VOD), FeaturedContentDTO.class);
            }
            if(tabLayoutContent != null) {
                name = tabLayoutContent.getName();
            }
            if(getArguments().containsKey(ARG_CATEGORY_ID)) {
                mCategoryId = getArguments().getString(ARG_CATEGORY_ID);
            }
            getArguments().clear();
        }
        // Fallback for recreation: the content comes from onSaveInstanceState. The VOD and
        // category id are not saved, so a deep link is not replayed after recreation.
        if (tabLayoutContent == null && savedInstanceState != null) {
            tabLayoutContent = new Gson().fromJson(savedInstanceState.getString(ARG_TAB_LAYOUT_CONTENT),new TypeToken<TabLayoutContent>(){}.getType());
            if(tabLayoutContent != null) {
                name = tabLayoutContent.getName();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabLayoutContent != null)
            outState.putString(ARG_TAB_LAYOUT_CONTENT, new Gson().toJson(tabLayoutContent));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;
        // When Helper.checkIfSTB reports true, the _stb layout is inflated and landscape is
        // requested. setOrientation, called later from init, then sets the orientation again from
        // the selected tab.
        if (Helper.checkIfSTB(getContext())) {
            view = inflater.inflate(R.layout.fragment_application_layout_stb, container, false);
            if (getActivity() != null)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            view = inflater.inflate(R.layout.fragment_application_layout, container, false);
        }

        init(view);


        return view;
    }

    /**
     * Keeps pull-to-refresh from fighting horizontal paging and the collapsing app bar. A refresh
     * is passed to onItemClickListener, which onAttach sets before onCreateView runs.
     */
    private void optimizeSwipes() {
        // Color of the progress loading
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.default_theme_color),
                getResources().getColor(R.color.default_theme_dark_color));
        swipeRefresh.setOnRefreshListener(() -> onItemClickListener.refresh());
        // We look for scroll on the horizontal ViewPager and restore the swipe to refresh after the horizontal scroll
        if(mViewPager != null){
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                @Override
                public void onPageSelected(int position) {
                    if(mViewPager.getAdapter() != null){
                        // In drawer mode the tab strip is hidden, so the part toolbar title shows
                        // the selected page's title.
                        mPartToolbarTitle.setText(mViewPager.getAdapter().getPageTitle(position));
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // For pages without dropdown categories, refresh is enabled only while the
                    // pager is idle, so a sideways swipe is never taken as a pull. Pages that have
                    // dropdown categories are left as the tab listener set them.
                    if (tabLayoutContent.getLayouts().get(mViewPager.getCurrentItem()).getDropdownCategories() == null ||
                            tabLayoutContent.getLayouts().get(mViewPager.getCurrentItem()).getDropdownCategories().size() == 0)
                        setSwipeRefreshEnabled(state == ViewPager.SCROLL_STATE_IDLE);
                }
            });
        }

        // We look for a scroll on the vertical RecyclerView and restore the swipe to refresh after the vertical scroll
        if(appbar != null)
            appbar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
                // Acts only when the current page's dropdown list is non-null and empty. At offset
                // 0, the fully expanded bar, refresh is re-enabled one second later. At any other
                // offset it is turned off, if it was on.
                if (tabLayoutContent.getLayouts().get(mViewPager.getCurrentItem()).getDropdownCategories() != null &&
                        tabLayoutContent.getLayouts().get(mViewPager.getCurrentItem()).getDropdownCategories().size() == 0) {
                    if (verticalOffset == 0)
                        appbar.postDelayed(() -> setSwipeRefreshEnabled(true), 1000);
                    else if (swipeRefresh.isEnabled()) setSwipeRefreshEnabled(false);
                }
            });
    }


    @SuppressLint("SetTextI18n")
    private void setTabLayoutContent() {
        if (tabLayoutContent != null && !tabLayoutContent.getHasLeftNavigationDrawer())
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        tabLayout.destroyFragments();
        expandableLvSetAdapter();
        // Reset before the loop so the drawer group positions start again at page 0 on every
        // rebuild.
        menuPositionIndex = 1;
        if (tabLayoutContent != null && tabLayoutContent.getLayouts() != null) {
            for(int i = 0; i < tabLayoutContent.getLayouts().size(); i++) {
                addInNavigationView(tabLayoutContent.getLayouts().get(i));
            }

            if(tabLayoutContent.getHasLeftNavigationDrawer()) {
                tabLayout.setVisibility(View.GONE);
                mPartToolbarWrapper.setVisibility(View.VISIBLE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
                mPartToolbarWrapper.setVisibility(View.GONE);
            }

            loadTabLayout(tabLayoutContent.getLayouts());

            if(tabLayoutContent.getLayouts().size() > 0) {
                // The page is taken from lastSelectedTabPosition after a reload, or else from the
                // pager's current item. When both a VOD and a category id were passed,
                // findCategory picks the page instead. Otherwise the jump (no animation) is posted
                // 200 ms later rather than made at once.
                int currentTab = lastSelectedTabPosition == -1 ? mViewPager.getCurrentItem() : lastSelectedTabPosition;
                if(mVod != null && mCategoryId != null){
                    findCategory();
                }else {
                    mViewPager.postDelayed(() -> mViewPager.setCurrentItem(currentTab, false), 200);
                }
            }
        }
    }
    /**
     * Any failure to parse the font tab color, including a null string, leaves the drawer text
     * white. A new adapter replaces the old one on each rebuild, so groups from earlier content do
     * not remain.
     */
    private void expandableLvSetAdapter(){
        int tabFontColor = Color.WHITE;
        try {
            tabFontColor = Color.parseColor(tabLayoutContent.getFontTabColor());
        } catch(Exception ignored) {
        }
        mExpandableAdapter = new NavExpandableAdapter(getContext(), new ArrayList<>(), new SparseArray<>(), tabFontColor);
        mExpandableLv.setAdapter(mExpandableAdapter);
        // A child row selects page groupPosition and, if that page is an
        // AppLayoutContentWrapperFragment, its sub tab childPosition, then closes the drawer.
        mExpandableLv.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            mViewPager.setCurrentItem(groupPosition);
            if (tabLayout.getFragmentAtPosition(groupPosition) instanceof AppLayoutContentWrapperFragment)
                ((AppLayoutContentWrapperFragment) tabLayout.getFragmentAtPosition(groupPosition)).setSubTabPosition(childPosition);
            drawer.closeDrawer(GravityCompat.START);
            return false;
        });
        // Only groups without children navigate. Groups with children just expand or collapse,
        // which the list does itself because the listener returns false.
        mExpandableLv.setOnGroupClickListener((parent, v, groupPosition, id) -> {
                if (mExpandableAdapter.getChildrenCount(groupPosition) == 0) {
                    mViewPager.setCurrentItem(groupPosition);
                    drawer.closeDrawer(GravityCompat.START);
                }
            return false;
        });
        // The adapter's collapse is run 100 ms after the list collapses the group, using the list
        // row at index groupPosition.
        mExpandableLv.setOnGroupCollapseListener(groupPosition ->
                mExpandableLv.postDelayed(() ->
                        mExpandableAdapter.collapse(groupPosition, mExpandableLv.getChildAt(groupPosition)), 100));
        // Keeps at most one group open. With group 2 open, expanding group 4 collapses 2 and
        // records 4. The adapter's expand is then run 100 ms later on the row view.
        mExpandableLv.setOnGroupExpandListener(groupPosition -> {
            if (mExpandableAdapter.getLastExpandedPosition() != -1
                    && groupPosition != mExpandableAdapter.getLastExpandedPosition()) {
                mExpandableLv.collapseGroup(mExpandableAdapter.getLastExpandedPosition());
            }
            mExpandableAdapter.setLastExpandedPosition(groupPosition);
            mExpandableLv.postDelayed(() ->
                    mExpandableAdapter.expand(groupPosition, mExpandableLv.getChildAt(groupPosition)), 100);
        });
    }
    /**
     * The header is the layout's English name. The children are the first CategoryInfo name of
     * each dropdown category, so every category needs at least one info. With no dropdowns the
     * child list is null. A null layout is skipped and does not advance menuPositionIndex.
     */
    private void addInNavigationView(AppLayout appLayout) {
        List<String> childItem = new LinkedList<>();
        String menuItem = null;
        if(appLayout != null) {
            if(appLayout.getDropdownCategories() != null && appLayout.getDropdownCategories().size() > 0) {
                menuItem = appLayout.getNameEn();
                for (CategoryDTO item : appLayout.getDropdownCategories()) {
                    childItem.add(item.getCategoryInfos().get(0).getName());
                }
            } else {
                menuItem = appLayout.getNameEn();
                childItem = null;
            }
            // we add header title with its children to the expandable list and set his position in tabLayout get fragment
            mExpandableAdapter.addItem(menuItem, childItem, menuPositionIndex-1);
            menuPositionIndex++;
        }
    }

    /**
     * While the fragment is not yet added, the call re-posts itself every 250 ms without limit. A
     * failing load is retried every 250 ms until ten failures in total. Callers continue at once
     * and do not wait for either kind of retry.
     */
    private void loadTabLayout(List<AppLayout> layoutList){
        if(mViewPager != null){
            if(!isAdded()){
                mViewPager.postDelayed(() -> loadTabLayout(layoutList), 250);
            }else {
                try {
                    tabLayout.load(getChildFragmentManager(), layoutList, mViewPager, tabLayoutContent.getName());
                } catch (Exception e) {
                    Log.e(TAG, "loadTabLayout: ", e);
                    loadTabLayoutExceptionCounter++;
                    if(loadTabLayoutExceptionCounter < 10) {
                        mViewPager.postDelayed(() -> loadTabLayout(layoutList), 250);
                    } else {
                        if(getActivity() != null) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    }
                } // to avoid crash
                // Runs after the first attempt whether or not it succeeded, and only if the pager
                // already has an adapter.
                if(mViewPager.getAdapter() != null){
                    mPartToolbarTitle.setText(mViewPager.getAdapter().getPageTitle(0));
                }
            }
        }
    }


    /**
     * Views are looked up first because optimizeSwipes needs mViewPager and appbar. Carousels are
     * set up before the pages are loaded. setOrientation runs after setTabLayoutContent because it
     * reads the selected tab, and colors are applied last.
     */
    private void init(View rootView) {
        carousel = rootView.findViewById(R.id.carousel);
        mViewPager = rootView.findViewById(R.id.app_layout_pager);
        // AppLayoutTabLayout.load drops restored pages, so the pager keeps no saved state naming them.
        mViewPager.setSaveEnabled(false);
        sideCarousel = rootView.findViewById(R.id.vertical_carousel);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        tabLayoutToolbar = rootView.findViewById(R.id.tab_layout_toolbar);
        tabLayout = rootView.findViewById(R.id.app_layout_tab);
        app_layout_toolbar = rootView.findViewById(R.id.app_layout_toolbar);
        appbar = (AppBarLayout) rootView.findViewById(R.id.appbar);

        // tab Layout without nav drawer
        mPartToolbarWrapper = rootView.findViewById(R.id.part_toolbar_wrapper);
        mPartToolbarTitle = rootView.findViewById(R.id.part_toolbar_title);
        mPartToolbarMenuBtn = rootView.findViewById(R.id.part_toolbar_menu);
        // expandable nav drawer
        drawer = rootView.findViewById(R.id.drawer_layout);
        mNavigationView = rootView.findViewById(R.id.nav_view);
        mExpandableLv = mNavigationView.findViewById(R.id.nav_expandable_lv);

        // One instance is shared by both carousels, so a touch on either one pauses the timer.
        swipeListener = new OnSwipeListener();

        optimizeSwipes();

        ShopThumbView shopThumbView = rootView.findViewById(R.id.shop_thumbView);
        shopThumbView.init(getContext());

        // Layouts are indexed by tab position, so tab order must match the layout list. Each
        // selection sends an analytics event, moves the pager, enables refresh only for tabs
        // without dropdown categories, shows or hides the shop button and re-applies orientation.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getText() != null)
                    new FirebaseAnalyticsBundleBuilder()
                            .appendScreen("MainLayout", name + " - " + tab.getText().toString())
                            .buildAndSend("OpenScreen");
                mViewPager.setCurrentItem(tab.getPosition());

                // The pager has already moved by this point; the per-layout settings below are
                // skipped only when there are no layouts.
                if(tabLayoutContent.getLayouts() == null) return;

                if (tabLayoutContent.getLayouts().get(tab.getPosition()).getDropdownCategories() != null &&
                        tabLayoutContent.getLayouts().get(tab.getPosition()).getDropdownCategories().size() > 0) {
                    // disable swipe-refresh
                    if(swipeRefresh != null)
                        setSwipeRefreshEnabled(false);
                } else {
                    // enable swipe-refresh
                    if(swipeRefresh != null)
                        setSwipeRefreshEnabled(true);
                }

                // Visibility is changed only when it differs from the tab's showShopButton flag.
                if (tabLayoutContent.getLayouts().get(tab.getPosition()).getShowShopButton() && shopThumbView.getVisibility() != View.VISIBLE)
                    shopThumbView.setVisibility(View.VISIBLE);
                else if (!tabLayoutContent.getLayouts().get(tab.getPosition()).getShowShopButton() && shopThumbView.getVisibility() != View.GONE)
                    shopThumbView.setVisibility(View.GONE);

                // Each tab may ask for its own orientation, so the activity orientation is
                // re-applied on every tab change.
                setOrientation();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // In portrait, or on a device Helper reports as "phone", the refresh area gets layout
        // weight 7 within its LinearLayout parent. setCarousels also sets 7 when there is no side
        // carousel.
        if (getContext() != null && (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                || Helper.getDeviceKind(getContext()).equals("phone")))
            ((LinearLayout.LayoutParams) swipeRefresh.getLayoutParams()).weight = 7;

        setCarousels();
        setTabLayoutContent();
        setOrientation();
        setTabLayoutColors();

        // nav drawer toggle needs for left side action bar
        if(tabLayoutContent != null && tabLayoutContent.getHasLeftNavigationDrawer()) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    getActivity(), drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
        }
        // A group id above 0 marks a sub item: the group id is the one-based page, and the item id
        // is passed as the sub tab. For example, group 3, item 2 gives page 2, sub tab 2. Without
        // a group, the item id is the one-based page, so item 4 gives page 3.
        mNavigationView.setNavigationItemSelectedListener(menuItem -> {
            int menuItemPosition = menuItem.getItemId()-1;
            if(menuItem.getGroupId() > 0){
                mViewPager.setCurrentItem(menuItem.getGroupId() - 1);
                if (tabLayout.getFragmentAtPosition(menuItem.getGroupId()-1) instanceof AppLayoutContentWrapperFragment)
                    ((AppLayoutContentWrapperFragment) tabLayout.getFragmentAtPosition(menuItem.getGroupId()-1)).setSubTabPosition(menuItem.getItemId());
            }else{
                mViewPager.setCurrentItem(menuItemPosition);
            }
            drawer.closeDrawer(GravityCompat.START);
            return false;
        });
        // only for left nav drawer
        mPartToolbarMenuBtn.setOnClickListener(v -> {
            // close or open the start drawer
            if(drawer.isDrawerOpen(GravityCompat.START))
                drawer.closeDrawer(GravityCompat.START);
            else
                drawer.openDrawer(GravityCompat.START);
        });
    }


    /**
     * Searches every layout's content for an id equal to mCategoryId. The first match stops both
     * loops and jumps to that layout's page. Without a match, both deep-link values are cleared so
     * later rebuilds restore the tab normally. After a match they stay set, so each later
     * setTabLayoutContent call repeats the jump.
     */
    private void findCategory() {
        boolean categoryFind = false;
        for (int i = 0; i < tabLayoutContent.getLayouts().size(); i++) {
            if (tabLayoutContent.getLayouts().get(i).getContent() != null) {
                for (int y = 0; y < tabLayoutContent.getLayouts().get(i).getContent().size(); y++) {
                    String categoryId = tabLayoutContent.getLayouts().get(i).getContent().get(y).getId();
                    if (categoryId.equals(mCategoryId)) {
                        categoryFind = true;
                        setCategory(i);
                        break;
                    }
                }
            }
            if (categoryFind) break;
        }
        if (!categoryFind) {
            mCategoryId = null;
            mVod = null;
        }
    }
    /**
     * Posted 200 ms later. The page is selected and, if it holds an AppLayoutMixedContentFragment,
     * that fragment is asked to open the VOD within the category. Other page types only get
     * selected.
     */
    private void setCategory(int position) {
        mViewPager.postDelayed(() -> {
            mViewPager.setCurrentItem(position);

            Fragment appLayoutFragment = tabLayout.getFragmentAtPosition(position);
            if (appLayoutFragment instanceof AppLayoutMixedContentFragment) {
                AppLayoutMixedContentFragment appLayout = (AppLayoutMixedContentFragment) appLayoutFragment;
                appLayout.openVodInCategory(mCategoryId, mVod);
            }
        }, 200);
    }

    /**
     * Fill all the colors related to the style
     * */
    private void setTabLayoutColors() {
        if(tabLayoutContent == null) return;
        try {
            Log.d(TAG, "setTabLayoutColors: "+tabLayoutContent.getMainSelectorColor());
            if(!TextUtils.isEmpty(tabLayoutContent.getMainSelectorColor()))
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor(tabLayoutContent.getMainSelectorColor()));
        } catch (Exception e){
            e.printStackTrace();
            if(getContext() != null)
                tabLayout.setSelectedTabIndicatorColor(getContext().getResources().getColor(R.color.default_theme_selector_color));
        }
        try {
            mPartToolbarTitle.setTextColor(Color.parseColor(tabLayoutContent.getFontTabColor()));
            ((TextView)mNavigationView.findViewById(R.id.nav_header_title)).setTextColor(Color.parseColor(tabLayoutContent.getFontTabColor()));
            tabLayout.setTabTextColors(Color.parseColor(tabLayoutContent.getInactiveTabFontColor()), Color.parseColor(tabLayoutContent.getFontTabColor()));
            mPartToolbarMenuBtn.setColorFilter(new PorterDuffColorFilter(Color.parseColor(tabLayoutContent.getFontTabColor()), PorterDuff.Mode.SRC_IN));
        } catch (Exception e){
            tabLayout.setTabTextColors(Color.GRAY, Color.WHITE);
        }
        // If the layout has app_layout_toolbar, only that toolbar is colored. Otherwise the
        // featured color goes to tabLayoutToolbar and the carousel.
        try {
            if(app_layout_toolbar != null) {
                if (tabLayoutContent != null) {
                    app_layout_toolbar.setBackgroundColor(Color.parseColor(tabLayoutContent.getFeaturedContentColor()));
                }
            } else {
                if (tabLayoutContent != null) {
                    tabLayoutToolbar.setBackgroundColor(Color.parseColor(tabLayoutContent.getFeaturedContentColor()));
                    carousel.setBackgroundColor(Color.parseColor(tabLayoutContent.getFeaturedContentColor()));
                }
            }
       } catch (Exception ignored){
       }
        try {
            tabLayout.setBackgroundColor(Color.parseColor(tabLayoutContent.getTabBackgroundColor()));
            //part toolbar will be with the color of tabColor
            mPartToolbarWrapper.setBackgroundColor(Color.parseColor(tabLayoutContent.getTabBackgroundColor()));
        } catch (Exception ignore){
        }

        // The drawer gradient defaults to gray and dark gray when either color is missing or
        // invalid.
        int featuredContentColor = Color.GRAY;
        try {
            featuredContentColor = Color.parseColor(tabLayoutContent.getFeaturedContentColor());
        } catch (Exception e){
        }
        int tabBackgroundColor = Color.DKGRAY;
        try {
            tabBackgroundColor = Color.parseColor(tabLayoutContent.getTabBackgroundColor());
        } catch (Exception e){
        }
        // Three stops run diagonally from top left to bottom right: the featured color, a color
        // 90% of the way to the tab background, and the tab background.
        @ColorInt int[] gradientColors = {
                featuredContentColor,
                interpolateColor(featuredContentColor, tabBackgroundColor),
                tabBackgroundColor};
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                gradientColors);
        mNavigationView.setBackground(gradient);
    }
    /**
     * Each HSV component is interpolated linearly, with the result written into endHsv. Hue does
     * not wrap: from 350 to 10 gives 350 + 0.9 × (10 − 350) = 44, not a hue near 8. HSVToColor
     * returns an opaque color.
     */
    private int interpolateColor(int startColor, int endColor) {
        final float[] startHsv = new float[3];
        final float[] endHsv = new float[3];
        Color.colorToHSV(startColor, startHsv);
        Color.colorToHSV(endColor, endHsv);
        for (int i = 0; i < 3; i++) {
            endHsv[i] = interpolate(startHsv[i], endHsv[i]);
        }
        return Color.HSVToColor(endHsv);
    }
    /**
     * Returns the point 90% of the way from a to b. For example, a = 0.2 and b = 1.0 give 0.92.
     */
    private float interpolate(float a, float b) {
        return a + 0.9f * (b - a);
    }

    /**
     * Layout orientation 0 requests portrait and 1 requests landscape. Any other value, missing
     * content or no selected tab (-1) requests unspecified, which lets the device decide.
     */
    public void setOrientation() {
        int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

        if(tabLayoutContent != null && tabLayoutContent.getLayouts() != null && tabLayout.getSelectedTabPosition() >= 0) {
            switch (tabLayoutContent.getLayouts().get(tabLayout.getSelectedTabPosition()).getOrientation()) {
                case 0:
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case 1:
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        if (getActivity() != null)
            getActivity().setRequestedOrientation(requestedOrientation);
    }

    /**
     * Three cases: featured type "3d" (any case) uses the 3D carousel; any other featured type
     * shows the featured content in tabLayoutToolbar; no featured content hides all three views.
     * The side carousel is used only on set-top devices with side content. Every call replaces the
     * carousel timer.
     */
    private void setCarousels() {

        if(tabLayoutContent != null && tabLayoutContent.getFeaturedContentType() != null &&
                tabLayoutContent.getHasFeaturedContent() && tabLayoutContent.getFeaturedContentType().toLowerCase().equals("3d")){
            setCarousel();
            if(tabLayoutToolbar != null)
                tabLayoutToolbar.setVisibility(View.GONE);
            if(app_layout_toolbar != null)
                app_layout_toolbar.setVisibility(View.VISIBLE);
            if (carousel != null)
                carousel.setVisibility(View.VISIBLE);
        }
        else {
            if(tabLayoutContent != null && tabLayoutContent.getFeaturedContentType() != null &&
               tabLayoutContent.getHasFeaturedContent()) {
                carousel.setVisibility(View.GONE);
                if(app_layout_toolbar != null)
                    app_layout_toolbar.setVisibility(View.VISIBLE);
                if(tabLayoutToolbar != null) {
                    tabLayoutToolbar.setVisibility(View.VISIBLE);
                    tabLayoutToolbar.setFeaturedContent(tabLayoutContent, onItemClickListener);
                }
            } else {
                if (carousel != null)
                    carousel.setVisibility(View.GONE);
                if (tabLayoutToolbar != null)
                    tabLayoutToolbar.setVisibility(View.GONE);
                if (app_layout_toolbar != null)
                    app_layout_toolbar.setVisibility(View.GONE);
            }
        }

        // Otherwise the side carousel is hidden and the refresh area takes weight 7.
        if (Helper.checkIfSTB(getContext()) && tabLayoutContent != null && tabLayoutContent.getHasSideFeaturedContent() &&
                    tabLayoutContent.getSideFeaturedContent() != null && tabLayoutContent.getSideFeaturedContent().size() > 0) {
                setSideCarousel();
        } else {
            if (sideCarousel != null)
                sideCarousel.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) swipeRefresh.getLayoutParams()).weight = 7;
        }


        // The old timer is cancelled before a new one is created, since reload calls this again
        // and each Timer runs its own thread. The first tick comes after one second, then one
        // every SWITCH_DURATION.
        if(tabLayoutContent == null) return;
        if(tabLayoutContent.getHasSideFeaturedContent() || tabLayoutContent.getHasFeaturedContent()) {
            if (timer != null) {
                try {
                    timer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            CarouselTimer carouselTimer = new CarouselTimer();
            timer = new Timer();
            timer.scheduleAtFixedRate(carouselTimer, 1000, SWITCH_DURATION);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setSideCarousel() {
        sideCarousel.setOnTouchListener(swipeListener);
        CarouselInfoAdapter adapter = new CarouselInfoAdapter(getContext(), tabLayoutContent.getSideFeaturedContent(), onItemClickListener);
        boolean refresh = sideCarousel.getAdapter() != null;
        sideCarousel.setAdapter(adapter);
        if (refresh)
            sideCarousel.notifyDataSetChanged();

        sideCarousel.setScrollDuration(SIDE_SCROLL_TIME);
        sideCarousel.setMaxPageScale(1.0f);
        sideCarousel.setMinPageScale(0.75f);
        sideCarousel.setCenterPageScaleOffset(60.0f);
        sideCarousel.setMinPageScaleOffset(20.0f);
        sideCarousel.setMediumScaled(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setCarousel() {
        List<FeaturedContentDTO> featuredlist;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            featuredlist = tabLayoutContent.getFeaturedContent();
            if (featuredlist == null || featuredlist.size() == 0)
                featuredlist = tabLayoutContent.getLandscapeFeaturedContent();
        } else {
            featuredlist = tabLayoutContent.getLandscapeFeaturedContent();
            if (featuredlist == null || featuredlist.size() == 0)
                featuredlist = tabLayoutContent.getFeaturedContent();
        }

        if (featuredlist != null && featuredlist.size() != 0) {
            carousel.setOnTouchListener(swipeListener);
            CarouselAdapter adapter = new CarouselAdapter(getContext(), featuredlist, onItemClickListener);
            carousel.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            boolean refresh = carousel.getAdapter() != null;
            carousel.setAdapter(adapter);
            if (refresh)
                carousel.notifyDataSetChanged();

            carousel.setScrollDuration(SCROLL_TIME);
            carousel.setMaxPageScale(0.9f);
            carousel.setMinPageScale(0.7f);
            carousel.setCenterPageScaleOffset(60.0f);
            carousel.setMinPageScaleOffset(20.0f);
            carousel.setMediumScaled(false);
        }

    }


    /**
     * Throws ClassCastException if the host does not implement OnItemClickListener.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        onItemClickListener = (OnItemClickListener) getContext();
    }

    /**
     * Stops the carousel ticks once the fragment leaves its host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles only the four D-pad directions, and only when the focused view's tag is the matching
     * adapter's simple class name: "PagerAdapter" for left and right on the 3D carousel,
     * "CarouselInfoAdapter" for up and down on the side carousel. Returns true when it consumed
     * the key.
     */
    public boolean keyPressed(int keyCode) {
        if (getActivity() == null) return false;

        View view = getActivity().getCurrentFocus();

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (view != null && view.getTag() != null && view.getTag().equals(PagerAdapter.class.getSimpleName())) {
                    carouselSetScroll(false);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (view != null && view.getTag() != null && view.getTag().equals(PagerAdapter.class.getSimpleName())) {
                    carouselSetScroll(true);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (view != null && view.getTag() != null && view.getTag().equals(CarouselInfoAdapter.class.getSimpleName())) {
                    sideCarouselSetScroll(false);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (view != null && view.getTag() != null && view.getTag().equals(CarouselInfoAdapter.class.getSimpleName())) {
                    sideCarouselSetScroll(true);
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Records the time first, so CarouselTimer holds off for SWITCH_DURATION. It then starts the
     * auto scroll and stops it SIDE_SCROLL_TIME ms later; the argument chooses the direction.
     */
    private void sideCarouselSetScroll(boolean b) {
        if(sideCarousel == null)
            return;
        lastChange = System.currentTimeMillis();
        sideCarousel.startAutoScroll(b);
        sideCarousel.postDelayed(() -> sideCarousel.stopAutoScroll(), SIDE_SCROLL_TIME);
    }

    /**
     * Same as sideCarouselSetScroll, but for the 3D carousel and its SCROLL_TIME, and without the
     * null check.
     */
    private void carouselSetScroll(boolean b) {
        lastChange = System.currentTimeMillis();
        carousel.startAutoScroll(b);
        carousel.postDelayed(() -> carousel.stopAutoScroll(), SCROLL_TIME);
    }

    /**
     * Captures the current page and its sub tab. Non-null content is then rebuilt, and
     * lastSelectedTabPosition lets setTabLayoutContent reselect the page. Null content only
     * re-applies carousels, orientation and colors. The page is selected again, and 150 ms later
     * the sub tab is restored: page 2, sub tab 1 come back as page 2, sub tab 1.
     */
    public void reload(TabLayoutContent content) {
        int tab = 0;
        int t = 0;
        try {
            if (mViewPager != null) {
                tab = mViewPager.getCurrentItem();
                lastSelectedTabPosition = tab;
                Fragment fragment = tabLayout.getFragmentAtPosition(tab);

                if (tabLayout != null && fragment instanceof AppLayoutContentWrapperFragment)
                    t = ((AppLayoutContentWrapperFragment) fragment).getSubTabPosition();
            }
        } catch (Exception ignore) {

        }

        if (content != null) {
            tabLayoutContent = content;
            setTabLayoutContent();
        }
        setCarousels();
        setOrientation();
        setTabLayoutColors();
        // Stops any refresh spinner shown by swipeRefresh.
        swipeRefresh.setRefreshing(false);

        int finalT = t;
        int finalTab = tab;
        if (mViewPager != null && mViewPager.getAdapter() != null && mViewPager.getAdapter().getCount() >= tab) {
            mViewPager.setCurrentItem(tab);
            mViewPager.postDelayed(() -> {
                try {
                    Fragment fragment = tabLayout.getFragmentAtPosition(finalTab);
                    if (tabLayout != null && fragment instanceof AppLayoutContentWrapperFragment)
                        ((AppLayoutContentWrapperFragment) fragment).setSubTabPosition(finalT);
                } catch (Exception ignore) {

                }
            }, 150);
        }
    }

    /**
     * Sends the position and id to every AppLayoutMixedContentFragment among the current child
     * fragments.
     */
    public void onPositionReturned(int position, String id) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();

        for (int i = 0; i < fragments.size(); i++)
            if (fragments.get(i) instanceof AppLayoutMixedContentFragment)
                ((AppLayoutMixedContentFragment) fragments.get(i)).setPosition(position, id);
    }

    /**
     * Only the first AppLayoutMixedContentFragment in getFragments order receives the key, and its
     * answer is returned as is. Without one, returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();

        for (int i = 0; i < fragments.size(); i++)
            if (fragments.get(i) instanceof AppLayoutMixedContentFragment)
                return ((AppLayoutMixedContentFragment) fragments.get(i)).onKeyDown(keyCode, event);

        return false;
    }

    /**
     * Null-safe, since tab and scroll listeners may call it before or without a refresh view.
     */
    public void setSwipeRefreshEnabled(boolean enabled) {
        if(swipeRefresh != null)
            swipeRefresh.setEnabled(enabled);
    }


    /**
     * Runs on the Timer's thread. It does nothing while a carousel is being touched or within
     * SWITCH_DURATION of the last scroll. Exceptions are caught because an uncaught exception in a
     * TimerTask ends the Timer, which would stop auto-advance.
     */
    class CarouselTimer extends TimerTask {

        @Override
        public void run() {
            if (carouselSwipping)
                return;
            try {
                if (lastChange + SWITCH_DURATION < System.currentTimeMillis()) {
                    carouselSetScroll(true);
                    if (sideCarousel != null)
                        sideCarouselSetScroll(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any action other than ACTION_UP marks a swipe in progress. Returning false leaves the
     * carousel free to handle the touch itself.
     */
    class OnSwipeListener implements View.OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            carouselSwipping = !(event.getAction() == MotionEvent.ACTION_UP);
            return false;
        }
    }

    /**
     * Removes the player fragment found by PartAppLayoutPlayerFragment.TAG in the child manager.
     * Does nothing when none is shown.
     */
    public void closePlayer() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(PartAppLayoutPlayerFragment.TAG);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commit();
        }
    }

    /**
     * true expands and false collapses the app bar, with animation. This fires the offset listener
     * set up in optimizeSwipes.
     */
    public void setTooblarScrollType(boolean type) {
        appbar.setExpanded(type, true);
    }
}
