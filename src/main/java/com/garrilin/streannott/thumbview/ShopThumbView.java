/*
 * A collapsible strip with a button that opens ShopActivity, where visibility changes animate the
 * layout height over 250 ms. init must be called to inflate the layout and wire the button. The
 * full height is taken from measurement, and until it is at least 30 px, setVisibility forces the
 * view visible and retries the request after 500 ms. Hiding shrinks the strip to 0 and then
 * applies the visibility; showing makes it visible first and then grows it to the stored height.
 */
package com.garrilin.streannott.thumbview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrilin.streannott.R;
import com.garrilin.streannott.activity.ShopActivity;

public class ShopThumbView extends FrameLayout {

    private static final long ANIM_DURATION = 250;
    /**
     * Full height in pixels, captured once it is at least 30; after that it no longer changes.
     */
    private int height = 0;
    private Runnable pendingVisibility;
    private ValueAnimator runningAnimator;

    public ShopThumbView(@NonNull Context context) {
        super(context);
    }

    public ShopThumbView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopThumbView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(final Context context) {
        inflate(context, R.layout.shop_thumbview, this);
        findViewById(R.id.shop_btn).setOnClickListener(v -> context.startActivity(new Intent(context, ShopActivity.class)));
    }

    @Override
    public void setVisibility(final int visibility) {
        //until a usable height is known, show the view so it can be measured
        removeCallbacks(pendingVisibility);

        // For example, before layout the measured height is 0, so the view is shown and the call
        // repeats. Once it measures, say, 120, later calls animate between 0 and 120.
        if (height < 30) {
            height = getMeasuredHeight();
            setVisibilitySuper(View.VISIBLE);
            //repeat the call once the view has been laid out
            pendingVisibility = () -> setVisibility(visibility);
            postDelayed(pendingVisibility, 500);
            return;
        }

        if (visibility == View.VISIBLE) {
            animateHeight(visibility, height);
        } else {
            animateHeight(visibility, 0);
        }
    }

    private void animateHeight(final int visibility, int newHeight) {

        // The old animator's listeners are removed before it is cancelled, so a replaced hide
        // animation neither applies its visibility nor triggers its cancel handler.
        if (runningAnimator != null) {
            runningAnimator.removeAllListeners();
            runningAnimator.cancel();
        }
        // Starts from the current measured height, so a reversal in the middle of an animation
        // continues from the present size.
        ValueAnimator animator = ValueAnimator.ofInt(getMeasuredHeight(), newHeight);
        runningAnimator = animator;
        animator.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = value;
            setLayoutParams(lp);
            requestLayout();
        });
        animator.setDuration(ANIM_DURATION);

        // A show is made visible before it grows so that the growth can be seen; a hide changes
        // visibility only once it has shrunk to 0.
        if (visibility == View.VISIBLE) {
            setVisibilitySuper(visibility);
        } else {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibilitySuper(visibility);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Restores the full height if a hide animation is cancelled while its
                    // listeners are still attached.
                    animateHeight(View.VISIBLE, height);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        animator.start();
    }

    /**
     * Goes straight to the base implementation so the animated override does not call itself.
     */
    private void setVisibilitySuper(int visibility){
        super.setVisibility(visibility);
    }
}
