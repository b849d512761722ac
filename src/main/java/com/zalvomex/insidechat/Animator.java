package com.zalvomex.insidechat;

import android.content.Context;
import android.view.View;

import com.zalvomex.insidechat.callback.OnVisibilityChangeListener;

/**
 * Slides the chat view in and out. Hidden, it leaves a strip of drawer_height visible at the
 * bottom (BOTTOM) or at the left edge (LEFT) to pull it back with. The visibility listener is
 * notified by InsideChatView itself.
 */
class Animator {

    private static final long DURATION = 300;

    private final View view;
    private final float drawerHeight;

    Animator(Context context, View view, OnVisibilityChangeListener listener) {
        this.view = view;
        this.drawerHeight = context.getResources().getDimension(R.dimen.drawer_height);
    }

    void show(int orientation) {
        if (orientation == InsideChatView.BOTTOM) {
            view.animate().translationY(0).setDuration(DURATION).start();
        } else if (orientation == InsideChatView.LEFT) {
            view.animate().translationX(0).setDuration(DURATION).start();
        }
    }

    void hide(int orientation, int width, int height) {
        if (orientation == InsideChatView.BOTTOM) {
            view.animate().translationY(height - drawerHeight).setDuration(DURATION).start();
        } else if (orientation == InsideChatView.LEFT) {
            view.animate().translationX(-(width - drawerHeight)).setDuration(DURATION).start();
        }
    }
}
