/*
 * Plays a list of video-on-demand items in an embedded player, with its own controls, title and
 * description texts, like, dislike and bookmark buttons, fullscreen switching, and a WebView that
 * shows ads over the video. The starting item and the whole list arrive through the arguments, and
 * an index into that list is kept; every switch to another item goes through playContent, which
 * refreshes texts, icons and the stream. One handler ticks the seek bar each second and another
 * hides the controller after a delay. Ads flow from requestAd through the campaign callback
 * onAdReceivedInterface to playAd. After that the page's JavaScript calls back into
 * WebAppInterface, which pauses and later restores the video through shared volatile flags. The
 * hosting activity must implement MainLayoutCallback, and an optional parent fragment implementing
 * OnFragmentInteractionListener supplies the list whose scrolling collapses the text area.
 */
package com.garrilin.streannott.application_layout;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvomex.exo2player.Player;
import com.zalvomex.exo2player.PlayerListener;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.WebViewActivity;
import com.garrilin.streannott.analytics.FirebaseAnalyticsBundleBuilder;
import com.garrilin.streannott.analytics.GoogleAnalyticsSingleton;
import com.garrilin.streannott.application_layout.adapter.AppLayoutPlayerAdapter;
import com.garrilin.streannott.background.retrofit.RetrofitTasks;
import com.garrilin.streannott.interfaces.OnAdReceivedInterface;
import com.garrilin.streannott.model.content.InsideAds;
import com.garrilin.streannott.model.reseller.FeaturedContentDTO;
import com.garrilin.streannott.model.reseller.ResellerDTO;
import com.garrilin.streannott.model.user.UserDTO;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.LikesManager;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class PartAppLayoutPlayerFragment extends Fragment implements View.OnClickListener, PlayerListener, SeekBar.OnSeekBarChangeListener, OnAdReceivedInterface {

    public static final String TAG = PartAppLayoutPlayerFragment.class.getSimpleName();
    private ViewGroup mPlayerContainer;
    private ViewGroup mPlayerWrapper;
    private ViewGroup mController;
    private Player mPlayer;
    /**
     * Runs the one-second progress ticker set up in startPlayerHandler; onPause clears it and
     * onResume restarts it.
     */
    private Handler mPlayerHandler = new Handler();
    /**
     * Holds only the pending auto-hide of the controller, so clearing it cancels any scheduled
     * hide.
     */
    private Handler mControllerHandler = new Handler();
    private View mPlay;
    private View mPause;
    private View mPrevious;
    private View mNext;

    private List<FeaturedContentDTO> mData;
    private FeaturedContentDTO mFeaturedContentDTO;

    private SeekBar mProgress;
    private TextView mDuration;
    private TextView mPosition;

    /**
     * Index of the playing item in mData; containsNext and containsPrevious compare against it to
     * show or hide the skip buttons.
     */
    private int mCurrentPosition = 0;
    /**
     * Height in pixels of the 16:9 player box, derived from the wrapper's measured width; it stays
     * 0 until the first layout pass has run.
     */
    private int mHeight;

    private OnFragmentInteractionListener mListener;

    private MainLayoutCallback mMainLayoutCallback;

    /**
     * Seek target in milliseconds for an item that setPosition switched to; onPlayerPrepared
     * applies it and resets it to 0, so 0 means nothing is pending.
     */
    private int mSeekTo = 0;

    private ImageView mFullscreen;
    private View mClose;
    private boolean mIsFullscreen = false;

    /**
     * Read from the JavaScript bridge thread and the orientation callback, so it is volatile; true
     * between onPause and onResume.
     */
    private volatile boolean mIsPaused;
    private OrientationEventListener mOrientationListener;
    private TextView mTitle;
    private TextView mDesc;
    private ImageView mLike;
    private ImageView mDislike;
    private TextView mDate;
    private boolean mIsFavorite;
    private String mCategoryId;
    private ImageView mBookmark;
    private View mErrorView;
    private RecyclerView mRecyclerView;
    private RecyclerView.OnScrollListener mScrollListener;
    /**
     * Largest measured height of the bottom text area seen so far, used as the target when the
     * texts expand again.
     */
    private int mTextHeight;
    private boolean mIsTextsHidden;
    /**
     * Sum of the list rows' heights, computed once in hideTexts and cached from then on.
     */
    private int mRecyclerTotalHeight;
    private Context mContext;
    private View mBottomWrapper;
    private ValueAnimator anim;
    /**
     * Length in milliseconds of the height animation that collapses or expands the text area.
     */
    private static final long DURATION = 99;
    private WebView mAdPlayer;

    /**
     * Play-when-ready state saved before an ad or a pause, so stopAdImpl and onResume can restore
     * it.
     */
    private boolean mWasPlayerPlaying;
    private InsideAds mActiveInsideAd;

    /**
     * While false, the back key does not close the player; startAd clears it, and canClose or
     * stopAdImpl set it again.
     */
    private volatile boolean mCanCloseAd = true;
    private volatile boolean mIsAdPlaying;
    /**
     * Interval in milliseconds between campaign requests, set in getAdDelayTime before the first
     * playContent call.
     */
    private long mAdDelayTime;
    /**
     * Host of the last loaded ad page; isAdHost uses it to decide which links stay inside the ad
     * WebView.
     */
    private String mAdHost;

    public PartAppLayoutPlayerFragment() {
        // Required empty public constructor
    }

    private static final String ARG_FEATURED_CONTENT = "param1";
    private static final String ARG_DATA = "param2";
    private static final String ARG_CATEGORY_ID = "param3";

    /**
     * The list travels as a Gson JSON string, while the start item is stored as a Serializable;
     * onCreate reads both back under the same keys.
     */
    public static Fragment newInstance(FeaturedContentDTO featuredContentDTO, List<FeaturedContentDTO> data, String categoryId) {
        PartAppLayoutPlayerFragment fragment = new PartAppLayoutPlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_FEATURED_CONTENT, featuredContentDTO);
        bundle.putString(ARG_DATA, new Gson().toJson(data));
        bundle.putString(ARG_CATEGORY_ID, categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys are read back in the same form they were written: the item as a Serializable,
        // the list as JSON that Gson turns back into a typed list.
        if (getArguments() != null) {
            mFeaturedContentDTO = (FeaturedContentDTO) getArguments().getSerializable(ARG_FEATURED_CONTENT);
            mData = new Gson().fromJson(getArguments().getString(ARG_DATA), new TypeToken<List<FeaturedContentDTO>>(){}.getType());
            // A null result from Gson, for example when the stored string is null, falls back to a
            // one-item list holding just the start item, so mData is not null afterwards.
            if (mData == null) {
                mData = Collections.singletonList(mFeaturedContentDTO);
            }
            mCategoryId = getArguments().getString(ARG_CATEGORY_ID);
            if (mData != null) {
                // The start index is the first entry whose id matches the start item; the break
                // means that with duplicate ids the earliest one wins.
                for (int i = 0; i < mData.size(); i++) {
                    if (mFeaturedContentDTO.getId().equals(mData.get(i).getId())) {
                        mCurrentPosition = i;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_part_app_layout_player, container, false);
        return init(view);
    }

    /**
     * Binds every view and click target, then prepares the ad WebView, icons and height before
     * playContent starts the first item. getAdDelayTime has to run before that call, because
     * playContent calls requestAd, which reads mAdDelayTime.
     */
    private View init(View view) {
        mPlayer =  view.findViewById(R.id.app_layout_player);
        mErrorView =  view.findViewById(R.id.app_layout_player_error);
        mTitle =  view.findViewById(R.id.app_layout_player_title);
        mDesc =  view.findViewById(R.id.app_layout_player_desc);
        mFullscreen =  view.findViewById(R.id.app_layout_player_fullscreen);
        mProgress =  view.findViewById(R.id.app_layout_player_progress);
        mPlayerWrapper = view.findViewById(R.id.app_layout_player_wrapper);
        mPlayerContainer = view.findViewById(R.id.app_layout_player_container);
        mController = view.findViewById(R.id.app_layout_controller);
        mPlay = view.findViewById(R.id.app_layout_play);
        mPause = view.findViewById(R.id.app_layout_pause);
        mPrevious = view.findViewById(R.id.app_layout_previous);
        mNext = view.findViewById(R.id.app_layout_next);
        mDuration = view.findViewById(R.id.app_layout_player_duration);
        mPosition = view.findViewById(R.id.app_layout_player_current);
        mLike =  view.findViewById(R.id.app_layout_player_like);
        mDislike =  view.findViewById(R.id.app_layout_player_dislike);
        mDate =  view.findViewById(R.id.app_layout_player_date);
        mClose = view.findViewById(R.id.app_layout_player_close);
        mBookmark =  view.findViewById(R.id.app_layout_player_bookmark);
        mBottomWrapper = view.findViewById(R.id.app_layout_player_bottom_wrapper);
        mAdPlayer = view.findViewById(R.id.app_layout_ads);
        view.findViewById(R.id.app_layout_player_share).setOnClickListener(this);
        mBookmark.setOnClickListener(this);
        mFullscreen.setOnClickListener(this);
        mPlay.setOnClickListener(this);
        mPause.setOnClickListener(this);
        mPrevious.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mPlayerWrapper.setOnClickListener(this);
        mLike.setOnClickListener(this);
        mDislike.setOnClickListener(this);
        mClose.setOnClickListener(this);

        mPlayer.hideController();
        mPlayer.setUseController(false);
        mPlayer.setListener(this);
        mProgress.setOnSeekBarChangeListener(this);
        // The list view is only available when a parent fragment implements the listener; without
        // it, the scroll-driven text collapsing is not set up.
        if (mListener != null) {
            mRecyclerView = mListener.getRecyclerView();
        }

        prepareAdPlayer();
        setFullscreenIcons();
        setAspectRatio();
        if (mListener != null) {
            setScrollAnimations();
        }

        getAdDelayTime();

        playContent(mFeaturedContentDTO);
        return view;
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    private void prepareAdPlayer() {
        // Both branches return true, so the WebView never follows a link on its own. Links on the
        // ad's own host load inside it, and all others open in WebViewActivity. Before any ad has
        // loaded, mAdHost is null, so every link goes to the activity.
        mAdPlayer.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isAdHost(url)) {
                    view.loadUrl(url);
                    return true;
                }
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("intentWebURL", url);
                startActivity(intent);
                return true;
            }
        });
        mAdPlayer.setWebChromeClient(new WebChromeClient(){
            @Override
            public Bitmap getDefaultVideoPoster() {
                Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.BLACK);
                return bitmap;
            }
        });
        WebSettings setting = mAdPlayer.getSettings();
        // Turning off the user-gesture requirement lets the ad's video start without a tap.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            setting.setMediaPlaybackRequiresUserGesture(false);
        }
        mAdPlayer.clearCache(true);
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        mAdPlayer.setVerticalScrollBarEnabled(false);
        mAdPlayer.setHorizontalScrollBarEnabled(false);
        setting.setBuiltInZoomControls(false);
        // The page reaches WebAppInterface under the JavaScript name Android, so page calls such
        // as Android.startAd() arrive in the methods below.
        mAdPlayer.addJavascriptInterface(new WebAppInterface(mContext), "Android");
    }

    private boolean isAdHost(String url) {
        // A null url, or no ad loaded yet, counts as a foreign host. The host comparison ignores
        // case.
        if (url == null || mAdHost == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(mAdHost);
    }

    private void getAdDelayTime() {
        ResellerDTO reseller = SharedPreferencesHelper.getFullReseller();
        // Converts the reseller's interval from minutes to milliseconds; for example, 3 minutes
        // gives 3 × 60 × 1000 = 180000. A missing reseller or an interval of 0 or less falls back
        // to 5 minutes, which is 300000 ms.
        if (reseller != null && reseller.getInsideAdsPlayerIntervalInMinutes() > 0) {
            mAdDelayTime = reseller.getInsideAdsPlayerIntervalInMinutes() * 60 * 1000;
        } else {
            mAdDelayTime = 1000 * 60 * 5;
        }
    }

    private void setFullscreenIcons() {
        // In fullscreen the close button and the bottom text area are hidden and the icon becomes
        // the exit-fullscreen one; otherwise the reverse.
        if (!mIsFullscreen) {
            mClose.setVisibility(View.VISIBLE);
            mFullscreen.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_fullscreen_white_36dp));
            mBottomWrapper.setVisibility(View.VISIBLE);
        } else {
            mClose.setVisibility(View.GONE);
            mFullscreen.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_fullscreen_exit_white_36dp));
            mBottomWrapper.setVisibility(View.GONE);
        }
    }

    private void setLikes() {
        // Liked takes priority over disliked when choosing the icons. Only one of the pair is
        // shown filled, and neither is when both flags are false.
        if (mFeaturedContentDTO.isLikedByUser()) {
            mLike.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_thumb_up_white_24dp));
            mDislike.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.outline_thumb_down_alt_white_24));
        } else if (mFeaturedContentDTO.isDislikedByUser()) {
            mLike.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.outline_thumb_up_alt_white_24));
            mDislike.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_thumb_down_white_24dp));
        } else {
            mLike.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.outline_thumb_up_alt_white_24));
            mDislike.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.outline_thumb_down_alt_white_24));
        }
    }

    /**
     * Favorite state is found by scanning the stored user's favorite id list for the current
     * item's id. It starts from false, so an empty or null list shows the outline icon.
     */
    private void setBookmark() {
        mIsFavorite = false;
        UserDTO user = SharedPreferencesHelper.getUser();
        if (user.getFavoriteVodIds() != null && user.getFavoriteVodIds().size() > 0) {
            for (String id : user.getFavoriteVodIds()) {
                if (id.equals(mFeaturedContentDTO.getId())) {
                    mIsFavorite = true;
                    break;
                }
            }
        }
        setBookmarkIcon();
    }

    private void setBookmarkIcon() {
        if (mIsFavorite) {
            mBookmark.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_bookmark_white_24dp));
        } else {
            mBookmark.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.outline_bookmark_border_white_24));
        }
    }

    private void setTexts() {
        mTitle.setText(mFeaturedContentDTO.getName());
        // An empty or null description hides the view, so no blank line is left behind.
        if (TextUtils.isEmpty(mFeaturedContentDTO.getDescription())) {
            mDesc.setVisibility(View.GONE);
        } else {
            mDesc.setVisibility(View.VISIBLE);
            mDesc.setText(mFeaturedContentDTO.getDescription());
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mFeaturedContentDTO.getDate());
        // Builds day/month/two-digit-year without zero padding. Calendar.MONTH counts from 0,
        // hence the +1. For example, day 5 with month index 2 gives "5/3/" followed by the last
        // two digits of the year.
        String date = c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + String.valueOf(c.get(Calendar.YEAR)).substring(2);
        mDate.setText(date);
    }

    /**
     * Picks the first non-empty image in this order: player image, then image, then title image.
     * If all are empty, it builds an android.resource URI to the bundled default logo, so the
     * result is never empty.
     */
    private String getImage() {
        if (!TextUtils.isEmpty(mFeaturedContentDTO.getImagePlayer())) {
            return mFeaturedContentDTO.getImagePlayer();
        }
        if (!TextUtils.isEmpty(mFeaturedContentDTO.getImage())) {
            return mFeaturedContentDTO.getImage();
        }
        if (!TextUtils.isEmpty(mFeaturedContentDTO.getTitleImage())) {
            return mFeaturedContentDTO.getTitleImage();
        }
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(mContext.getResources().getResourcePackageName(R.mipmap.default_channel_logo))
                .appendPath(mContext.getResources().getResourceTypeName(R.mipmap.default_channel_logo))
                .appendPath(mContext.getResources().getResourceEntryName(R.mipmap.default_channel_logo))
                .build().toString();
    }

    private void setAspectRatio() {
        // A known height is applied at once. Otherwise a one-shot layout listener, which removes
        // itself on first call, measures the wrapper first.
        if (mHeight != 0) {
            setAspectRatioImpl();
        } else {
            mPlayerWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mPlayerWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Integer division runs before the multiplication. For example, a width of
                    // 1080 gives 1080 / 16 = 67, and 67 × 9 = 603, slightly under the exact 607.5.
                    mHeight = (mPlayerWrapper.getMeasuredWidth() / 16) * 9;
                    setAspectRatioImpl();
                }
            });
        }
    }

    private void setAspectRatioImpl() {
        if (mIsFullscreen) {
            // Fullscreen fills the parent it has been moved into; otherwise the 16:9 height in
            // mHeight is used.
            mPlayerWrapper.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
        } else {
            mPlayerWrapper.getLayoutParams().height = mHeight;
        }
    }

    private void playNext() {
        mErrorView.removeCallbacks(null);
        // At the last item nothing changes, so playback simply stays on the ended item;
        // updateController then hides the next button.
        if (containsNext()) {
            mCurrentPosition++;
            playContent(mData.get(mCurrentPosition));
        }
        updateController();
    }

    private void playPrevious() {
        if (containsPrevious()) {
            mCurrentPosition--;
            playContent(mData.get(mCurrentPosition));
        }
        updateController();
    }

    private boolean containsNext() {
        // For example, with 3 items, index 1 has a next item and index 2 does not.
        return mData.size() - 1 > mCurrentPosition;
    }

    private boolean containsPrevious() {
        return mCurrentPosition != 0;
    }

    /**
     * Clears any earlier ticker first so only one loop runs, then re-posts itself every second
     * until onPause or a later call clears the handler.
     */
    private void startPlayerHandler() {
        mPlayerHandler.removeCallbacksAndMessages(null);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // With a negative duration, the current position serves as both maximum and
                // progress, so the bar shows full and the duration label equals the elapsed time.
                if (mPlayer.getDuration() < 0) {
                    mProgress.setMax((int) mPlayer.getCurrentPosition());
                    mDuration.setText(AppLayoutUtils.convertMillisecondsToHMmSs((int) mPlayer.getCurrentPosition()));
                } else {
                    mProgress.setMax((int) mPlayer.getDuration());
                    mDuration.setText(AppLayoutUtils.convertMillisecondsToHMmSs((int) mPlayer.getDuration()));
                }
                mProgress.setProgress((int) mPlayer.getCurrentPosition());
                mPosition.setText(AppLayoutUtils.convertMillisecondsToHMmSs((int) mPlayer.getCurrentPosition()));
                mPlayerHandler.postDelayed(this, 1000);
            }
        };
        mPlayerHandler.postDelayed(run, 1000);
    }

    /**
     * Public so the host can switch items; the controls, onPlayerComplete and setPosition also
     * come through here.
     */
    public void playContent(FeaturedContentDTO featuredContentDTO) {
        mFeaturedContentDTO = featuredContentDTO;
        // requestAd runs after mFeaturedContentDTO is replaced, so a campaign request made here
        // carries the id of the item about to play.
        requestAd();
        // Tells the list adapter which item is playing, when the parent's list uses
        // AppLayoutPlayerAdapter.
        if (mListener != null) {
            RecyclerView.Adapter adapter = mListener.getRecyclerView().getAdapter();
            if (adapter instanceof AppLayoutPlayerAdapter) {
                ((AppLayoutPlayerAdapter) adapter).setClickedItem(mFeaturedContentDTO);
            }
        }
        setTexts();
        setBookmark();
        setLikes();
        // There is no break here, so with duplicate ids the last match sets the index, unlike the
        // first-match rule in onCreate.
        for (int i = 0; i < mData.size(); i++) {
            if (featuredContentDTO.getId().equals(mData.get(i).getId())) {
                mCurrentPosition = i;
            }
        }
        String url = ConnectionHelper.getVodURL(featuredContentDTO.getId());
        // The fullscreen button and seek bar stay hidden until onPlayerPrepared shows them again.
        // An empty stream URL shows the error view instead of playing.
        if (!TextUtils.isEmpty(url)) {
            if (mErrorView.getVisibility() != View.GONE) mErrorView.setVisibility(View.GONE);
            if (mFullscreen.getVisibility() != View.GONE) mFullscreen.setVisibility(View.GONE);
            if (mProgress.getVisibility() != View.GONE) mProgress.setVisibility(View.GONE);
            Uri uri = ConnectionHelper.generateURL(mContext, url);
            mPlayer.play(uri, getImage(), getImage(), true, false);
        } else {
            showError();
        }
    }

    private long mLastRequestedAdTime = 0;

    private final Runnable mAdRequestRunnable = new Runnable() {
        @Override
        public void run() {
            requestAd();
        }
    };

    private void requestAd() {
        // Skips the request when the last one was less than mAdDelayTime ago. For example, with a
        // 300000 ms delay, a call 120000 ms after the last request returns early. The first call
        // always passes, because the last time starts at 0.
        if (mLastRequestedAdTime > System.currentTimeMillis() - mAdDelayTime) {
            return;
        }

        // The value -1 is sent when the user is missing or has no positive birth date or gender
        // set.
        long tempDateOfBirth = -1L;
        Integer tempGenderType = -1;
        UserDTO user = SharedPreferencesHelper.getUser();
        if (user != null) {
            if (user.getDateOfBirth() > 0) {
                tempDateOfBirth = user.getDateOfBirth();
            }
            if (user.getGender() > 0) {
                tempGenderType = user.getGender();
            }
        }
        RetrofitTasks.getActiveCampaign(PartAppLayoutPlayerFragment.this,
                "videoOnDemands", mFeaturedContentDTO.getId(),
                "videoPlayer", SharedPreferencesHelper.getUserId(),
                mContext, tempGenderType, tempDateOfBirth);

        // The time is stored in shared preferences as well as in the field; only the field is read
        // by the throttle check above.
        SharedPreferencesHelper.putLastPlayedAdTime(System.currentTimeMillis());
        mLastRequestedAdTime = System.currentTimeMillis();
        // Repeats the campaign request every mAdDelayTime until the view is destroyed.
        mAdPlayer.postDelayed(mAdRequestRunnable, mAdDelayTime);
    }


    /**
     * Shows the error overlay and hides the fullscreen button and seek bar, so a failed item
     * offers no seeking.
     */
    private void showError() {
        if (mErrorView.getVisibility() != View.VISIBLE)
            mErrorView.setVisibility(View.VISIBLE);
        if (mFullscreen.getVisibility() != View.GONE) mFullscreen.setVisibility(View.GONE);
        if (mProgress.getVisibility() != View.GONE) mProgress.setVisibility(View.GONE);
    }


    /**
     * The context must implement MainLayoutCallback, or the cast throws ClassCastException. The
     * list listener is taken only from a parent fragment, never from the activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (getParentFragment() != null && getParentFragment() instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) getParentFragment();
        }
        mMainLayoutCallback = (MainLayoutCallback) context;
        setOrientationEventListener();
    }

    @Override
    public void onDestroyView() {
        // Removes every queued posting of the shared mAdRequestRunnable instance, which is why the
        // runnable is a single field rather than a new object each time.
        mAdPlayer.removeCallbacks(mAdRequestRunnable);
        // Detaching the scroll listener stops the list from calling into this fragment's views
        // after they are gone.
        if (mRecyclerView != null && mScrollListener != null) {
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops playback, drops both callbacks and turns off orientation sensing once the fragment
        // leaves its host.
        mPlayer.getPlayer().setPlayWhenReady(false);
        mListener = null;
        mMainLayoutCallback = null;
        if (mOrientationListener != null) mOrientationListener.disable();
        mOrientationListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // mIsPaused is set first so the runnable that stopAdImpl posts below sees it and does not
        // restart the video.
        mIsPaused = true;
        mPlayerHandler.removeCallbacksAndMessages(null);
        mControllerHandler.removeCallbacksAndMessages(null);
        // While an ad runs, the player is already paused by startAd, and the state saved then is
        // kept rather than overwritten with false.
        if (!mIsAdPlaying) {
            mWasPlayerPlaying = mPlayer.getPlayer().getPlayWhenReady();
        }
        mPlayer.getPlayer().setPlayWhenReady(false);
        if (mIsAdPlaying) {
            stopAdImpl();
        }
        hideController();
        if (mOrientationListener != null) mOrientationListener.disable();
        // Hiding the player view while paused is undone in onResume.
        mPlayer.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsPaused = false;
        try {
            hideController();
            // The saved state is only restored when no ad is running; otherwise stopAdImpl
            // restores it when the ad ends.
            if (!mIsAdPlaying) {
                mPlayer.getPlayer().setPlayWhenReady(mWasPlayerPlaying);
            }
            startPlayerHandler();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mOrientationListener != null) mOrientationListener.enable();
        mPlayer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_layout_next:
                playNext();
                updateController();
                break;
            case R.id.app_layout_previous:
                playPrevious();
                updateController();
                break;
            // Play is ignored while an ad is showing, but pause always works.
            case R.id.app_layout_play:
                if (!mIsAdPlaying) {
                    mPlayer.getPlayer().setPlayWhenReady(true);
                }
                updateController();
                break;
            case R.id.app_layout_pause:
                mPlayer.getPlayer().setPlayWhenReady(false);
                updateController();
                break;
            // A tap on the video area toggles the controller.
            case R.id.app_layout_player_wrapper:
                if (mController.getVisibility() != View.VISIBLE) {
                    showController();
                } else {
                    hideController();
                }
                break;
            case R.id.app_layout_player_share :
                AppLayoutUtils.share(mContext, mFeaturedContentDTO, mCategoryId);
                break;
            case R.id.app_layout_player_bookmark :
                if (mIsFavorite) {
                    removeFavorite();
                } else {
                    addFavorite();
                }
                break;
            case R.id.app_layout_player_fullscreen :
                if (mIsFullscreen) {
                    exitFullscreen();
                } else {
                    enterFullscreen(270);
                }
                break;
            case R.id.app_layout_player_like :
                toggleLike();
                break;
            case R.id.app_layout_player_dislike :
                toggleDislike();
                break;
            case R.id.app_layout_player_close :
                // Disabling the close button before destroy keeps a second tap from reaching
                // destroy again.
                v.setFocusable(false);
                v.setClickable(false);
                destroy();
                break;
        }
    }

    /**
     * The parent fragment, when present, takes the player view and fragment to tear down;
     * otherwise the activity closes the player.
     */
    private void destroy() {
        if (mListener != null) {
            mListener.destroy(mPlayer, this);
        } else {
            mMainLayoutCallback.closePlayer();
        }
    }

    private void setOrientationEventListener() {
        // Only readings of exactly 270 or 90 degrees enter fullscreen, and exactly 0 leaves it.
        // Every other angle, and the unknown reading, changes nothing, and nothing happens while
        // paused.
        mOrientationListener = new OrientationEventListener(mContext,  SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int i) {
                if (mIsPaused) return;
                if (i == 270) {
                    enterFullscreen(270);
                } else if (i == 90) {
                    enterFullscreen(90);
                } else if (i == 0) {
                    exitFullscreen();
                }
            }
        };
    }

    /**
     * The wrapper is detached from its parent before the activity callback receives it to place in
     * its fullscreen host; the guard makes repeated calls do nothing. Playback resumes unless an
     * ad is showing.
     */
    private void enterFullscreen(int orientation) {
        if (mIsFullscreen) return;
        mIsFullscreen = true;
        ((ViewGroup) mPlayerWrapper.getParent()).removeView(mPlayerWrapper);
        mMainLayoutCallback.fullscreen(this, mPlayerWrapper, orientation);
        setAspectRatio();
        setFullscreenIcons();
        if (!mIsAdPlaying) {
            mPlayer.getPlayer().setPlayWhenReady(true);
        }
        hideController();
    }


    public void exitFullscreen() {
        if (!mIsFullscreen) return;
        mIsFullscreen = false;
        // The activity is told first. The wrapper is then removed from wherever it was placed and
        // re-added at index 0 of its own container, so it sits above the other children in order
        // again.
        mMainLayoutCallback.exitFullscreen();
        if (mPlayerWrapper.getParent() != null)
            ((ViewGroup) mPlayerWrapper.getParent()).removeView(mPlayerWrapper);
        mPlayerContainer.addView(mPlayerWrapper, 0);
        if (!mIsAdPlaying) {
            mPlayer.getPlayer().setPlayWhenReady(true);
        }
        setAspectRatio();
        setFullscreenIcons();
        hideController();
    }


    private void toggleDislike() {
        // The new state is computed from the flag before it flips. For example, with liked true
        // and disliked false, a dislike tap sends true, sets disliked true and liked false, and
        // setLikes then shows the filled thumb-down.
        LikesManager.toggleDislike(mFeaturedContentDTO.getId(), !mFeaturedContentDTO.isDislikedByUser());
        mFeaturedContentDTO.setDislikedByUser(!mFeaturedContentDTO.isDislikedByUser());
        mFeaturedContentDTO.setLikedByUser(false);
        setLikes();
        // Both buttons are disabled for a short time after each tap.
        AppLayoutUtils.disableButtonCoupleSeconds(mLike);
        AppLayoutUtils.disableButtonCoupleSeconds(mDislike);
    }

    private void toggleLike() {
        LikesManager.toggleLike(mFeaturedContentDTO.getId(), !mFeaturedContentDTO.isLikedByUser());
        mFeaturedContentDTO.setLikedByUser(!mFeaturedContentDTO.isLikedByUser());
        mFeaturedContentDTO.setDislikedByUser(false);
        setLikes();
        AppLayoutUtils.disableButtonCoupleSeconds(mLike);
        AppLayoutUtils.disableButtonCoupleSeconds(mDislike);
    }

    private void addFavorite() {
        // The icon changes at once, before the server call is made.
        mIsFavorite = true;
        setBookmarkIcon();
        AppLayoutUtils.disableButtonCoupleSeconds(mBookmark);
        AppLayoutRetrofitTask.addFavoriteVod(mFeaturedContentDTO.getId());
    }

    private void removeFavorite() {
        mIsFavorite = false;
        setBookmarkIcon();
        AppLayoutUtils.disableButtonCoupleSeconds(mBookmark);
        AppLayoutRetrofitTask.removeFavoriteVod(mFeaturedContentDTO.getId());
    }

    /**
     * The same item seeks immediately. A different item in mData is started through playContent,
     * and the position is stored in mSeekTo for onPlayerPrepared to apply. An id not in the list,
     * or a position of 0 for another item, leaves playback unchanged apart from the switch.
     */
    public void setPosition(int position, String vodId) {
        if (mPlayer != null && mPlayer.getPlayer() != null && mFeaturedContentDTO != null) {
            if (mFeaturedContentDTO.getId().equals(vodId)) {
                mPlayer.getPlayer().seekTo(position);
            } else {
                if (mData != null && mData.size() > 0) {
                    for (int i = 0; i < mData.size(); i++) {
                        if (mData.get(i).getId().equals(vodId)) {
                            mCurrentPosition = i;
                            playContent(mData.get(mCurrentPosition));
                            mSeekTo = position;
                            break;
                        }
                    }
                }
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back is consumed on key-up even when nothing happens. It closes the player
                // unless a running ad has cleared mCanCloseAd, which stopAdImpl or the page's
                // canClose set again. Other keys show the controller and are not consumed.
                if (mCanCloseAd) {
                    destroy();
                }
                return true;
            }
        }
        // Non-back keys, and a back key-down, land here on any action: they show the controller
        // and return false so the event is not consumed.
        showController();
        return false;
    }


    @Override
    public void onPlayerPrepared() {
        // Restores the views that playContent and showError hid, and sets the bar's maximum with
        // the same negative-duration rule as the ticker.
        if (mErrorView.getVisibility() != View.GONE) mErrorView.setVisibility(View.GONE);
        if (mFullscreen.getVisibility() != View.VISIBLE) mFullscreen.setVisibility(View.VISIBLE);
        if (mProgress.getVisibility() != View.VISIBLE) mProgress.setVisibility(View.VISIBLE);
        mProgress.setProgress(0);
        if (mPlayer.getDuration() < 0) {
            mProgress.setMax((int) mPlayer.getCurrentPosition());
            mDuration.setText(AppLayoutUtils.convertMillisecondsToHMmSs((int) mPlayer.getCurrentPosition()));
        } else {
            mProgress.setMax((int) mPlayer.getDuration());
            mDuration.setText(AppLayoutUtils.convertMillisecondsToHMmSs((int) mPlayer.getDuration()));
        }
        startPlayerHandler();
        // Only a positive pending seek is applied, and it is then cleared so later prepares start
        // from the beginning.
        if (mSeekTo > 0) {
            mPlayer.getPlayer().seekTo(mSeekTo);
            mSeekTo = 0;
        }
        if (!mIsAdPlaying) {
            mPlayer.getPlayer().setPlayWhenReady(true);
        }
        // Recorded after the autoplay decision, so an ad in progress stores false here while
        // stopAdImpl keeps the state it saved earlier.
        mWasPlayerPlaying = mPlayer.getPlayer().getPlayWhenReady();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        showError();
        // Playback stops, and the error overlay stays until another item prepares or a non-empty
        // URL is played.
        mPlayer.getPlayer().setPlayWhenReady(false);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) { }

    @Override
    public void onPlayerComplete() {
            // At the end of an item, playback moves to the next one in the list; on the last item
            // it stops.
            playNext();
    }

    @Override
    public void onPlayerIdle() { }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek. The ticker's setProgress calls arrive with fromUser false,
        // so they do not feed back into seekTo.
        if (fromUser) {
            hideController();
            mPlayer.getPlayer().seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }

    private void showController() {
        // The controller never shows over a running ad. When it does show, it refreshes first and
        // then hides after 5 seconds; each call restarts that countdown.
        if (mIsAdPlaying) {
            return;
        }
        if (mController.getVisibility() != View.VISIBLE) {
            updateController();
            mController.setVisibility(View.VISIBLE);
        }
        hideController(5);
    }

    private void hideController(int sec) {
        // Clearing the queue first means only the latest scheduled hide remains.
        mControllerHandler.removeCallbacksAndMessages(null);
        mControllerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideController();
            }
        }, sec * 1000);
    }

    private void hideController() {
        mControllerHandler.removeCallbacksAndMessages(null);
        if (mController.getVisibility() != View.GONE) mController.setVisibility(View.GONE);
    }

    private void updateController() {
        // In every state except ENDED, pause shows when play-when-ready is true and play shows
        // otherwise; ENDED always shows play.
        switch (mPlayer.getPlayer().getPlaybackState()) {
            case ExoPlayer.STATE_BUFFERING:
                if (mPlayer.getPlayer().getPlayWhenReady()) {
                    mPause.setVisibility(View.VISIBLE);
                    mPlay.setVisibility(View.GONE);
                } else {
                    mPause.setVisibility(View.GONE);
                    mPlay.setVisibility(View.VISIBLE);
                }
                break;
            case ExoPlayer.STATE_IDLE:
                if (mPlayer.getPlayer().getPlayWhenReady()) {
                    mPause.setVisibility(View.VISIBLE);
                    mPlay.setVisibility(View.GONE);
                } else {
                    mPause.setVisibility(View.GONE);
                    mPlay.setVisibility(View.VISIBLE);
                }
                break;
            case ExoPlayer.STATE_READY:
                if (mPlayer.getPlayer().getPlayWhenReady()) {
                    mPause.setVisibility(View.VISIBLE);
                    mPlay.setVisibility(View.GONE);
                } else {
                    mPause.setVisibility(View.GONE);
                    mPlay.setVisibility(View.VISIBLE);
                }
                break;
            case ExoPlayer.STATE_ENDED:
                mPause.setVisibility(View.GONE);
                mPlay.setVisibility(View.VISIBLE);
                break;
            default:
                if (mPlayer.getPlayer().getPlayWhenReady()) {
                    mPause.setVisibility(View.VISIBLE);
                    mPlay.setVisibility(View.GONE);
                } else {
                    mPause.setVisibility(View.GONE);
                    mPlay.setVisibility(View.VISIBLE);
                }
                break;
        }

        // The skip buttons show only when a neighbouring item exists in mData.
        if (containsNext()) {
            mNext.setVisibility(View.VISIBLE);
        } else {
            mNext.setVisibility(View.GONE);
        }

        if (containsPrevious()) {
            mPrevious.setVisibility(View.VISIBLE);
        } else {
            mPrevious.setVisibility(View.GONE);
        }
        mPause.requestLayout();
        mPlay.requestLayout();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public FeaturedContentDTO getCurrentItem() {
        return mFeaturedContentDTO;
    }


    /**
     * Implemented by a parent fragment that owns the player's list and handles tearing the player
     * down.
     */
    public interface OnFragmentInteractionListener {
        void destroy(View parent, Fragment fragment);

        RecyclerView getRecyclerView();
    }

    private void setScrollAnimations() {
        mScrollListener = new RecyclerView.OnScrollListener() {
            // The dy value from the previous onScrolled call; a direction counts only when two
            // calls in a row exceed 5 pixels the same way.
            int previous = 0;
            // 1 = hide texts, 2 = show texts, applied once the list settles
            int action = 0;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a fling, which enters SETTLING, applies the pending action; a drag that
                // stops without flinging leaves it pending for the next fling.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (action == 1) {
                        hideTexts();
                    } else if (action == 2) {
                        showTexts();
                    }
                    action = 0;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, dy 7 followed by dy 8 marks the texts to hide. mIsTextsHidden flips
                // now, although the animation runs later in onScrollStateChanged.
                if (dy > 5 && previous > 5) {
                    if (!mIsTextsHidden) {
                        action = 1;
                        mIsTextsHidden = true;
                    }
                } else if (dy < -5 && previous < -5) {
                    if (mIsTextsHidden) {
                        action = 2;
                        mIsTextsHidden = false;
                    }
                }
                previous = dy;
            }
        };
        mListener.getRecyclerView().addOnScrollListener(mScrollListener);
    }

    private void showTexts() {
        // Keeps the largest height seen, so expanding returns to the full size even if the area
        // was caught mid-animation.
        if (mBottomWrapper.getMeasuredHeight() > mTextHeight) {
            mTextHeight = mBottomWrapper.getMeasuredHeight();
        }
        setHeightAnimation(mBottomWrapper, mTextHeight);
    }

    private void hideTexts() {
        if (mBottomWrapper.getMeasuredHeight() > mTextHeight) {
            mTextHeight = mBottomWrapper.getMeasuredHeight();
        }

        // Row heights are summed only until they exceed the list height plus the text height. For
        // example, with a list of 800, texts of 200 and rows of 300, the sums run 300, 600, 900,
        // 1200, and the loop stops at 1200. The total is cached, so rows added later are not
        // counted.
        if (mRecyclerTotalHeight == 0 && mRecyclerView.getChildCount() > 0) {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                mRecyclerTotalHeight += mRecyclerView.getChildAt(i).getMeasuredHeight();
                if (mRecyclerTotalHeight > mRecyclerView.getMeasuredHeight() + mTextHeight) {
                    break;
                }
            }
        }
        // Collapses only when the content is taller than the list plus the text area; a short list
        // keeps its texts visible.
        if (mRecyclerTotalHeight > mRecyclerView.getMeasuredHeight() + mTextHeight) {
            setHeightAnimation(mBottomWrapper, 0);
        }
    }

    private void setHeightAnimation(View view, int height) {
        // Cancels a running animation so two animations never write the same height at once. The
        // new one starts from the view's current measured height.
        if (anim != null && anim.isRunning()) {
            anim.cancel();
        }
        anim = ValueAnimator.ofInt(view.getMeasuredHeight(), height);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.setLayoutParams(layoutParams);
            }
        });
        anim.setDuration(DURATION);
        anim.start();
    }

    @Override
    public void onAdReceivedInterface(InsideAds ad) {
        // A null campaign means there is no ad, so nothing is scheduled.
        if (ad == null) {
            return;
        }
        // The ad starts after its own delay, converted to milliseconds; for example, 15 seconds
        // gives 15000 ms.
        mAdPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                playAd(ad);
            }
        }, 1000 * ad.getStartAfterSeconds());
    }


    /**
     * Loads the ad page while the WebView is invisible; it only becomes visible when the page
     * calls startAd. The page's host is recorded so shouldOverrideUrlLoading keeps same-host links
     * inside it.
     */
    private void playAd(InsideAds ad) {
        mActiveInsideAd = ad;
        String webViewAdUrl = Helper.prepareWebViewAdURL(mContext, ad);
        mAdHost = webViewAdUrl != null ? Uri.parse(webViewAdUrl).getHost() : null;
        mAdPlayer.setVisibility(View.INVISIBLE);
        mAdPlayer.onResume();
        mAdPlayer.loadUrl(webViewAdUrl);
        FirebaseAnalyticsBundleBuilder analyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder()
                .appendAction("Request")
                .appendContentID(ad.getId())
                .appendContentName(ad.getName());
        analyticsBundleBuilder.appendContentType("Inside_ad");
        analyticsBundleBuilder.buildAndSend("PlayInsideAd");
        GoogleAnalyticsSingleton.getInstance().sendPlayInsideAdToAnalytics(ad.getId(), "Player", "Request", ad.getType());
    }

    /**
     * Its methods are called by the page's JavaScript on a thread other than the UI thread, so
     * view and player changes are posted to mAdPlayer and the shared flags are volatile.
     */
    public class WebAppInterface {

        /**
         * Set from the constructor argument; inside this class it takes precedence over the
         * fragment's own mContext.
         */
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void startAd() {
            // A start reported while the fragment is paused is ignored, so no ad shows behind a
            // paused screen.
            if (mIsPaused) return;
            mIsAdPlaying = true;
            mCanCloseAd = false;
            mAdPlayer.post(new Runnable() {
                @Override
                public void run() {
                    // Saves whether the video was playing before pausing it, so stopAdImpl can
                    // restore that state.
                    mWasPlayerPlaying = mPlayer.getPlayer().getPlayWhenReady();
                    mAdPlayer.setVisibility(View.VISIBLE);
                    mPlayer.getPlayer().setPlayWhenReady(false);
                    hideController();
                }
            });
            RetrofitTasks.putInsideAdImpression(mActiveInsideAd.getId());
            FirebaseAnalyticsBundleBuilder analyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder()
                    .appendAction("Success")
                    .appendContentID(mActiveInsideAd.getId())
                    .appendContentName(mActiveInsideAd.getName());
            analyticsBundleBuilder.appendContentType("Inside_ad");
            analyticsBundleBuilder.buildAndSend("PlayInsideAd");
            GoogleAnalyticsSingleton.getInstance().sendPlayInsideAdToAnalytics(mActiveInsideAd.getId(), "Player", "Success", mActiveInsideAd.getType());
        }

        @JavascriptInterface
        public void adError() {
            // Stops the ad the same way as stopAd, then reports the error to both analytics
            // services.
            stopAdImpl();
            FirebaseAnalyticsBundleBuilder analyticsBundleBuilder = new FirebaseAnalyticsBundleBuilder()
                    .appendAction("Error")
                    .appendContentID(mActiveInsideAd.getId())
                    .appendContentName(mActiveInsideAd.getName());
            analyticsBundleBuilder.appendContentType("Inside_ad");
            analyticsBundleBuilder.buildAndSend("PlayInsideAd");
            GoogleAnalyticsSingleton.getInstance().sendPlayInsideAdToAnalytics(mActiveInsideAd.getId(), "Player", "Error", mActiveInsideAd.getType());
        }

        @JavascriptInterface
        public void stopAd() {
            stopAdImpl();
        }

        @JavascriptInterface
        public void learnMore(String url) {
            // Opens the link in WebViewActivity, ends the ad and resumes the video, then logs the
            // click.
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("intentWebURL", url);
            startActivity(intent);
            stopAdImpl();
            new FirebaseAnalyticsBundleBuilder()
                    .appendId(mActiveInsideAd.getId())
                    .appendType(mActiveInsideAd.getType())
                    .appendClickActionURL(url)
                    .appendScreen("Player")
                    .buildAndSend("LearnMore");
            GoogleAnalyticsSingleton.getInstance().sendLearnMoreToAnalytics(mActiveInsideAd.getId(), "Player", url, mActiveInsideAd.getType());
        }

        @JavascriptInterface
        public void sound(int hasSound) {
            mAdPlayer.post(new Runnable() {
                @Override
                public void run() {
                    // A value of 1 silences the main player under the ad; any other value sets its
                    // volume back to 1.
                    if (hasSound == 1) {
                        mPlayer.setVolume(0);
                    } else {
                        mPlayer.setVolume(1);
                    }
                }
            });
        }

        @JavascriptInterface
        public void canClose() {
            // Lets back close the player again while the ad keeps running.
            mCanCloseAd = true;
        }
    }

    /**
     * The flags change at once on the calling thread, while the view and player work is posted to
     * the UI thread. Playback is restored only when the fragment is not paused, and the volume
     * always returns to 1.
     */
    private void stopAdImpl() {
        mCanCloseAd = true;
        mIsAdPlaying = false;
        mAdPlayer.post(new Runnable() {
            @Override
            public void run() {
                mAdPlayer.onPause();
                mAdPlayer.setVisibility(View.INVISIBLE);
                if (!mIsPaused) {
                    mPlayer.getPlayer().setPlayWhenReady(mWasPlayerPlaying);
                }
                mPlayer.setVolume(1f);
            }
        });
    }

}
