/*
 * Drags a FrameLayout horizontally into negative translation and classifies the release.
 * ACTION_DOWN records the raw finger X and the current translation, and ACTION_MOVE applies the
 * finger's travel within a clamped range. ACTION_UP calls onSwipeRight or onSwipeLeft unless the
 * layout sits exactly at 0.
 */
package com.zalvomex.insidechat.callback;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvomex.insidechat.R;

public class OnLeftSwipeTouchListener implements View.OnTouchListener {

    private float startX;


    private float startTranslationX;

    private final Context context;
    private final FrameLayout parent;

    public OnLeftSwipeTouchListener (Context ctx, FrameLayout view){
        context = ctx;
        parent = view;
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getRawX();
                startTranslationX = parent.getTranslationX();
                break;
            case MotionEvent.ACTION_UP:
                // At translation 0 neither hook runs.
                if(parent.getTranslationX() == 0){

                }else{
                    // Width divided by the leftward offset: with width 1000, a translation of -300
                    // gives 3.33, which is above 2, so onSwipeRight runs; -600 gives 1.67, so
                    // onSwipeLeft runs.
                    float translation = parent.getWidth() / (parent.getTranslationX() * -1);
                    if(translation > 2){
                            onSwipeRight();
                    }else{
                            onSwipeLeft();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves outside -(width + drawer_height) to -drawer_height are dropped, so width
                // 1000 and drawer_height 200 allow only -1200 to -200.
                if((startTranslationX + (event.getRawX() - startX)) < (0 - parent.getWidth() - context.getResources().getDimension(R.dimen.drawer_height))){

                }else if ((startTranslationX + (event.getRawX() - startX)) > (0 - context.getResources().getDimension(R.dimen.drawer_height))){

                    }else {
                    if(startTranslationX < 0){
                        parent.setTranslationX(startTranslationX + (event.getRawX() - startX));
                    }else{
                        parent.setTranslationX(startTranslationX + (event.getRawX() - startX));
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Does nothing here; a subclass can override it to act when a release leaves the layout less
     * than half its width to the left.
     */
    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

}
