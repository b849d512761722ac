// Stand-in for PreviewSeekBar 2.x by rubensousa (the served 3.x has another API): only the members this app calls.
package com.github.rubensousa.previewseekbar.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.github.rubensousa.previewseekbar.base.PreviewLoader;

/**
 * A plain FrameLayout around a PreviewTimeBar and a preview frame. The preview frame is kept
 * hidden: no preview is shown while scrubbing, so the preview loader is never called.
 */
public class PreviewTimeBarLayout extends FrameLayout {

    public PreviewTimeBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hidePreview();
    }

    /**
     * Colours the played part and the scrubber of the time bar.
     */
    public void setTintColorResource(int colorResource) {
        int color = ContextCompat.getColor(getContext(), colorResource);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PreviewTimeBar) {
                ((PreviewTimeBar) child).setPlayedColor(color);
                ((PreviewTimeBar) child).setScrubberColor(color);
            }
        }
    }

    public void setPreviewLoader(PreviewLoader previewLoader) {
    }

    /**
     * Hides every child other than the time bar, that is the preview frame.
     */
    public void hidePreview() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof PreviewTimeBar)) {
                child.setVisibility(View.GONE);
            }
        }
    }
}
