package com.zalvomex.exo2player;

import android.app.Activity;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;

import java.util.List;

/**
 * Shows the track (quality) dialog for one renderer and applies the choice to the track selector.
 */
public class TrackSelectionHelper {

    private final DefaultTrackSelector selector;
    private final ExoTrackSelection.Factory adaptiveTrackSelectionFactory;

    /**
     * @param adaptiveTrackSelectionFactory when not null, the dialog also offers adaptive
     *                                      selections of several tracks.
     */
    public TrackSelectionHelper(DefaultTrackSelector selector, ExoTrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.selector = selector;
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    /**
     * Shows the dialog for the tracks of rendererIndex in trackInfo, starting from the selector's
     * current choice. OK stores the chosen track, or clears the override for automatic selection.
     */
    public void showSelectionDialog(Activity activity, CharSequence title, MappingTrackSelector.MappedTrackInfo trackInfo,
                                    final int rendererIndex) {
        final TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
        DefaultTrackSelector.Parameters parameters = selector.getParameters();

        new TrackSelectionDialogBuilder(activity, title, trackInfo, rendererIndex,
                new TrackSelectionDialogBuilder.DialogCallback() {
                    @Override
                    public void onTracksSelected(boolean isDisabled, List<DefaultTrackSelector.SelectionOverride> overrides) {
                        DefaultTrackSelector.ParametersBuilder builder = selector.buildUponParameters()
                                .clearSelectionOverrides(rendererIndex)
                                .setRendererDisabled(rendererIndex, isDisabled);
                        if (!overrides.isEmpty()) {
                            builder.setSelectionOverride(rendererIndex, trackGroups, overrides.get(0));
                        }
                        selector.setParameters(builder);
                    }
                })
                .setAllowAdaptiveSelections(adaptiveTrackSelectionFactory != null)
                .setIsDisabled(parameters.getRendererDisabled(rendererIndex))
                .setOverride(parameters.getSelectionOverride(rendererIndex, trackGroups))
                .build()
                .show();
    }
}
