// Stand-in for PreviewSeekBar 2.x by rubensousa (the served 3.x has another API): only what the app's layouts use.
package com.github.rubensousa.previewseekbar.exoplayer;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

/**
 * The player controller's time bar (id exo_progress in the layout). It draws no preview.
 */
public class PreviewTimeBar extends DefaultTimeBar {

    public PreviewTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
