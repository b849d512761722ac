// Stand-in for InfiniteCycleViewPager by GIGAMOLE (not served by the registry): the part both pagers share.
package com.gigamole.infinitecycleviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose auto scroll wraps from the last page to the first and back. Pages are scaled
 * from the max page scale at the centre to the min page scale one page away. The scale offsets and
 * medium scaling of the library are not applied.
 */
abstract class CycleViewPager extends ViewPager {

    private int scrollDuration = 500;
    private float minPageScale = 1.0f;
    private float maxPageScale = 1.0f;
    private boolean autoScrollPositive;
    private boolean autoScrolling;

    /**
     * Moves one page, then repeats every scroll duration until stopAutoScroll.
     */
    private final Runnable autoScrollStep = new Runnable() {
        @Override
        public void run() {
            if (!autoScrolling || getAdapter() == null) {
                return;
            }
            int count = getAdapter().getCount();
            if (count > 1) {
                int next = autoScrollPositive ? getCurrentItem() + 1 : getCurrentItem() - 1;
                setCurrentItem((next + count) % count, true);
            }
            postDelayed(this, scrollDuration);
        }
    };

    CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float scale = maxPageScale - (maxPageScale - minPageScale) * Math.min(1f, Math.abs(position));
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }

    public void notifyDataSetChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }

    public void setMinPageScale(float minPageScale) {
        this.minPageScale = minPageScale;
    }

    public void setMaxPageScale(float maxPageScale) {
        this.maxPageScale = maxPageScale;
    }

    public void setCenterPageScaleOffset(float centerPageScaleOffset) {
    }

    public void setMinPageScaleOffset(float minPageScaleOffset) {
    }

    public void setMediumScaled(boolean mediumScaled) {
    }

    /**
     * May be called from any thread: the work is posted to the view's thread. The first page step
     * runs at once.
     */
    public void startAutoScroll(final boolean isAutoScrollPositive) {
        post(new Runnable() {
            @Override
            public void run() {
                autoScrollPositive = isAutoScrollPositive;
                if (!autoScrolling) {
                    autoScrolling = true;
                    autoScrollStep.run();
                }
            }
        });
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        removeCallbacks(autoScrollStep);
    }
}
