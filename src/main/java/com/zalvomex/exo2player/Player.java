/*
 * A FrameLayout that plays a URI through one of two paths: a shared SimpleExoPlayer taken from
 * ExoPlayerSingleton and shown in a SimpleExoPlayerView, or the platform VideoView. play() chooses
 * the path and saves its arguments. It then sends the stream URL, the progress URL and the preview
 * URL through an RxJava chain. That chain downloads images and optionally resolves redirects on an
 * io thread, then on the main thread sets the loading image and artwork and starts HLS, extractor
 * or VideoView playback. The field currentPlayer records the active path, and the control methods
 * from PlayerInstance and PlayerViewInstance branch on it. Listeners on the shared player drive
 * the loading overlay, up to two retries on error, and the one-shot onPlayerPrepared step guarded
 * by isPreparing.
 */
package com.zalvomex.exo2player;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBarLayout;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Implements VideoRendererEventListener so the analytics listener built in createPlayer can
 * forward video events to this instance. getPlayer and getPlayerView both return this object under
 * its two interfaces.
 */
public class Player extends FrameLayout implements VideoRendererEventListener, PlayerInstance, PlayerViewInstance {

    /**
     * Passed as the direction flag of splitView and isViewSplitted; RIGHT is simply the false
     * value.
     */
    public static final boolean LEFT = true;
    public static final boolean RIGHT = false;
    private static final String TAG = "EXOPlayer";
    /**
     * The video listener on the shared player. Like the old setVideoDebugListener, each Player
     * replaces the previous one, so only the newest Player gets the video events.
     */
    private static AnalyticsListener videoDebugListener;
    /**
     * Created only in setNativePlayerController, so it is null until then and every VideoView-path
     * controller call checks for null first.
     */
    private PlayerController mMediaController;
    private PlayerListener mCallback;
    private ControllerVisibilityChangedCallback mControllerCallback;
    /**
     * Captured in the VideoView prepared callback and used only by setVolume; before the first
     * prepare, volume changes on the VideoView path do nothing.
     */
    private MediaPlayer mMediaPlayer;
    private SimpleExoPlayerView playerView;
    private TrackSelectionHelper trackSelectionHelper;
    private Context context;
    private DefaultBandwidthMeter bandwidthMeter;
    private DefaultTrackSelector trackSelector;
    /**
     * The instance handed out by ExoPlayerSingleton; stop(true), listeners and scaling mode set
     * here act on that shared object.
     */
    private SimpleExoPlayer player;
    private PreviewTimeBarLayout previewTimeBarLayout;
    private ExoPlayerManager exoPlayerManager;
    private ImageView player_size;
    private String url;
    private Thread hlsThread;
    private boolean isViewSplittable;
    private FrameLayout containerLeft;
    private FrameLayout containerRight;
    private LinearLayout playerWrapper;
    /**
     * Set by playHLS and cleared by playMP4, so onPlayerError retries with the same kind of media
     * source that failed.
     */
    private boolean isHLSPlaying;
    private LinearLayout loadingImageWrapper;
    private ImageView loadingImage;
    private ObjectAnimator loadingAnimator;
    /**
     * Updated only by the ExoPlayer view's visibility listener, so it is meaningful only while
     * currentPlayer is the ExoPlayer.
     */
    private boolean isControllerVisible = true;
    private VideoView mVideoView;
    /**
     * The controller setting the caller wants; play() turns the controller off while loading, and
     * onPlayerPrepared applies this value again.
     */
    private boolean controllerState = true;
    /**
     * Gate for seekTo: on the ExoPlayer path it stays false for 3000 ms after a seek, and seeks
     * requested in that time are dropped.
     */
    private boolean canSeek = true;
    /**
     * Holds either player or mVideoView, compared by identity; it is null only until init calls
     * setCurrentPlayer.
     */
    private Object currentPlayer;
    /**
     * Set by play() and cleared by the delayed task in onPlayerPrepared, which makes the prepared
     * handling run once per play and makes restartStream ignore calls during loading.
     */
    private boolean isPreparing = false;
    /**
     * Reset to 0 by play(); onPlayerError re-prepares while it is below 2 and counts errors from
     * both source types together.
     */
    private int retries = 0;
    /** This view's listener on the shared player, removed again in release(). */
    private com.google.android.exoplayer2.Player.EventListener eventListener;

    private ImageButton exoNext;
    private ImageView artwork;
    private Bitmap progressImage;
    private Uri uri;
    /**
     * Starts true, is cleared by play() and is set again by release(); the Rx callbacks return
     * early when it is true, so loading that is still in flight after release does nothing.
     */
    private boolean mPlayerReleased = true;
    private Bitmap streamImage;
    /**
     * followRedirects, previewUrl and progressUrl are kept so the VideoView error handler and
     * restartStream can call play() again with the same arguments.
     */
    private boolean followRedirects;
    private String previewUrl;
    private String progressUrl;

    public Player(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public Player(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public Player(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * The order matters. Views must be bound before setOrientation moves the containers.
     * createPlayer must run before the player's scaling mode is set. setCurrentPlayer comes last
     * so the ExoPlayer view is the visible path. If inflation throws, init returns early and every
     * view field stays null.
     */
    private void init() {
        // An Activity that implements PlayerListener becomes the default callback; setListener can
        // replace it later.
        if (context instanceof PlayerListener) {
            mCallback = (PlayerListener) context;
        }
        View root;
        try {
            root = LayoutInflater.from(context).inflate(R.layout.view_player, this, true);
        } catch (Exception e) {
            return;
        }
        mVideoView = root.findViewById(R.id.mVideoView);
        setListeners();

        artwork = root.findViewById(R.id.artwork);
        loadingImageWrapper = root.findViewById(R.id.loading_image_wrapper);
        loadingImage = root.findViewById(R.id.loading_image);
        player_size = root.findViewById(R.id.player_size);
        containerRight = root.findViewById(R.id.container_right);
        containerLeft = root.findViewById(R.id.container_left);
        playerView = root.findViewById(R.id.player_view);
        previewTimeBarLayout = root.findViewById(R.id.previewSeekBarLayout);
        previewTimeBarLayout.setTintColorResource(R.color.colorPrimary);
        // The manager receives the seek bar layout and the separate preview PlayerView, and it
        // serves as the seek bar's preview loader; its players are created before the main player.
        exoPlayerManager = new ExoPlayerManager(context, previewTimeBarLayout, (PlayerView) findViewById(R.id.preview));
        previewTimeBarLayout.setPreviewLoader(exoPlayerManager); //to use frame preview
        playerWrapper = root.findViewById(R.id.player_wrapper);
        setOrientation(context.getResources().getConfiguration());
        exoPlayerManager.createPlayers();
        createPlayer();

        root.findViewById(R.id.exo_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Seeks 30 seconds back, since ExoPlayer positions are in milliseconds; any
                    // exception from the view's player is printed and the click is ignored.
                    playerView.getPlayer().seekTo(playerView.getPlayer().getCurrentPosition() - 30000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        exoNext = root.findViewById(R.id.exo_next);

        playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {

            @Override
            public void onVisibilityChange(int visibility) {
                // Only GONE counts as hidden, so INVISIBLE would still be reported as visible.
                isControllerVisible = View.GONE != visibility;
                if (mControllerCallback != null){
                    mControllerCallback.onControllerVisibleChanged(View.GONE != visibility);
                }
            }
        });
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_DEFAULT);
        // currentPlayer is still null here, so this only makes playerView visible and stops
        // nothing.
        setCurrentPlayer(player);
    }

    /**
     * Callback for controller visibility changes
     * @param controllerCallback the callback
     */
    public void setOnControllerVisibilityChangedCallback(ControllerVisibilityChangedCallback controllerCallback){
        mControllerCallback = controllerCallback;
    }

    private void setListeners(){
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Kept so setVolume can reach the VideoView's MediaPlayer, which VideoView does
                // not expose otherwise.
                mMediaPlayer = mp;
                if (mCallback != null){
                    mCallback.onPlayerPrepared();
                }
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Any VideoView error replays the last URI with ignoreTrackTrackSelection false,
                // which switches to the ExoPlayer path. Returning true marks the error as handled,
                // so VideoView neither shows its own error dialog nor calls the completion
                // listener.
                play(uri, previewUrl, progressUrl, followRedirects, false);
                return true;
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mCallback != null){
                    mCallback.onPlayerComplete();
                }
            }
        });
    }

    /**
     * Takes the bandwidth meter, track selector, selection factory and player from the singleton,
     * keyed by the application context. It then attaches this view's event listener, swaps the
     * static analytics listener and binds playerView to the player.
     */
    private void createPlayer() {
        bandwidthMeter = ExoPlayerSingleton.getInstance().getBandWithMeter(context.getApplicationContext());
        trackSelector = ExoPlayerSingleton.getInstance().getTrackSelctor(context.getApplicationContext());
        trackSelectionHelper = new TrackSelectionHelper(trackSelector, ExoPlayerSingleton.getInstance().getVideoTrackSelectionFactory(context.getApplicationContext()));
        player = ExoPlayerSingleton.getInstance().getPlayer(context.getApplicationContext());

        eventListener = new com.google.android.exoplayer2.Player.EventListener() {

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Log.v(TAG, "Listener-onTimelineChanged...");
                try {
                    if (manifest instanceof HlsManifest) {
                        // An HLS media playlist without an end tag is still growing, so it is
                        // treated as live.
                        boolean isLive = !((HlsManifest) manifest).mediaPlaylist.hasEndTag;
                        if (!isLive) {
                            set30SecsNext();
                        } else {
                            exoNext.setImageDrawable(getResources().getDrawable(R.drawable.ic_playbar_live));
                            exoNext.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // For a live window, the default position is the live
                                        // edge.
                                        player.seekToDefaultPosition();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        set30SecsNext();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.v(TAG, "Listener-onTracksChanged...");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Log.v(TAG, "Listener-onLoadingChanged...isLoading:" + isLoading);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.v(TAG, "Listener-onPlayerStateChanged..." + playbackState);

                // BUFFERING shows the overlay. READY runs the guarded prepare step and hides the
                // overlay. ENDED restores artwork and reports completion. IDLE hides the overlay
                // and reports idle.
                switch (playbackState) {
                    case com.google.android.exoplayer2.Player.STATE_BUFFERING:
                        loadingImageWrapper.setVisibility(View.VISIBLE);
                        break;
                    case com.google.android.exoplayer2.Player.STATE_READY:
                        onPlayerPrepared();
                        loadingImageWrapper.setVisibility(View.GONE);
                        break;
                    case com.google.android.exoplayer2.Player.STATE_ENDED:
                        loadingImageWrapper.setVisibility(View.GONE);
                        playerView.setUseArtwork(true);
                        if (mCallback != null){
                            mCallback.onPlayerComplete();
                        }
                        break;
                    case com.google.android.exoplayer2.Player.STATE_IDLE:
                        loadingImageWrapper.setVisibility(View.GONE);
                        if (mCallback != null){
                            mCallback.onPlayerIdle();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.v(TAG, "Listener-onRepeatModeChanged...");
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.v(TAG, "Listener-onPlayerError...");

                // Example with retries reset to 0 by play(): the first error makes it 1 and the
                // second makes it 2, each re-preparing the same URI. The third error fails the
                // check, so the player is reset, the overlay is hidden and the error reaches the
                // callback.
                if (isHLSPlaying && retries < 2) {
                    retries++;
                    playHLS();
                } else if (!isHLSPlaying && retries < 2) {
                    retries++;
                    playMP4();
                } else {
                    // stop(true) also clears the media, so a later play() must prepare a new
                    // source.
                    player.stop(true);
                    loadingImageWrapper.setVisibility(View.GONE);
                    if (mCallback != null){
                        mCallback.onPlayerError(error);
                    }
                    playerView.setUseArtwork(true);
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.v(TAG, "Listener-onPlaybackParametersChanged...");
            }

            @Override
            public void onSeekProcessed() {

            }
        };
        player.addListener(eventListener);
        // The static field holds the listener attached by the last Player built; removing it from
        // the shared player first keeps only one such listener attached.
        if (videoDebugListener != null) {
            player.removeAnalyticsListener(videoDebugListener);
        }
        // Each override drops the EventTime and forwards to this instance's
        // VideoRendererEventListener methods.
        videoDebugListener = new AnalyticsListener() {
            @Override
            public void onVideoEnabled(EventTime eventTime, DecoderCounters counters) {
                Player.this.onVideoEnabled(counters);
            }

            @Override
            public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
                Player.this.onVideoDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
            }

            @Override
            public void onVideoInputFormatChanged(EventTime eventTime, Format format) {
                Player.this.onVideoInputFormatChanged(format);
            }

            @Override
            public void onDroppedVideoFrames(EventTime eventTime, int count, long elapsedMs) {
                Player.this.onDroppedFrames(count, elapsedMs);
            }

            @Override
            public void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
                Player.this.onVideoSizeChanged(videoSize);
            }

            @Override
            public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs) {
                Player.this.onRenderedFirstFrame(output, renderTimeMs);
            }

            @Override
            public void onVideoDisabled(EventTime eventTime, DecoderCounters counters) {
                Player.this.onVideoDisabled(counters);
            }
        };
        player.addAnalyticsListener(videoDebugListener);
        playerView.setPlayer(player);
    }

    /**
     * Replaces any earlier click listener, so repeated timeline changes do not stack handlers.
     */
    private void set30SecsNext() {
        exoNext.setImageDrawable(getResources().getDrawable(R.drawable.ic_playbar_next));
        exoNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Skips 30 seconds ahead from the current position.
                    player.seekTo(player.getCurrentPosition() + 30000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setOrientation(newConfig);
    }

    /**
     * A view must be removed before it can be added again, hence each removeView before addView.
     * If the wrapper holds the two containers and one other child, landscape orders them left,
     * other, right, and portrait orders them other, right, left. An index equal to the child count
     * simply appends.
     */
    private void setOrientation(Configuration newConfig) {

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            playerWrapper.setOrientation(LinearLayout.HORIZONTAL);
            playerWrapper.removeView(containerLeft);
            playerWrapper.addView(containerLeft, 0);
            playerWrapper.removeView(containerRight);
            playerWrapper.addView(containerRight, 2);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            playerWrapper.setOrientation(LinearLayout.VERTICAL);
            playerWrapper.removeView(containerLeft);
            playerWrapper.addView(containerLeft, 2);
            playerWrapper.removeView(containerRight);
            playerWrapper.addView(containerRight, 1);
        }
    }

    /**
     * Does nothing unless setIsViewSplittable(true) was called. It replaces whatever the chosen
     * container held, picks a slide animation by orientation and shows the container. Orientations
     * other than landscape or portrait get no animation.
     */
    public void splitView(View view, boolean direction) {

        if (!isViewSplittable) {
            return;
        }

        if (direction == LEFT) {
            containerLeft.removeAllViews();
            containerLeft.addView(view);
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                containerLeft.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_left));
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                containerLeft.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom));
            }
            containerLeft.setVisibility(View.VISIBLE);

        } else {
            containerRight.removeAllViews();
            containerRight.addView(view);
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                containerRight.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_right));
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                containerRight.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top));
            }
            containerRight.setVisibility(View.VISIBLE);
        }
    }

    public boolean isViewSplitted(boolean direction) {
        // Reports only container visibility, not whether the container has content.
        return (direction == LEFT && containerLeft.getVisibility() == VISIBLE)|| (direction == RIGHT && containerRight.getVisibility() == VISIBLE);
    }

    /**
     * Hides and empties both containers whether or not they hold a view.
     */
    public void cancelSplit() {

        // left
        if (containerLeft.getChildCount() > 0) {
            containerLeft.setVisibility(View.GONE);
            containerLeft.removeAllViews();
        } else {
            containerLeft.setVisibility(View.GONE);
            containerLeft.removeAllViews();
        }

        // right
        if (containerRight.getChildCount() > 0) {
            containerRight.setVisibility(View.GONE);
            containerRight.removeAllViews();
        } else {
            containerRight.setVisibility(View.GONE);
            containerRight.removeAllViews();
        }
    }

    /**
     * The requested state is recorded on both paths, so the ExoPlayer controller gets it back
     * after the next prepare even though play() switches it off.
     */
    public void setUseController(boolean controller) {
        if (currentPlayer == player){
            playerView.setUseController(controller);
        } else {
            if (mMediaController != null){
                mMediaController.setEnabled(controller);
            }
        }
        controllerState = controller;
    }

    /**
     * Rewires the ExoPlayer controller into the caller's layout. customView replaces the contents
     * of controller_wrapper. Then, for position, seek bar and duration in turn, the placeholder's
     * index is read, the placeholder is removed, and the player's own view moves into that slot
     * with the placeholder's layout params. Each placeholder must have a parent, and the index is
     * read before removal so the slot is kept.
     */
    public void setController(View customView, PreviewTimeBarLayout seekBarLayout, TextView position, TextView duration) {

        TextView exoposition = findViewById(R.id.exo_position);
        TextView exoduration = findViewById(R.id.exo_duration);

        ((LinearLayout) playerView.findViewById(R.id.controller_wrapper)).removeAllViews();
        ((LinearLayout) playerView.findViewById(R.id.controller_wrapper)).addView(customView);

        // position
        ViewGroup positionParent = (ViewGroup) position.getParent();
        int index = positionParent.indexOfChild(position);
        positionParent.removeView(position);
        ViewGroup expositionparent = (ViewGroup) exoposition.getParent();
        expositionparent.removeView(exoposition);
        exoposition.setLayoutParams(position.getLayoutParams());
        // Example: a placeholder at index 1 of its row leaves exo_position at index 1 in that row,
        // with the placeholder's size and weights.
        positionParent.addView(exoposition, index);

        // seekBar
        ViewGroup seekbarParent = (ViewGroup) seekBarLayout.getParent();
        index = seekbarParent.indexOfChild(seekBarLayout);
        seekbarParent.removeView(seekBarLayout);
        ViewGroup seekbarLayoutParent = (ViewGroup) previewTimeBarLayout.getParent();
        seekbarLayoutParent.removeView(previewTimeBarLayout);
        previewTimeBarLayout.setLayoutParams(seekBarLayout.getLayoutParams());
        seekbarParent.addView(previewTimeBarLayout, index);

        // duration
        ViewGroup durationParent = (ViewGroup) duration.getParent();
        index = durationParent.indexOfChild(duration);
        durationParent.removeView(duration);
        ViewGroup exodurationparent = (ViewGroup) exoduration.getParent();
        exodurationparent.removeView(exoduration);
        exoduration.setLayoutParams(duration.getLayoutParams());
        durationParent.addView(exoduration, index);

        // The placeholders are already detached; hiding them only matters if the caller adds them
        // back.
        seekBarLayout.setVisibility(GONE);
        position.setVisibility(GONE);
        duration.setVisibility(GONE);
        // Turns the controller on without touching controllerState, so the next prepare applies
        // the stored setting again.
        playerView.setUseController(true);
    }

    /**
     * Attaches a PlayerController to the VideoView; from then on the VideoView-path controller
     * methods act on it.
     */
    public void setNativePlayerController(final View view) {
        mMediaController = new PlayerController(context);
        mVideoView.setMediaController(mMediaController);
    }

    /**
     * The context must be an Activity; a failed cast or any dialog error is caught and printed.
     * The dialog is for renderer index 0 and is skipped before any tracks are mapped.
     */
    public void showSelectionDialog() {
        try {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                trackSelectionHelper.showSelectionDialog((Activity) context, "", mappedTrackInfo, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a progressive source through the extractor factory, using the same bandwidth meter as
     * the track selector. The preview manager gets the same URI flagged as non-HLS.
     */
    private void playMP4() {
        isHLSPlaying = false;
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "playerMP4"), bandwidthMeter);
        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        player.prepare(mediaSource);
        exoPlayerManager.setUri(uri, false);
    }

    @Deprecated
    public void play(final Uri uri, final String previewUrl, final String progressUrl, final boolean followRedirects) {
        play(uri, previewUrl, progressUrl, followRedirects, false);
    }

    /**
     * The entry point for playback. A null URI is ignored. Otherwise playback is paused and reset,
     * the release flag is cleared so the Rx callbacks will act, and the retry count and preparing
     * flag start over. ignoreTrackTrackSelection true selects the VideoView path.
     */
    public void play(final Uri uri, final String previewUrl, final String progressUrl, final boolean followRedirects, boolean ignoreTrackTrackSelection) {
        if (uri == null) {
            return;
        }
        stop();
        player.stop(true);
        this.mPlayerReleased = false;

        isPreparing = true;
        retries = 0;

        if (ignoreTrackTrackSelection){
            setCurrentPlayer(mVideoView);
        } else {
            setCurrentPlayer(player);
        }

        // While loading, the ExoPlayer controller is off and artwork is shown; onPlayerPrepared
        // restores the controller.
        playerView.setUseController(false);
        playerView.setUseArtwork(true);
        url = uri.toString();
        this.uri = uri;
        this.previewUrl = previewUrl;
        this.progressUrl = progressUrl;
        this.followRedirects = followRedirects;

        // When the progress and preview URLs match, the third item is empty, so no separate stream
        // image is fetched and onNext skips that item.
        String stream = "";
        if (!progressUrl.equals(previewUrl)) {
            stream = previewUrl;
        }

        // Emits the stream URL, the progress URL and the stream item in that order. doOnNext runs
        // on an io thread because it makes blocking downloads and redirect lookups, and onNext
        // runs on the main thread. Each item's download finishes before that item reaches onNext.
        // Playback can therefore start while later images are still loading.
        Observable.just(url, progressUrl, stream)
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String selectedUrl) {
                        if (mPlayerReleased) {
                            return;
                        }
                        // Items are sorted by equality: the progress URL is checked first, then
                        // the preview URL, and any other non-null value is treated as the stream.
                        if (selectedUrl != null && selectedUrl.equals(progressUrl)) {
                            progressImage = Helper.getBitmapFromURL(progressUrl);
                        } else if (selectedUrl != null && selectedUrl.equals(Player.this.previewUrl)) {
                            streamImage = Helper.getBitmapFromURL(Player.this.previewUrl);
                        } else {
                            try {
                                // With followRedirects, both uri and url are replaced by the
                                // resolved target of the URI passed in. Any failure is swallowed
                                // and leaves the original URI in place.
                                if (selectedUrl != null && followRedirects) {
                                    Player.this.uri = Uri.parse(Helper.resolveURL(uri.toString()));
                                    Player.this.url = Helper.resolveURL(uri.toString());
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String selectedUrl) {
                        if (mPlayerReleased) {
                            return;
                        }
                        // A progress image becomes the loading image, animated on the ExoPlayer
                        // path and static on the VideoView path, and also the artwork. A preview
                        // image only becomes artwork.
                        if (selectedUrl != null && (selectedUrl.equals(progressUrl) || selectedUrl.equals(Player.this.previewUrl))) {

                            if (selectedUrl.equals(progressUrl)) {

                                if (currentPlayer == player){
                                    setLoading(progressImage);
                                } else {
                                    loadingImage.setImageBitmap(progressImage);
                                }

                                if (currentPlayer == player) {
                                    playerView.setDefaultArtwork(progressImage);
                                } else {
                                    artwork.setImageBitmap(progressImage);
                                }
                            } else if (selectedUrl.equals(Player.this.previewUrl)) {
                                if (currentPlayer == player) {
                                    playerView.setDefaultArtwork(streamImage);
                                } else {
                                    artwork.setImageBitmap(streamImage);
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(selectedUrl)) {
                                if (currentPlayer == player){
                                    // The extension of url, which may be the redirect target,
                                    // decides the source: "m3u8" uses HLS, and anything else,
                                    // including no extension, goes to the extractor path.
                                    if (MimeTypeMap.getFileExtensionFromUrl(url).equals("m3u8")) {
                                        playHLS();
                                    } else {
                                        playMP4();
                                    }
                                } else {
                                    playOnVideoView();
                                }
                            }
                        }
                    }

                    // An exception thrown inside the chain ends it here without any effect, and
                    // later items are not delivered.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void playOnVideoView() {
        // Posted to the view's queue; uri is read when the task runs, so it picks up a redirect
        // resolved just before.
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                mVideoView.setVideoURI(uri);
                mVideoView.start();
            }
        });
    }

    /**
     * Switching stops the outgoing path, ExoPlayer with a reset and VideoView with stopPlayback,
     * and hides its views. It then shows the incoming path. Passing the current path again does
     * nothing.
     */
    private void setCurrentPlayer(Object nextPlayer){
        // already in it.
        if (currentPlayer == nextPlayer){
            return;
        }

        // stop current player
        if (currentPlayer == player){
            playerView.setVisibility(View.GONE);
            player.stop(true);
        } else if (currentPlayer == mVideoView){
            mVideoView.stopPlayback();
            mVideoView.setVisibility(View.GONE);
            artwork.setVisibility(View.GONE);
        }

        // assign new player
        currentPlayer = nextPlayer;

        // set visibilities
        if (currentPlayer == player){
            playerView.setVisibility(View.VISIBLE);
        } else if (currentPlayer == mVideoView){
            mVideoView.setVisibility(View.VISIBLE);
            artwork.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prepares an HLS source and tells the preview manager the URI is HLS; any exception from
     * building or preparing is printed and playback does not start.
     */
    private void playHLS() {
        isHLSPlaying = true;
        try {
            if (playerView == null){
                return;
            }
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "playerHLS"), bandwidthMeter);
            HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            player.prepare(hlsMediaSource);
            exoPlayerManager.setUri(uri, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
        Log.d(TAG, "onVideoEnabled: ");
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        Log.d(TAG, "onVideoDecoderInitialized: ");
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
        Log.d(TAG, "onVideoInputFormatChanged: ");
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        Log.d(TAG, "onDroppedFrames: dropped " + count + " frames, dropped time " + elapsedMs);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onVideoSizeChanged(VideoSize videoSize) {
        Log.v(TAG, "onVideoSizeChanged [ width: " + videoSize.width + " height: " + videoSize.height + "]");
        // A size change also triggers the prepare step, so whichever comes first, READY or a size
        // change, runs it while isPreparing is set.
        onPlayerPrepared();
        if (mCallback != null){
            mCallback.onVideoSizeChanged(videoSize.width, videoSize.height);
        }
    }

    /**
     * Runs only while isPreparing is true. It first applies controllerState and notifies the
     * callback. After 2000 ms it chooses artwork by whether renderer 0 has any track groups. It
     * binds the size button to a selection dialog using the track info read at that moment, hides
     * the overlay and clears isPreparing. Until that delay passes, further READY or size events
     * run these steps again.
     */
    private void onPlayerPrepared(){
        if (!isPreparing) {
            return;
        }
        playerView.setUseController((controllerState));
        if (mCallback != null){
            mCallback.onPlayerPrepared();
        }

        playerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTrackGroups(0).length == 0) {
                        playerView.setUseArtwork(true);
                    } else {
                        playerView.setUseArtwork(false);
                    }

                    player_size.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            trackSelectionHelper.showSelectionDialog((Activity) context, "", mappedTrackInfo, 0);
                        }
                    });
                }

                if (loadingImageWrapper.getVisibility() != View.GONE){
                    loadingImageWrapper.setVisibility(View.GONE);
                }

                isPreparing = false;
            }
        }, 2000);
    }

    @Override
    public void onRenderedFirstFrame(Object output, long renderTimeMs) {
        Log.d(TAG, "onRenderedFirstFrame: ");
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
        Log.d(TAG, "onVideoDisabled: ");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (hlsThread != null) {
            try {
                hlsThread.interrupt();
                hlsThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Pauses the active path on detach; the player is not released.
        setPlayWhenReady(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Pauses only the shared ExoPlayer, whichever path is active, and keeps its media.
     */
    public void stop() {
        player.setPlayWhenReady(false);
    }

    public boolean isControllerVisible(){
        if (currentPlayer == player){
            Log.d(TAG, "isControllerVisible: " + isControllerVisible);
            return isControllerVisible;
        } else {
            if (mMediaController != null){
                return mMediaController.isShowing();
            }
            return false;
        }
    }

    /**
     * Cancels any running flip animation first. A null bitmap clears the image and leaves it
     * without animation.
     */
    private void setLoading(Bitmap img) {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
        if (img == null){
            loadingImage.setImageDrawable(null);
            return;
        }
        loadingImage.setImageBitmap(img);
        ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(context, R.animator.flipping_image);
        anim.setTarget(loadingImage);
        // Loops forever at 1000 ms per cycle. Each call replaces the previous animator on the same view.
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setDuration(1000);
        anim.start();
        loadingAnimator = anim;
    }

    public void setIsViewSplittable(boolean isViewSplittable){
        // Cancelling first means that turning the flag off also hides and empties any open split.
        cancelSplit();
        this.isViewSplittable = isViewSplittable;
    }

    public String getCurrentUrl() {
        if (url != null) {
            return url;
        }
        return null;
    }

    /**
     * Ignored while a play is still preparing. It goes through the four-argument play with the
     * saved URLs, so the restart always uses the ExoPlayer path.
     */
    public void restartStream(Uri uri) {
        if (isPreparing){
            return;
        }
        if (uri != null) {
            play(uri, previewUrl, progressUrl, followRedirects);
        }
    }

    /**
     * A callback that attaches to the player to receive important playback updates
     * @param callback the callback to listen
     */
    public void setListener(PlayerListener callback){
        mCallback = callback;
    }

    @Override
    public boolean getPlayWhenReady() {
        if (currentPlayer == player){
            return player.getPlayWhenReady();
        } else {
            // On the VideoView path this reports isPlaying, so a paused or buffering VideoView
            // returns false.
            return mVideoView.isPlaying();
        }
    }

    @Override
    public void setPlayWhenReady(boolean value) {
        if (currentPlayer == player){
            player.setPlayWhenReady(value);
        } else {
            if (value){
                mVideoView.start();
            } else {
                mVideoView.pause();
            }
        }
    }

    @Override
    public void release() {
        // The flag is set first so that Rx callbacks still pending skip their work. Only this
        // view's event listener is removed from the shared player.
        mPlayerReleased = true;
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
        mVideoView.stopPlayback();
        player.stop(true);
        player.removeListener(eventListener);
    }

    @Override
    public boolean isCurrentWindowDynamic() {
        if (currentPlayer == player){
            return player.isCurrentWindowDynamic();
        } else {
            // VideoView reports a negative duration when none is known, and that case counts as
            // dynamic.
            return mVideoView.getDuration() < 0 ;
        }

    }

    @Override
    public void seekToDefaultPosition() {
        if (currentPlayer == player){
            player.seekToDefaultPosition();
        } else {
            // VideoView has no live edge, so its default position is taken as the end of the known
            // duration.
            mVideoView.seekTo(mVideoView.getDuration());
        }
    }

    @Override
    public void seekTo(long positionMs) {
        // Example on the ExoPlayer path: a seek at 0 s shows the overlay, pauses and seeks, and a
        // second seek at 1 s is dropped. At 3 s the overlay hides and playback resumes, even if it
        // was paused before. VideoView seeks take the position as an int, so values above
        // Integer.MAX_VALUE ms wrap.
        if (canSeek) {
            canSeek = false;

            if (currentPlayer == player) {
                // player
                loadingImageWrapper.setVisibility(View.VISIBLE);
                player.setPlayWhenReady(false);
                player.seekTo(positionMs);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingImageWrapper.setVisibility(View.GONE);
                        player.setPlayWhenReady(true);
                        canSeek = true;
                    }
                }, 3000);
            } else {
                mVideoView.seekTo((int) positionMs);
                canSeek = true;
            }
        }
    }

    @Override
    public long getCurrentPosition() {
        if (currentPlayer == player){
            return player.getCurrentPosition();
        } else {
            return mVideoView.getCurrentPosition();
        }
    }

    @Override
    public int getPlaybackState() {
        if (currentPlayer == player){
            return player.getPlaybackState();
        } else {
            // VideoView has no buffering state, so anything other than playing, including paused,
            // is reported as BUFFERING.
            if (mVideoView.isPlaying()){
                return com.google.android.exoplayer2.Player.STATE_READY;
            } else {
                return com.google.android.exoplayer2.Player.STATE_BUFFERING;
            }
        }
    }

    @Override
    public void setVolume(float volume) {
        if (currentPlayer == player){
            player.setVolume(volume);
        } else {
            // Works on the VideoView path only after onPrepared has stored the MediaPlayer.
            if (mMediaPlayer != null){
                mMediaPlayer.setVolume(volume, volume);
            }
        }
    }

    @Override
    public long getDuration() {
        if (currentPlayer == player){
            return player.getDuration();
        } else {
            return mVideoView.getDuration();
        }
    }

    @Override
    public void hideController() {
        if (currentPlayer == player){
            playerView.hideController();
        } else {
            if (mMediaController != null){
                mMediaController.hide();
            }
        }
    }

    @Override
    public void showController() {
        if (currentPlayer == player){
            playerView.showController();
        } else {
            if (mMediaController != null){
                mMediaController.show();
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void addOnTouchListener(OnTouchListener listener) {
        // The same listener goes on both views so touches reach it whichever path is visible.
        mVideoView.setOnTouchListener(listener);
        playerView.setOnTouchListener(listener);
    }

    public PlayerInstance getPlayer() {
        return this;
    }

    public PlayerViewInstance getPlayerView() {
        return this;
    }
}
