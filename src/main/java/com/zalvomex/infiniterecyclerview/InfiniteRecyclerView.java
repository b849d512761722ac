/*
 * Shows a horizontal carousel that appears endless. setAdapter starts it at the middle of the
 * adapter's range. The layout manager, the touch interceptor and the timer jump currentPosition to
 * the opposite end when scrolling reaches an edge. Every programmatic move goes through
 * scrollNext, which smoothly scrolls until the target item's center matches the list's center.
 * currentPosition is the shared state: onScrolled sets it to the last visible item, and the timer,
 * edge jumps and drag handling read and overwrite it. The timer runnable does not repost itself;
 * onScrolled reschedules it, so auto-advance continues only while its scrolls produce scroll
 * events.
 */
package com.zalvomex.infiniterecyclerview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class InfiniteRecyclerView extends RecyclerView {

    private Handler handler;
    private Runnable runnable;

    private LinearLayoutManager llm;
    private float mStartDragX;
    private Context context;
    /**
     * Auto-advance delay in milliseconds; when it is zero or negative, onScrolled never
     * reschedules the timer.
     */
    private int ms;

    /**
     * Adapter position that the next timer tick or edge jump targets; onScrolled overwrites it
     * with the last visible item.
     */
    private int currentPosition;

    public InfiniteRecyclerView(Context context){
        super(context);
        init(context);
    }

    public InfiniteRecyclerView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    @Override
    public void setAdapter(Adapter adapter) {

        // Only SimpleInfiniteAdapter is accepted; null still passes, so the adapter can be
        // cleared.
        if(adapter != null && !(adapter instanceof SimpleInfiniteAdapter)) {
            throw new InfiniteRecyclerViewException("Adapter must be instance of SimpleInfiniteAdapter");
        }

        // With more than one item, the carousel starts halfway through the range so there is room
        // to move both ways; a SimpleInfiniteAdapter reports 20000 items here, giving position
        // 10000.
        if(adapter != null && adapter.getItemCount() > 1) {
            currentPosition = (adapter.getItemCount() / 2);
            // Posted so it runs after super.setAdapter below has installed the adapter; the
            // instant jump puts the item on screen and scrollNext then centers it.
            post(new Runnable() {
                @Override
                public void run() {
                    scrollToPosition(currentPosition);
                    scrollNext(currentPosition);
                }
            });
        }

        this.setOverScrollMode(OVER_SCROLL_ALWAYS);
        super.setAdapter(adapter);
    }

    private void init(Context context) {
        this.context = context;
        llm = new LinearLayoutManager(context) {

            @Override
            public int scrollHorizontallyBy(int dx, Recycler recycler, State state) {
                // consumed is how far the layout could actually move; a nonzero remainder means
                // the list hit an edge, positive at the end and negative at the start.
                int consumed = super.scrollHorizontallyBy(dx, recycler, state);
                int remain = dx - consumed;
                // jump to the opposite end when the scroll runs past an edge
                if(remain > 0) {
                    // The guard stops repeated edge frames from restarting the same smooth scroll
                    // each time.
                    if(currentPosition != 0) {
                        currentPosition = 0;
                        scrollNext(currentPosition);
                    }
                }
                else if (remain < 0) {
                    if(currentPosition != getAdapter().getItemCount() - 1) {
                        currentPosition = getAdapter().getItemCount() - 1;
                        scrollNext(currentPosition);
                    }
                }
                return consumed;
            }
        };
        llm.setOrientation(RecyclerView.HORIZONTAL);
        this.setLayoutManager(llm);

        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Tracks the last visible item, so a timer tick that scrolls to it advances the
                // carousel by centering that item.
                currentPosition = llm.findLastVisibleItemPosition();

                // Each scroll event pushes the pending tick back by ms, so auto-advance waits ms
                // after the last movement; this is also the only place the tick is posted again.
                if(handler != null && runnable != null && ms > 0) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, ms);
                }
            }
        });
    }

    /**
     * Drops handler and runnable so onScrolled stops rescheduling; ms is kept, and startTimer
     * starts the timer again.
     */
    public void stopTimer() {
        if(handler != null && runnable != null) {
            handler.removeCallbacks(runnable);

            this.handler = null;
            this.runnable = null;
        }
    }

    private class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Difference between the box center and the child center. Example: box 0..1000 (center
            // 500) and child 700..1000 (center 850) give -350, which moves the child left so its
            // center lands at 500.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }
    }

    public void scrollNext(int nextIndex) {
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(context);
        smoothScroller.setTargetPosition(nextIndex);
        llm.startSmoothScroll(smoothScroller);
    }

    public void startTimer(int ms) {
        this.ms = ms;
        initTimer(ms);
    }

    private void initTimer(int ms) {
        if(handler != null && runnable != null) {
            // The old runnable is removed first so two timers never tick at once.
            handler.removeCallbacks(runnable);
        }

        // Handler() binds to the calling thread's looper, so startTimer has to run on a looper
        // thread such as the UI thread.
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                if(getAdapter() != null && getAdapter().getItemCount() > 0) {
                    // Clamps a stored position that is out of range to 0 before scrolling, e.g.
                    // after the adapter shrank.
                    if(currentPosition >= getAdapter().getItemCount()) {
                        currentPosition = 0;
                    }

                    if(currentPosition < 0) {
                        currentPosition = 0;
                    }

                    scrollNext(currentPosition);
                }
            }
        };

        handler.postDelayed(runnable, ms);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Same teardown as stopTimer; after the view is attached again, startTimer must be called
        // again to resume auto-advance.
        if(handler != null && runnable != null) {
            handler.removeCallbacks(runnable);

            this.handler = null;
            this.runnable = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartDragX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving right drags toward earlier items, so at position 0 the carousel
                // jumps to the last item; moving left at the last item wraps to 0.
                if(mStartDragX < x) {
                    if(currentPosition == 0){
                        currentPosition = getAdapter().getItemCount() - 1;
                        scrollNext(currentPosition);
                    }

                }
                else if (mStartDragX > x) {
                    if(currentPosition == (getAdapter().getItemCount()-1)){
                        currentPosition = 0;
                        scrollNext(currentPosition);
                    }
                }

                break;
        }
        // Returns the default decision, so normal drag interception is unchanged.
        return super.onInterceptTouchEvent(motionEvent);
    }
}
