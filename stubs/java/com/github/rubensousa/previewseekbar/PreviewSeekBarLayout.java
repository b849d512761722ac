// Stand-in for PreviewSeekBar 2.x by rubensousa (the served 3.x has another API): only the members this app calls.
package com.github.rubensousa.previewseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain FrameLayout: it shows no preview frame of its own.
 */
public class PreviewSeekBarLayout extends FrameLayout {

    public PreviewSeekBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing to hide: no preview frame is shown.
     */
    public void hidePreview() {
    }
}
