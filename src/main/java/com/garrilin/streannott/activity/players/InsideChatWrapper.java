/*
 * Splits the player screen between the video and an InsideChatView. In landscape the chat takes
 * the right half; in portrait it takes the bottom half. The video gets the rest when the chat is
 * visible and the whole area otherwise. Sizing starts after the first global layout of the main
 * wrapper. After that a layout listener on the chat view watches for the soft keyboard, shrinking
 * the chat and resizing the player. A system UI listener reacts to fullscreen changes. Both size
 * and keyboard work are debounced: a cached Runnable is removed and posted again, so only the last
 * request inside REFRESH_DELAY runs. The callback lets the hosting player hide or enable its
 * controller, ads and channel list.
 */
package com.garrilin.streannott.activity.players;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zalvomex.insidechat.InsideChatView;
import com.garrilin.streannott.R;

public class InsideChatWrapper {

    private final Context context;
    /**
     * Root container measured for all sizing; getHeight() and getWidth() read its measured size.
     */
    private final FrameLayout activity_player_main_wrapper;
    /**
     * Holds the video and is resized and padded as the keyboard and chat change.
     */
    private final FrameLayout activity_player_wrapper;
    private final FrameLayout inside_chat_wrapper; //holds the inside chat
    private final InsideChatView insideChatView;
    private final InsideChatWrapperCallback callback;

    /**
     * Delays are in milliseconds, as passed to postDelayed. ANIM_DURATION makes the height
     * animations finish almost at once.
     */
    private final static long DEFAULT_DELAY = 11;
    private final static long REFRESH_DELAY = 301;
    private final static long ANIM_DURATION = 1;

    /**
     * Hooks into the hosting player. The wrapper calls them after resizing, when the keyboard
     * opens or closes, and when fullscreen changes.
     */
    public interface InsideChatWrapperCallback {
        void hideController();
        void useController(boolean val);
        void hideAds();
        void hideChannels();
        void showController();
        void onWindoiwFocusChanged();
    }

    /**
     * sizeSet limits the first-layout sizing to one call. isSettingSize is true while a size
     * Runnable is pending.
     */
    private boolean sizeSet;
    private boolean isSettingSize;

    public InsideChatWrapper(Context context, FrameLayout activity_player_main_wrapper, InsideChatView insideChatView, InsideChatWrapperCallback callback) {
        this.context = context;
        this.activity_player_main_wrapper = activity_player_main_wrapper;
        this.insideChatView = insideChatView;
        this.callback = callback;

        // Both child wrappers are looked up inside the main wrapper, so the layout passed in must
        // contain these ids.
        this.activity_player_wrapper = (FrameLayout) activity_player_main_wrapper.findViewById(R.id.activity_player_wrapper);
        this.inside_chat_wrapper = (FrameLayout) activity_player_main_wrapper.findViewById(R.id.inside_chat_wrapper);

        // load() calls back into the hosting player at its end, so the callback must be usable
        // during construction.
        load();
    }

    private void load() {
        // Sizes must wait for a layout pass, since a wrapper that has not been measured reports 0
        // and setInsideChatSize would return early.
        activity_player_main_wrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!sizeSet){
                    sizeSet = true;
                    setInsideChatSize();
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener is removed only on API 16 and up; sizeSet still keeps the
                    // sizing to one call.
                    activity_player_main_wrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Keyboard watching starts only after the first layout, when the chat view has
                // real dimensions.
                setTreeObserver();
            }
        });

        insideChatView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                // system bars are visible (not in fullscreen)
                if (insideChatView != null && (i & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // When the bars are visible in landscape, the player controller is hidden and
                    // disabled.
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        callback.hideController();
                        callback.useController(false);
                    }

                }else {

                    // On phones, leaving the bars shown for fullscreen clears padding and, after
                    // DEFAULT_DELAY, fits the player to the chat view height or to the full
                    // height.
                    if (!context.getResources().getBoolean(R.bool.isTablet)) {
                        activity_player_main_wrapper.setPadding(0, 0, 0, 0);
                        activity_player_wrapper.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(insideChatView != null) {
                                    if (insideChatView.isChatVisible()) {
                                        activity_player_wrapper.getLayoutParams().height = insideChatView.getHeight();
                                    } else {
                                        activity_player_wrapper.getLayoutParams().height = getHeight();
                                    }
                                }
                                activity_player_wrapper.requestLayout();

                            }
                        }, DEFAULT_DELAY);
                        callback.useController(true);
                    }
                }
            }
        });

        // Reported once at setup so the hosting player can react to the initial state.
        callback.onWindoiwFocusChanged();
    }

    private boolean globalLayoutChanging;
    private void setTreeObserver() {
        this.insideChatView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Each layout pass cancels any pending check and posts it again. Because
                // globalLayoutChange() returns the same cached Runnable, removeCallbacks finds the
                // one already posted.
                if (globalLayoutChanging) {
                    insideChatView.removeCallbacks(globalLayoutChange());
                } else {
                    globalLayoutChanging = true;
                }

                insideChatView.postDelayed(globalLayoutChange(), REFRESH_DELAY);
            }
        });
    }

    private Runnable globalLayoutChangeRunnable;
    private Runnable globalLayoutChange() {
        if(globalLayoutChangeRunnable != null){
            return globalLayoutChangeRunnable;
        }

        globalLayoutChangeRunnable = new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                insideChatView.getWindowVisibleDisplayFrame(r);
                int screenHeight = insideChatView.getRootView().getHeight();
                // The keyboard height is the root height minus the visible frame bottom. For
                // example, root 1920 and bottom 1200 give 720.
                int keypadHeight = screenHeight - r.bottom;

                // 720 is above 0.15 × 1920 = 288, so that case counts as keyboard open.
                if (keypadHeight > 0.15*screenHeight) { // keyboard is considered open when it covers more than 15% of the screen
                    insideChatView.minimiseView();

                    if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        //Get text focused area;
                        int chatHeight = insideChatView.getMeasuredHeight();
                        // getCurrentFocus returns null when nothing has focus; the exception is
                        // caught and the chat's measured height is kept.
                        try {
                            Rect textRect = new Rect();
                            ((Activity) context).getCurrentFocus().getGlobalVisibleRect(textRect);
                            // The space below the focused field. For example, wrapper height 1800
                            // and a field bottom of 1500 give 300.
                            chatHeight = getHeight() - textRect.bottom;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // When more than 201 pixels sit below the field, no padding is needed.
                        // Otherwise the player is pushed down by the keyboard height.
                        if(chatHeight>201) {
                            activity_player_wrapper.setPadding(0, 0, 0, 0);
                        }else{
                            activity_player_wrapper.setPadding(0, keypadHeight, 0, 0);
                        }

                        if(activity_player_wrapper.getLayoutParams() != null) {
                            // Target height is wrapper height minus chat height plus the space
                            // below the field. With 1800, a chat of 900 and 300 below, that is
                            // 1200.
                            animateHeight(activity_player_wrapper, getHeight() - insideChatView.getMeasuredHeight()+chatHeight);
                        }

                    }else if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                        // In landscape the player keeps the full height but is padded by the
                        // keyboard height.
                        activity_player_wrapper.setPadding(0, keypadHeight, 0, 0);
                        if(activity_player_wrapper.getLayoutParams() != null) {
                            animateHeight(activity_player_wrapper, getHeight());
                        }
                    }

                    // While the keyboard is open the player controller is hidden and disabled.
                    callback.hideController();
                    callback.useController(false);

                } else {
                    // Keyboard closed: the chat is restored, and the player goes back to the chat
                    // view's height or the full height, without padding.
                    insideChatView.optimiseView();

                    if (activity_player_wrapper != null && activity_player_wrapper.getLayoutParams() != null) {
                        if (insideChatView.isChatVisible()) {
                            animateHeight(activity_player_wrapper, insideChatView.getHeight());
                        } else {
                            animateHeight(activity_player_wrapper, getHeight());
                        }
                        activity_player_wrapper.setPadding(0, 0, 0, 0);
                    }
                    callback.onWindoiwFocusChanged();
                    callback.useController(true);
                }

                callback.onWindoiwFocusChanged();
                // Clearing the flag lets the next layout pass post a fresh check without removing
                // one first.
                globalLayoutChanging = false;
            }
        };

        return globalLayoutChangeRunnable;
    }

    public void setInsideChatSize() {
        // Does nothing until the main wrapper has been measured with both sides nonzero.
        if(insideChatView == null || getHeight() == 0 || getWidth() == 0){
            return;
        }

        // A pending size Runnable is cancelled and posted again, so rapid calls lead to a single
        // resize after REFRESH_DELAY.
        if(isSettingSize){
            activity_player_main_wrapper.removeCallbacks(getSetInsideChatSizeRunnable());
        }else{
            isSettingSize = true;
        }

        activity_player_main_wrapper.postDelayed(getSetInsideChatSizeRunnable(), REFRESH_DELAY);
    }

    private Runnable insideChatSizeRunnable;
    private Runnable getSetInsideChatSizeRunnable() {
        if(insideChatSizeRunnable != null){
            return insideChatSizeRunnable;
        }

        insideChatSizeRunnable = new Runnable() {
            @Override
            public void run() {
                // ratio 2 splits the space with the visible chat; 1 gives the player the whole
                // area.
                int ratio = insideChatView.isChatVisible() ? 2 : 1;

                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if(insideChatView.getLayoutParams() == null){
                        insideChatView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    }

                    insideChatView.setHeight(getHeight());
                    // Landscape: the chat gets half the width at top-end. For example, 1920×1080
                    // with the chat visible puts the player at 960×1080 aligned to the start.
                    insideChatView.setWidth(getWidth() / 2);
                    inside_chat_wrapper.getLayoutParams().height = getHeight();
                    inside_chat_wrapper.getLayoutParams().width = getWidth() / 2;

                    activity_player_wrapper.getLayoutParams().height = getHeight();
                    activity_player_wrapper.getLayoutParams().width = getWidth() / ratio;

                    // Alone, the player is centred; beside the chat it is aligned to the start
                    // edge.
                    if(ratio == 1) {
                        ((FrameLayout.LayoutParams) activity_player_wrapper.getLayoutParams()).gravity = Gravity.CENTER;
                    }else{
                        ((FrameLayout.LayoutParams) activity_player_wrapper.getLayoutParams()).gravity = Gravity.START;
                    }

                    ((FrameLayout.LayoutParams) inside_chat_wrapper.getLayoutParams()).gravity = Gravity.TOP | Gravity.END;

                } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if(insideChatView.getLayoutParams() == null){
                        insideChatView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    }

                    // Portrait: the chat fills the bottom half. For example, 1080×1920 with the
                    // chat visible leaves the player 1080×960 at the top.
                    insideChatView.setHeight(getHeight() / 2);
                    insideChatView.setWidth(getWidth());
                    insideChatView.getLayoutParams().height = getHeight() / 2;
                    insideChatView.getLayoutParams().width = getWidth();

                    inside_chat_wrapper.getLayoutParams().height = getHeight() / 2;
                    inside_chat_wrapper.getLayoutParams().width = getWidth();

                    if(ratio == 1){
                        activity_player_wrapper.getLayoutParams().height = getHeight();
                    }else {
                        activity_player_wrapper.getLayoutParams().height = getHeight() / ratio;
                    }
                    activity_player_wrapper.getLayoutParams().width = getWidth();

                    if(ratio == 1) {
                        ((FrameLayout.LayoutParams) activity_player_wrapper.getLayoutParams()).gravity = Gravity.CENTER;
                    }else{
                        ((FrameLayout.LayoutParams) activity_player_wrapper.getLayoutParams()).gravity = Gravity.TOP;
                    }

                    ((FrameLayout.LayoutParams) inside_chat_wrapper.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.START;
                }
                // Changed layout params take effect only after requestLayout on each affected
                // view.
                activity_player_wrapper.requestLayout();
                insideChatView.requestLayout();
                inside_chat_wrapper.requestLayout();

                activity_player_main_wrapper.requestLayout();
                insideChatView.requestLayout();

                // After each resize the hosting player hides its ads and channel list.
                callback.hideAds();
                callback.hideChannels();

                // Clearing the flag lets the next setInsideChatSize call post without removing
                // first.
                isSettingSize = false;
            }
        };

        return insideChatSizeRunnable;
    }

    private int getHeight(){
        return activity_player_main_wrapper.getMeasuredHeight();
    }

    private int getWidth(){
        return activity_player_main_wrapper.getMeasuredWidth();
    }

    private void animateWidth(final View v, final int width) {
        // Animates from the current measured width to the target, writing each step into the
        // layout params.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(v.getMeasuredWidth(), width);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //get the updated animated value
                Integer value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.width = value;
                v.setLayoutParams(params);
                v.requestLayout();
            }
        });
        valueAnimator.setDuration(ANIM_DURATION);
        valueAnimator.start();
    }

    private void animateHeight(final View v, final int height) {
        // Same approach for height: each animated value is written into layout params and a layout
        // is requested. With ANIM_DURATION the change is close to instant.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(v.getMeasuredHeight(), height);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //get the updated animated value
                Integer value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.height = value;
                v.setLayoutParams(params);
                v.requestLayout();
            }
        });
        valueAnimator.setDuration(ANIM_DURATION);
        valueAnimator.start();
    }

}
