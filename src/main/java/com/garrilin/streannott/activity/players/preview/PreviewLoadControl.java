package com.garrilin.streannott.activity.players.preview;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.Util;

/**
 * LoadControl that sizes its allocator from the selected tracks. The player is never told to keep
 * loading or to start playback.
 */
public class PreviewLoadControl implements LoadControl {
    private DefaultAllocator allocator;

    public PreviewLoadControl() {
        // true trims freed memory when the allocator is reset. Each allocation is one default
        // buffer segment.
        allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
    }

    @Override
    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
        // Sums the default buffer size of every renderer that has a selected track. Renderers with
        // no selection add nothing, so no selections give a target of 0.
        int targetBufferSize = 0;
        for (int i = 0; i < renderers.length; i++) {
            if (trackSelectionArray.get(i) != null) {
                targetBufferSize += Util.getDefaultBufferSize(renderers[i].getTrackType());
            }
        }

        allocator.setTargetBufferSize(targetBufferSize);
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
    public boolean shouldContinueLoading(long bufferedDurationUs, float playbackSpeed) {
        return false;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed, boolean rebuffering) {
        return false;
    }

    @Override
    public long getBackBufferDurationUs() {
        // Combined with retainBackBufferFromKeyframe returning false, no already played media is
        // kept.
        return 0;
    }

    @Override
    public boolean retainBackBufferFromKeyframe() {
        return false;
    }
}
