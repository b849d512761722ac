/*
 * Shows a tile for the last-played channel, radio or on-demand video, read from shared
 * preferences, and keeps every tile that is attached to a window in step. One shared instance
 * holds the item, its type and a version counter. update() bumps the counter, reloads the item and
 * asks each attached view to refresh. Views add themselves to the list when attached and remove
 * themselves when detached, and a view repopulates only when its own version is behind the shared
 * one. Tapping a tile opens the player for the stored item, and a description taller than its box
 * scrolls upward in a loop.
 */
package com.garrilin.streannott.application_layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;
import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.players.LivePlayerWithAdsActivity;
import com.garrilin.streannott.model.content.Channel;
import com.garrilin.streannott.model.content.Radio;
import com.garrilin.streannott.model.content.VideoOnDemand;
import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.LinkedList;
import java.util.List;

public class ContinueWatchingThumbviewSingleton {
    /**
     * Created on the first getInstance() call; the constructor loads the last-played item at that
     * moment.
     */
    private static ContinueWatchingThumbviewSingleton mInstance = null;
    /**
     * Read together with mType: populateView casts this object to the class held in mType, so the
     * two must always come from the same getLastPlayed() call.
     */
    private Object mItem;
    private Class mType;
    /**
     * Holds only views that are currently attached, so update() never refreshes a tile that is
     * off-window.
     */
    private List<ContinueWatchingView> instances = new LinkedList<>();
    /**
     * Views compare their own copy against this to skip repopulating when nothing has changed
     * since their last refresh.
     */
    private int versionNo = 0;

    private ContinueWatchingThumbviewSingleton() {
        getLastPlayed();
    }

    public static ContinueWatchingThumbviewSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new ContinueWatchingThumbviewSingleton();
        }
        return mInstance;
    }

    /**
     * Each call builds a new tile; it joins the update list only once it is attached to a window.
     */
    public View getView(Context context) {
        return new ContinueWatchingView(context);
    }

    /**
     * The counter is bumped before refreshing so every view's version check passes. Example:
     * versionNo is 3 and a view is at 3; after this call versionNo is 4, so the view repopulates
     * and stores 4.
     */
    public void update() {
        versionNo++;
        getLastPlayed();
        for (ContinueWatchingView v : instances) {
            v.update();
        }
    }

    /**
     * An inner class, so every tile reads the singleton's shared item, type, version and list.
     */
    private class ContinueWatchingView extends FrameLayout {
        private Context mContext;
        private boolean viewInflated;
        private Runnable marqueeRunnable;
        private static final String TAG = "ContinueWatching";
        /**
         * Starts below the initial versionNo of 0, so the first update() on a new tile always
         * populates it.
         */
        private int viewVersionNo = -1;

        private ContinueWatchingView(@NonNull Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            mContext = context;
            setView();
            addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    instances.add(ContinueWatchingView.this);
                    // Inside this listener, update() resolves to the view's own method, not the
                    // singleton's, so attaching fills the tile without bumping the shared version.
                    update();
                    // Restarts the scrolling here because detaching removes its pending callback.
                    ScrollView sv = findViewById(R.id.continue_watching_desc_sv);
                    if (sv != null) {
                        setVerticalMarquee(sv);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    instances.remove(ContinueWatchingView.this);
                    ScrollView sv = findViewById(R.id.continue_watching_desc_sv);
                    if (sv != null) {
                        // Stops the self-rescheduling marquee so it does not keep posting after
                        // the view leaves the window.
                        sv.removeCallbacks(marqueeRunnable);
                    }
                }
            });
        }

        private void setView() {
            // Inflates the layout only once; if no inflater is returned, inflation is tried again
            // on the next update().
            if (!viewInflated) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    inflater.inflate(R.layout.continue_watching_thumbview, this);
                    viewInflated = true;
                }
            }
        }

        private void update() {
            if (viewVersionNo < versionNo) {
                setView();
                populateView();
                viewVersionNo = versionNo;
            }
        }
        private void populateView() {
            // With no stored item or type, the whole tile is hidden.
            if (mType != null && mItem != null) {
                if (getVisibility() != VISIBLE) {
                    setVisibility(VISIBLE);
                }
                if (viewInflated) {
                    TextView viewTitle = this.findViewById(R.id.continue_watching_title_tv);
                    TextView viewDescription = this.findViewById(R.id.continue_watching_desc_tv);
                    ImageView viewImage = this.findViewById(R.id.continue_watching_iv);
                    if (mType == Channel.class) {
                        // Each branch catches its own errors, such as a failed cast or a null info
                        // object, and only logs them, so the tile can stay partly filled.
                        try {
                            Channel channel = (Channel) mItem;
                            viewTitle.setText(channel.getName());
                            viewDescription.setText(channel.getDescription());
                            Picasso.get().load(channel.getImage()).into(viewImage);
                        } catch (Exception e) {
                            Log.e(TAG, "populateView: ", e);
                        }
                    } else if (mType == Radio.class) {
                        try {
                            Radio radio = (Radio) mItem;
                            viewTitle.setText(radio.getRadioInfo().getName());
                            viewDescription.setText(radio.getRadioInfo().getInfoMessage());
                            Picasso.get().load(radio.getImage()).into(viewImage);
                        } catch (Exception e) {
                            Log.e(TAG, "populateView: ", e);
                        }
                    } else if (mType == VideoOnDemand.class) {
                        try {
                            VideoOnDemand vod = (VideoOnDemand) mItem;
                            viewTitle.setText(vod.getVideoOnDemandInfo().getTitle());
                            viewDescription.setText(vod.getVideoOnDemandInfo().getDescription());
                            // Only on-demand video skips an empty image path; channel and radio
                            // always pass their image to Picasso.
                            if (!TextUtils.isEmpty(vod.getImage())) {
                                Picasso.get().load(vod.getImage()).into(viewImage);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "populateView: ", e);
                        }

                    } else {
                        // A stored type other than the three handled ones hides the tile.
                        if (getVisibility() != GONE) {
                            setVisibility(GONE);
                        }
                    }
                    // The listener reads mType and mItem when it is clicked, so it follows the
                    // latest update() even though it was set earlier.
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mType == Channel.class) {
                                Channel channel = (Channel) mItem;
                                mContext.startActivity(LivePlayerWithAdsActivity.getIntent(mContext, channel));
                            } else
                                if (mType == Radio.class) {
                                    Radio radio = (Radio) mItem;
                                    mContext.startActivity(LivePlayerWithAdsActivity.getIntent(mContext, radio));
                            } else
                                if (mType == VideoOnDemand.class) {
                                    VideoOnDemand vod = (VideoOnDemand) mItem;
                                    mContext.startActivity(LivePlayerWithAdsActivity.getIntent(mContext, vod));
                            }
                        }
                    });
                    ScrollView sv = findViewById(R.id.continue_watching_desc_sv);
                    // The 500 ms delay lets the new description lay out first, so the scroll
                    // checks see its real height.
                    sv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setVerticalMarquee(sv);
                        }
                    }, 500);
                }
            } else {
                if (getVisibility() != GONE) {
                    setVisibility(GONE);
                }
            }
        }

        /**
         * Scrolls down 2 px every 200 ms until the bottom is reached, then jumps back to the top;
         * the runnable re-enters this method to post itself again. It is created once and keeps
         * the ScrollView from the first call. Removing callbacks first leaves at most one post
         * pending, and when the text fits the box nothing is posted and the loop stops.
         */
        private void setVerticalMarquee(ScrollView sv) {
            int scrollY = 2;
            int offset = 200;
            if (marqueeRunnable == null) {
                marqueeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (sv.canScrollVertically(1)) {
                            sv.scrollTo(sv.getScrollX(), sv.getScrollY() + scrollY);
                        } else {
                            sv.scrollTo(sv.getScrollX(), 0);
                        }
                        setVerticalMarquee(sv);
                    }
                };
            }
            sv.removeCallbacks(marqueeRunnable);
            if (sv.canScrollVertically(-1) || sv.canScrollVertically(1)){
                sv.postDelayed(marqueeRunnable, offset);
            }
        }
    }

    private void getLastPlayed() {
        // The type is read first because the item lookup depends on it.
        mType  = SharedPreferencesHelper.getLastPlayedType();
        mItem = SharedPreferencesHelper.getLastPlayedChannel(mType);
    }
}
