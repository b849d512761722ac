// Compatibility class for ExoPlayer 2.9's SimpleExoPlayerView, which the served ExoPlayer 2.14.2 no longer has: only the members this app calls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

/**
 * The old name of PlayerView, with the Bitmap form of setDefaultArtwork that 2.14.2 dropped.
 */
public class SimpleExoPlayerView extends PlayerView {

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null bitmap clears the default artwork.
     */
    public void setDefaultArtwork(Bitmap defaultArtwork) {
        setDefaultArtwork(defaultArtwork == null ? null : new BitmapDrawable(getResources(), defaultArtwork));
    }
}
