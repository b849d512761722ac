/*
 * A ViewPager that starts a looping adapter part way in, wraps at its ends on drag, and advances
 * on a timer. The timer is one delayed Runnable that never reposts itself: the smooth scroll it
 * starts fires onPageScrolled, which cancels it and posts it again after ms, so each page change,
 * by hand or by timer, restarts the countdown. stopTimer and detaching from the window drop
 * handler and runnable, which ends the reposting, and startTimer must be called again to resume.
 */
package com.zalvomex.carousel;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class HorizontalCarousel extends ViewPager {
    /**
     * X of the last ACTION_DOWN, compared with each move to tell the drag direction.
     */
    private float mStartDragX;
    private Context context;
    private Handler handler;
    private Runnable runnable;
    private int currentPosition;
    /**
     * Auto-scroll delay in milliseconds; zero or less keeps onPageScrolled from reposting the
     * runnable.
     */
    private int ms;

    public HorizontalCarousel(Context context) {
        super(context);
        init(context);
    }

    public HorizontalCarousel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        addOnAdapterChangeListener(new OnAdapterChangeListener() {
            @Override
            public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
                if (newAdapter != null && newAdapter instanceof SimpleCarouselAdapter && newAdapter.getCount() > 1) {
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Starting at 15 leaves earlier pages for backward swipes; with 4
                            // images the adapter maps page 15 to image 15 % 4 = 3.
                            currentPosition = 15;
                            setCurrentItem(currentPosition);
                        }
                    }, 300);
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.setOverScrollMode(ViewPager.OVER_SCROLL_ALWAYS);
        }

        this.addOnPageChangeListener(new OnPageChangeListener() {
            @Override

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Keeps the timer's next step relative to the page the user is on.
                currentPosition = position;
                // restart the auto-scroll countdown whenever the user scrolls
                if (handler != null && runnable != null && ms > 0) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, ms);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void stopTimer() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
    }

    public void startTimer(int ms) {
        // Saved so onPageScrolled can repost the runnable with the same delay.
        this.ms = ms;
        initTimer(ms);
    }

    private void initTimer(int ms) {
        // Cancels a runnable already posted so the replaced one is not left pending beside the new
        // one.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                if (getAdapter() != null && getAdapter().getCount() > 0) {
                    currentPosition++;
                    // Wraps to page 0 after the last page, which for a looping adapter is page
                    // 19999 of 20000; with no pages nothing scrolls, so the timer is not posted
                    // again.
                    if (currentPosition >= getAdapter().getCount()) {
                        currentPosition = 0;
                    }
                    if (currentPosition < 0) {
                        currentPosition = 0;
                    }
                    // The smooth scroll fires onPageScrolled, which posts this runnable again.
                    setCurrentItem(currentPosition, true);
                }
            }
        };
        handler.postDelayed(runnable, ms);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null && runnable != null) {
            // Same teardown as stopTimer; ms is kept, but nothing here restarts the timer on
            // reattach.
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mStartDragX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // wrap around when dragging past the first or last page
                if (mStartDragX < x && getCurrentItem() == 0) {
                    // Assumes an adapter is set; on a looping adapter with 20000 pages this lands
                    // on page 19999.
                    currentPosition = getAdapter().getCount() - 1;
                    setCurrentItem(currentPosition);
                } else if (mStartDragX > x && getCurrentItem() == getAdapter().getCount() - 1) {
                    currentPosition = 0;
                    setCurrentItem(currentPosition);
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
