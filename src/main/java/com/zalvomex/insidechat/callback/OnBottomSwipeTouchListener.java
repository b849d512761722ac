/*
 * Drags a FrameLayout vertically and classifies the release. ACTION_DOWN records the raw finger Y
 * and the current translation, ACTION_MOVE shifts the layout by the finger's travel within a
 * clamped range, and ACTION_UP calls onSwipeTop or onSwipeBottom.
 */
package com.zalvomex.insidechat.callback;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvomex.insidechat.R;

public class OnBottomSwipeTouchListener implements View.OnTouchListener {

    private float startY;


    private float startTranslationY;

    private final Context context;
    private final FrameLayout parent;

    public OnBottomSwipeTouchListener (Context ctx, FrameLayout view){
        context = ctx;
        parent = view;
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getRawY();
                startTranslationY = parent.getTranslationY();
                break;
            case MotionEvent.ACTION_UP:
                // Height divided by the downward offset: with height 1000, an offset of 300 gives
                // 3.33, which is above 2, so onSwipeTop runs; an offset of 600 gives 1.67, so
                // onSwipeBottom runs.
                float translation = parent.getHeight() / parent.getTranslationY();
                if(translation > 2){
                    onSwipeTop();
                }else{
                    onSwipeBottom();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves that land above 0 or below height minus drawer_height are dropped, so with
                // height 1000 and drawer_height 200 the offset stays within 0 to 800.
                if(startTranslationY + (event.getRawY() - startY) < 0){

                }else{
                    if(startTranslationY + (event.getRawY() - startY) > (parent.getHeight() - context.getResources().getDimension(R.dimen.drawer_height))){

                    }else {
                        parent.setTranslationY(startTranslationY + (event.getRawY() - startY));
                    }

                }
                break;
        }
        return false;
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

}
