package com.zalvomex.exo2player;

import android.view.View;

/**
 * View-side contract for touch listeners and for showing or hiding playback controls.
 */
public interface PlayerViewInstance {


    void addOnTouchListener(View.OnTouchListener listener);

    void hideController();

    void showController();
}
