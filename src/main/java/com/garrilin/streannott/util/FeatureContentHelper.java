package com.garrilin.streannott.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilin.streannott.adapter.recycler.FeaturedAdapter;
import com.garrilin.streannott.model.reseller.ResellerDTO;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds the horizontal strip of the reseller's featured contents that sits on top of several
 * screens, and moves such a strip on by one item at a fixed interval.
 */
public class FeatureContentHelper {

    /**
     * Time each featured item stays in front before the strip moves on.
     */
    private static final long SWITCH_DURATION = 5000;

    /**
     * Returns a LinearLayout whose only child is the strip, a RecyclerView with a horizontal
     * LinearLayoutManager and a FeaturedAdapter. Callers reach the RecyclerView as child 0. The
     * strip is half the screen width high in portrait and a third of the screen height in
     * landscape, and it scrolls on by itself.
     *
     * @param screenPosition the screen the strip is built for (0 VODs, 1 news, 2 YouTube,
     *                       3 shows, 4 main layout); the strip is the same on every screen
     */
    public static View createFeatureContent(Context context, ResellerDTO resellerDTO, int screenPosition) {
        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int height;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = displayMetrics.heightPixels / 3;
        } else {
            height = displayMetrics.widthPixels / 2;
        }

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);

        // A reseller without the setting, or without featured contents, does not loop.
        boolean allowInfinityLoop = resellerDTO.getAllowInfinityLoop() != null && resellerDTO.getAllowInfinityLoop()
                && resellerDTO.getFeaturedContents() != null && !resellerDTO.getFeaturedContents().isEmpty();
        FeaturedAdapter adapter = new FeaturedAdapter(context, resellerDTO.getFeaturedContents(), allowInfinityLoop);
        recyclerView.setAdapter(adapter);

        wrapper.addView(recyclerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

        createTimer(adapter, recyclerView);
        return wrapper;
    }

    /**
     * Scrolls the strip to the next item every SWITCH_DURATION, and from the last item back to the
     * first. The timer runs only while the strip is attached to a window: it stops when the strip
     * is detached (screen closed, or the strip scrolled out of a recycling list) and starts again
     * when it is attached.
     */
    public static void createTimer(final FeaturedAdapter adapter, final RecyclerView recyclerView) {
        final View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {
            private Timer timer;

            @Override
            public void onViewAttachedToWindow(View v) {
                if (timer != null) {
                    return;
                }
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        recyclerView.post(() -> scrollToNext(adapter, recyclerView));
                    }
                }, SWITCH_DURATION, SWITCH_DURATION);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }
        };
        recyclerView.addOnAttachStateChangeListener(listener);
        if (recyclerView.isAttachedToWindow()) {
            listener.onViewAttachedToWindow(recyclerView);
        }
    }

    private static void scrollToNext(FeaturedAdapter adapter, RecyclerView recyclerView) {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager) || adapter.getItemCount() == 0) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int next = layoutManager.findFirstVisibleItemPosition() + 1;
        if (next <= 0 || next >= adapter.getItemCount()) {
            next = 0;
        }
        recyclerView.smoothScrollToPosition(next);
    }
}
