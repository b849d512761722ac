/*
 * Plays looping video on this surface and looping audio, each through a pair of MediaPlayer
 * instances that take turns. prepareVideo or prepareAudio loads a URL into whichever player of the
 * pair is not active. A later playVideo or playAudio makes that player active, stops the previous
 * one and starts the new one. Video readiness is tracked per player, and if playVideo runs before
 * preparation finishes, a pending-start flag lets onPrepared start it instead. The surface stays
 * collapsed to one pixel while idle and is resized from the video's dimensions when playback
 * starts.
 */
package com.garrilin.streannott.inside_game;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.io.IOException;

public class InsideGamePlayer extends SurfaceView implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private static final String TAG = "InsideGamePlayer";
    private MediaPlayer mVideoPlayer1;
    private MediaPlayer mVideoPlayer2;
    /**
     * The video player currently bound to the surface, null until the first playVideo; the other
     * player of the pair is the target of the next prepareVideo.
     */
    private MediaPlayer mVideoActivePlayer;
    private MediaPlayer mAudioPlayer1;
    private MediaPlayer mAudioPlayer2;
    private MediaPlayer mAudioActivePlayer;
    /**
     * Set by onPrepared and cleared by prepareVideo; playVideo starts a player at once only when
     * its flag is true.
     */
    private boolean mVideoPlayer2Ready = false;
    private boolean mVideoPlayer1Ready = false;
    /**
     * Set when playVideo picks a player that is still preparing, so that onPrepared starts it;
     * onError clears it for the active player.
     */
    private boolean mVideoStartASAP = false;
    private boolean firstAttach = true;
    /**
     * View width captured at the first layout after attachment; landscape and square videos are
     * sized to this width.
     */
    private int mWidth = 0;

    public InsideGamePlayer(Context context) {
        super(context);
        init();
    }

    public InsideGamePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InsideGamePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All four players are created once here and reused for every URL; the prepare methods reset
     * them rather than creating new ones.
     */
    private void init() {
        prepareVideoPlayer();
        prepareAudioPlayer();
    }

    /**
     * Shrinks the view to 1x1 pixels so it takes no visible space while no video plays; it does
     * nothing if the view has no layout params yet.
     */
    private void resetSurface() {
        Log.d(TAG, "resetSurface: " );
        if (getLayoutParams() != null) {
            getLayoutParams().height = 1;
            getLayoutParams().width = 1;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow: first attach =  " + firstAttach);
        // The listener removes itself, so it runs once per attachment. The width is stored only on
        // the first attachment, so reattaching after setPlayerView has resized the view keeps the
        // original width.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (firstAttach) {
                    firstAttach = false;
                    mWidth = getMeasuredWidth();
                }
                resetSurface();
            }
        });
    }

    private void prepareAudioPlayer() {
        mAudioPlayer1 = new MediaPlayer();
        mAudioPlayer2 = new MediaPlayer();
        mAudioPlayer1.setOnErrorListener(this);
        mAudioPlayer2.setOnErrorListener(this);
    }

    private void prepareVideoPlayer() {
        mVideoPlayer1 = new MediaPlayer();
        mVideoPlayer2 = new MediaPlayer();
        mVideoPlayer1.setOnErrorListener(this);
        mVideoPlayer2.setOnErrorListener(this);
        mVideoPlayer1.setOnPreparedListener(this);
        mVideoPlayer2.setOnPreparedListener(this);
    }

    /**
     * The old player is stopped and detached from the holder before the new one is attached, so
     * only one player renders to the surface.
     */
    private void setActiveVideoPlayer(MediaPlayer player) {
        if (mVideoActivePlayer != null) {
            mVideoActivePlayer.stop();
            mVideoActivePlayer.setDisplay(null);
        }
        mVideoActivePlayer = player;
        mVideoActivePlayer.setDisplay(getHolder());
    }

    private void setActiveAudioPlayer(MediaPlayer player) {
        if (mAudioActivePlayer != null) {
            mAudioActivePlayer.stop();
        }
        mAudioActivePlayer = player;
    }

    /**
     * Returns player 1 when none is active or player 2 is active, otherwise player 2, so the first
     * call picks player 1 and each swap alternates.
     */
    private MediaPlayer getInactiveVideoPlayer() {
        if (mVideoActivePlayer == null || mVideoActivePlayer.equals(mVideoPlayer2)) {
            return mVideoPlayer1;
        } else if (mVideoActivePlayer.equals(mVideoPlayer1)) {
            return mVideoPlayer2;
        } else {
            return mVideoPlayer2;
        }
    }

    /**
     * Same alternation as getInactiveVideoPlayer, applied to the audio pair.
     */
    private MediaPlayer getInactiveAudioPlayer() {
        if (mAudioActivePlayer == null || mAudioActivePlayer.equals(mAudioPlayer2)) {
            return mAudioPlayer1;
        } else if (mAudioActivePlayer.equals(mAudioPlayer1)) {
            return mAudioPlayer2;
        } else {
            return mAudioPlayer2;
        }
    }

    /**
     * Portrait video fills the parent and is scaled to fit. Otherwise the width is the stored one
     * and the height follows the aspect ratio: with mWidth 1080 and a 1920x1080 video, 1080 /
     * 1.777… = 607.5, truncated to 607.
     */
    private void setPlayerView() {
        int videoWidth = mVideoActivePlayer.getVideoWidth();
        int videoHeight = mVideoActivePlayer.getVideoHeight();
        /*stretch portrait video to fit screen*/
        if (videoHeight > videoWidth) {
            getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoActivePlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        } else {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = mWidth;
            setLayoutParams(layoutParams);
            // If the player reports 0x0, 0f/0f is NaN and the cast below yields a height of 0.
            float videoProportion = (float) videoWidth / (float) videoHeight;
            layoutParams.height = (int) (mWidth / videoProportion);
            setLayoutParams(layoutParams);
        }
        Log.d(TAG, "setPlayerView: " + getLayoutParams().width + "x" + getLayoutParams().height);
    }

    /**
     * Swaps to the inactive player, which is the one the last prepareVideo loaded, so prepareVideo
     * must be called first. If that player's ready flag is set, it is started, sized and looped
     * now; otherwise the start is deferred to onPrepared.
     */
    public void playVideo() {
        setActiveVideoPlayer(getInactiveVideoPlayer());
        if (mVideoActivePlayer == mVideoPlayer1) {
            if (mVideoPlayer1Ready) {
                mVideoActivePlayer.start();
                setPlayerView();
                mVideoActivePlayer.setLooping(true);
            } else {
                mVideoStartASAP = true;
            }
        } else if (mVideoActivePlayer == mVideoPlayer2) {
            if (mVideoPlayer2Ready) {
                mVideoActivePlayer.start();
                setPlayerView();
                mVideoActivePlayer.setLooping(true);
            } else {
                mVideoStartASAP = true;
            }
        }
        if (mVideoPlayer1.equals(mVideoActivePlayer)) {
        } else if (mVideoPlayer2.equals(mVideoActivePlayer)) {
        }
    }

    /**
     * Audio has no ready flag or deferred start, so the inactive audio player must already have
     * finished the preparation begun by prepareAudio.
     */
    public void playAudio() {
        setActiveAudioPlayer(getInactiveAudioPlayer());
        mAudioActivePlayer.start();
        mAudioActivePlayer.setLooping(true);
    }

    /**
     * reset returns the player to its idle state, so it must be prepared again before it can play;
     * the surface is collapsed back to 1x1.
     */
    public void stopVideo() {
        if (mVideoActivePlayer != null) {
            mVideoActivePlayer.stop();
            mVideoActivePlayer.reset();
            mVideoActivePlayer.setDisplay(null);
            resetSurface();
        }
        if (mVideoPlayer1.equals(mVideoActivePlayer)) {
        } else if (mVideoPlayer2.equals(mVideoActivePlayer)) {
        }
    }

    public void stopAudio() {
        if (mAudioActivePlayer != null) {
            mAudioActivePlayer.stop();
            mAudioActivePlayer.reset();
        }
    }

    /**
     * Loads the URL into the player that is not active, so a playing video continues while the
     * next one buffers. If setDataSource throws IOException, the error is only logged and the
     * player's ready flag stays false.
     */
    public void prepareVideo(String url) {
        MediaPlayer player = getInactiveVideoPlayer();
        player.reset();
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mVideoPlayer1.equals(player)) {
            mVideoPlayer1Ready = false;
        } else if (mVideoPlayer2.equals(player)) {
            mVideoPlayer2Ready = false;
        }
    }

    /**
     * Same as prepareVideo for the audio pair, but without readiness tracking, since audio players
     * register no prepared listener.
     */
    public void prepareAudio(String url) {
        MediaPlayer player = getInactiveAudioPlayer();
        player.reset();
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutes the active players instead of pausing them, so playback keeps advancing while the host
     * is paused.
     */
    public void onPause() {
        if (mVideoActivePlayer != null) {
            mVideoActivePlayer.setVolume(0.0f, 0.0f);
        }
        if (mAudioActivePlayer != null) {
            mAudioActivePlayer.setVolume(0.0f, 0.0f);
        }
    }

    public void onResume() {
        if (mVideoActivePlayer != null) {
            mVideoActivePlayer.setVolume(1.0f, 1.0f);
        }
        if (mAudioActivePlayer != null) {
            mAudioActivePlayer.setVolume(1.0f, 1.0f);
        }
    }

    /**
     * Stops and releases all four players; nothing recreates them, so the view cannot play again
     * afterwards.
     */
    public void destroy() {
        if (mVideoPlayer1 != null) {
            mVideoPlayer1.stop();
            mVideoPlayer1.release();
        }
        if (mVideoPlayer2 != null) {
            mVideoPlayer2.stop();
            mVideoPlayer2.release();
        }
        if (mAudioPlayer1 != null) {
            mAudioPlayer1.stop();
            mAudioPlayer1.release();
        }
        if (mAudioPlayer2 != null) {
            mAudioPlayer2.stop();
            mAudioPlayer2.release();
        }
    }

    /**
     * Only video players register this listener. A deferred start consumes the pending flag
     * without setting a ready flag; any other prepared player, such as the inactive one buffering
     * the next video, is only marked ready.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        // a pending start only applies to the player that is currently active
        if (mVideoStartASAP && player == mVideoActivePlayer) {
            mVideoStartASAP = false;
            mVideoActivePlayer.start();
            setPlayerView();
            mVideoActivePlayer.setLooping(true);
        } else if (player == mVideoPlayer1) {
            mVideoPlayer1Ready = true;
        } else {
            mVideoPlayer2Ready = true;
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to report
     * completion; an error on the active video cancels its deferred start.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError: what = " + what + ", extra = " + extra);
        if (mp == mVideoActivePlayer) {
            mVideoStartASAP = false;
        }
        return true;
    }
}
