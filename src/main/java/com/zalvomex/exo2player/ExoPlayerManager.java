/*
 * Drives a separate ExoPlayer that shows video frames as a preview while the user scrubs a preview
 * seek bar. Call order matters: createPlayers builds the player and attaches it to the preview
 * view, setUri records the source, and each loadPreview call prepares a looping HLS or progressive
 * source on first use, then seeks to the requested position with playback paused. Resetting
 * isPrepared in createPlayers and setUri makes the next loadPreview prepare again, and
 * releasePlayers frees the player and leaves it null.
 */
package com.zalvomex.exo2player;

import android.content.Context;
import android.net.Uri;

import com.github.rubensousa.previewseekbar.PreviewSeekBarLayout;
import com.github.rubensousa.previewseekbar.base.PreviewLoader;
import com.github.rubensousa.previewseekbar.exoplayer.PreviewTimeBarLayout;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class ExoPlayerManager implements PreviewLoader {

    private final Context context;
    private PreviewTimeBarLayout previewTimeBarLayout;
    private PreviewSeekBarLayout previewSeekBarLayout;
    private PlayerView preview;
    private SimpleExoPlayer player;
    private LoopingMediaSource loopingSource;
    private Uri uri;
    private boolean isPrepared;
    private boolean isHLS;
    /**
     * Hides the preview once playback is ready and running, using previewTimeBarLayout when it is
     * set and previewSeekBarLayout otherwise.
     */
    private com.google.android.exoplayer2.Player.EventListener eventListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY && playWhenReady) {
                if (previewTimeBarLayout != null)
                    previewTimeBarLayout.hidePreview();
                else
                    previewSeekBarLayout.hidePreview();
            }
        }
    };

    public ExoPlayerManager(Context context, PreviewTimeBarLayout previewTimeBarLayout, PlayerView preview) {
        this.context = context;
        this.preview = preview;
        this.previewTimeBarLayout = previewTimeBarLayout;
    }

    public void releasePlayers() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void createPlayers() {
        if (player != null)
            player.release();

        player = createFullPlayer();
        // A new player has nothing prepared, so the next loadPreview must prepare it.
        isPrepared = false;
        preview.setPlayer(player);
    }

    private SimpleExoPlayer createFullPlayer() {
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        WorstVideoTrackSelection.Factory videoTrackSelectionFactory = new WorstVideoTrackSelection.Factory();
        // Track selection comes from the WorstVideoTrackSelection factory.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // Also stores the player in the field, so the assignment in createPlayers sets the same
        // instance.
        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
        return player;
    }


    @Override
    public void loadPreview(long currentPosition, long max) {
        // Requires createPlayers and setUri to have run, since player and uri are used here.
        if (!isPrepared) {
            if (isHLS)
                prepareHLS();
            else
                prepareMP4();
            player.prepare(loopingSource);
            // Kept paused, so only seeking changes the frame shown.
            player.setPlayWhenReady(false);
        }
        player.seekTo(currentPosition);
    }

    public void setUri(Uri uri, boolean isHLS) {
        this.uri = uri;
        this.isHLS = isHLS;
        // Does not touch the player; the new source is built on the next loadPreview.
        isPrepared = false;
    }

    public void prepareHLS() {
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "previewHLS"), bandwidthMeter.getTransferListener());
        MediaSource videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        loopingSource = new LoopingMediaSource(videoSource);
        // Calling this directly marks the source prepared, so a later loadPreview skips
        // player.prepare and only seeks.
        isPrepared = true;
    }

    public void prepareMP4() {
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "previewMP4"), bandwidthMeter.getTransferListener());

        // Extractor source for progressive files such as MP4, as opposed to HLS playlists.
        MediaSource videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        loopingSource = new LoopingMediaSource(videoSource);
        isPrepared = true;
    }
}
