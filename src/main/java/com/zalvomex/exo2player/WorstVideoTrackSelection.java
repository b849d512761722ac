/*
 * The player asks the nested Factory for one selection per renderer definition, and each selection
 * it builds holds the group's last track for the whole playback. The choice never moves, because
 * updateSelectedTrack does nothing and the reason and data stay fixed.
 */
package com.zalvomex.exo2player;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;
import com.google.android.exoplayer2.trackselection.BaseTrackSelection;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

import java.util.List;

/**
 * Always selects the lowest-bitrate track of its group and never switches. Used by the scrub
 * preview player, which only needs a small picture.
 */
public class WorstVideoTrackSelection extends BaseTrackSelection {

    public static final class Factory implements ExoTrackSelection.Factory {

        @Override
        public ExoTrackSelection[] createTrackSelections(ExoTrackSelection.Definition[] definitions, BandwidthMeter bandwidthMeter,
                                                         MediaSource.MediaPeriodId mediaPeriodId, Timeline timeline) {
            // The result keeps the definitions' indices, so a null definition leaves its slot
            // null.
            ExoTrackSelection[] selections = new ExoTrackSelection[definitions.length];
            for (int i = 0; i < definitions.length; i++) {
                if (definitions[i] != null) {
                    // The definition's group and track indices are passed on unchanged; the
                    // bandwidth meter, period and timeline are not used.
                    selections[i] = new WorstVideoTrackSelection(definitions[i].group, definitions[i].tracks);
                }
            }
            return selections;
        }
    }

    public WorstVideoTrackSelection(TrackGroup group, int... tracks) {
        super(group, tracks);
    }

    /**
     * For example, with tracks of 3000, 1500 and 500 kbps, length is 3 and index 2 picks the 500
     * kbps track.
     */
    @Override
    public int getSelectedIndex() {
        // BaseTrackSelection orders the tracks by decreasing bandwidth, so the last one is the
        // worst.
        return length - 1;
    }

    @Override
    public int getSelectionReason() {
        // The index is set once and no adaptive step ever changes it, so it stays the initial
        // selection.
        return C.SELECTION_REASON_INITIAL;
    }

    @Override
    public Object getSelectionData() {
        return null;
    }

    @Override
    public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs,
                                    List<? extends MediaChunk> queue, MediaChunkIterator[] mediaChunkIterators) {
        // The selection is fixed.
    }
}
