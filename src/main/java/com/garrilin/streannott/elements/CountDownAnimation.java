package com.garrilin.streannott.elements;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Counts down from a start number in a TextView, one number per second, playing the given
 * animation on each number. When the count passes 1 the TextView is hidden and the listener is
 * told. For example, a start count of 3 shows 3, 2, 1 and ends after 3 seconds.
 */
public class CountDownAnimation {

    public interface CountDownListener {
        void onCountDownEnd(CountDownAnimation animation);
    }

    private static final long TICK_MILLIS = 1000;

    private final TextView mTextView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Animation mAnimation;
    private int mStartCount;
    private int mCurrentCount;
    private CountDownListener mListener;

    private final Runnable mCountDown = new Runnable() {
        @Override
        public void run() {
            if (mCurrentCount > 0) {
                mTextView.setText(String.valueOf(mCurrentCount));
                if (mAnimation != null) {
                    mTextView.startAnimation(mAnimation);
                }
                mCurrentCount--;
                mHandler.postDelayed(this, TICK_MILLIS);
            } else {
                mTextView.setVisibility(View.GONE);
                if (mListener != null) {
                    mListener.onCountDownEnd(CountDownAnimation.this);
                }
            }
        }
    };

    public CountDownAnimation(TextView textView, int startCount) {
        mTextView = textView;
        mStartCount = startCount;
    }

    /**
     * Starts from the start count, replacing a countdown that is still running.
     */
    public void start() {
        mHandler.removeCallbacks(mCountDown);
        mCurrentCount = mStartCount;
        mTextView.setText(String.valueOf(mStartCount));
        mTextView.setVisibility(View.VISIBLE);
        mHandler.post(mCountDown);
    }

    /**
     * Stops the countdown without calling the listener.
     */
    public void cancel() {
        mHandler.removeCallbacks(mCountDown);
        mTextView.clearAnimation();
    }

    /**
     * The animation is played once per number, so its duration is set to one second.
     */
    public void setAnimation(Animation animation) {
        mAnimation = animation;
        if (mAnimation != null) {
            mAnimation.setDuration(TICK_MILLIS);
        }
    }

    public void setStartCount(int startCount) {
        mStartCount = startCount;
    }

    public void setCountDownListener(CountDownListener listener) {
        mListener = listener;
    }
}
