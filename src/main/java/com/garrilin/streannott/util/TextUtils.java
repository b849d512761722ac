/*
 * Picks dark gray or white text so it stays readable on a given background color.
 */
package com.garrilin.streannott.util;

import android.graphics.Color;

public class TextUtils {

    public static int getContrastColor(int color){
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Yellow (255,255,0): 76.2 + 149.7 ≈ 226 > 186, so dark gray.
        double yiq = red * 0.299 + green * 0.587 + blue * 0.114;
        return (yiq > 186) ? Color.DKGRAY : Color.WHITE;
    }
}
