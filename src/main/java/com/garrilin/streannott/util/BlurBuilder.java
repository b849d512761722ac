package com.garrilin.streannott.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.zalvomex.imageloader.Utils;

/**
 * Makes a blurred snapshot of what a view shows, for use as a frosted background.
 */
public class BlurBuilder {

    /**
     * Draws the view into a bitmap and blurs it. A view that has not been laid out yet is drawn
     * at the size of the screen.
     */
    public static Bitmap blur(View view, WindowManager windowManager) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;
        }

        Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(snapshot));

        return Utils.blur(view.getContext(), snapshot);
    }
}
