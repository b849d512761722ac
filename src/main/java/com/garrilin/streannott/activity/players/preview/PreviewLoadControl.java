/*
 * Implements LoadControl so that a player using it is told to stop loading whenever it asks, and
 * is never told that buffered data allows playback to start. It still supplies an allocator sized
 * for the selected tracks. ExoPlayer calls onTracksSelected after each track selection, and that
 * method sums a default buffer size per enabled renderer and sets it as the allocator's target.
 * The prepare, stop and release callbacks leave the allocator untouched.
 */
package com.garrilin.streannott.activity.players.preview;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;

public class PreviewLoadControl implements LoadControl {
    private DefaultAllocator allocator;

    public PreviewLoadControl() {
        // trimOnReset is true, so resetting the allocator frees its cached segments. Each segment
        // holds C.DEFAULT_BUFFER_SEGMENT_SIZE bytes.
        allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
    }

    @Override
    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroupArray, ExoTrackSelection[] trackSelectionArray) {
        int targetBufferSize = 0;
        // Renderers and selections are matched by index, so trackSelectionArray must be at least
        // as long as renderers. A null selection means that renderer is disabled and adds nothing.
        // Example: selected video and audio renderers give DEFAULT_VIDEO_BUFFER_SIZE +
        // DEFAULT_AUDIO_BUFFER_SIZE.
        for (int i = 0; i < renderers.length; i++) {
            if (trackSelectionArray[i] != null) {
                targetBufferSize += getDefaultBufferSize(renderers[i].getTrackType());
            }
        }

        allocator.setTargetBufferSize(targetBufferSize);
    }

    /**
     * The default buffer size for one track type, with the sizes of DefaultLoadControl (the
     * library no longer exposes this as Util.getDefaultBufferSize).
     */
    private static int getDefaultBufferSize(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_DEFAULT:
                return DefaultLoadControl.DEFAULT_MUXED_BUFFER_SIZE;
            case C.TRACK_TYPE_AUDIO:
                return DefaultLoadControl.DEFAULT_AUDIO_BUFFER_SIZE;
            case C.TRACK_TYPE_VIDEO:
                return DefaultLoadControl.DEFAULT_VIDEO_BUFFER_SIZE;
            case C.TRACK_TYPE_TEXT:
                return DefaultLoadControl.DEFAULT_TEXT_BUFFER_SIZE;
            case C.TRACK_TYPE_METADATA:
                return DefaultLoadControl.DEFAULT_METADATA_BUFFER_SIZE;
            case C.TRACK_TYPE_CAMERA_MOTION:
                return DefaultLoadControl.DEFAULT_CAMERA_MOTION_BUFFER_SIZE;
            case C.TRACK_TYPE_NONE:
                return 0;
            // A track type outside the listed constants, such as a custom one, throws instead of
            // contributing a size.
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onReleased() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public Allocator getAllocator() {
        return allocator;
    }

    @Override
    public boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
        // Always false, so the player is told to stop loading every time it asks.
        return false;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering, long targetLiveOffsetUs) {
        // Always false, so buffered data alone never moves the player from buffering to playing.
        return false;
    }

    @Override
    public long getBackBufferDurationUs() {
        // Zero back buffer: media behind the playback position is not kept for seeking back.
        return 0;
    }

    @Override
    public boolean retainBackBufferFromKeyframe() {
        return false;
    }
}
