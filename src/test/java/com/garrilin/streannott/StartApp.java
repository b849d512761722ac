/*
 * Follows the app's start the way a launcher would, then shows where it stops. Each intent the
 * current screen starts is launched in its turn, so the last activity launched is the one that
 * waits for the user. That screen's visible texts are printed, and its decor view is laid out and
 * drawn into a bitmap. The NATIVE graphics mode is what lets that drawing produce real pixels for
 * the PNG.
 */
package com.garrilin.streannott;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrilin.streannott.activity.SplashscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backendstub.BackendStub;

/**
 * The README's start command (not part of the test suite: it runs only when named with -Dtest=StartApp):
 * starts the backend stand-in, launches the launcher activity, follows each activity it starts to
 * the first screen that waits for the user, prints that screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStub backend = AppDriver.startBackend();
        System.out.println("backend stand-in at " + backend.baseUrl());
        // An ACTION_MAIN intent with the launcher category is what the system hands the launcher
        // activity, so the splash sees the same intent as on a device.
        Activity screen = Robolectric.buildActivity(SplashscreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The loop ends only when 8000 ms of real time pass with no new start. A screen that
        // starts another after a longer wait would therefore be reported as the waiting one.
        for (Intent next; (next = AppDriver.nextStartedActivity(8000)) != null; ) {
            System.out.println(screen.getClass().getSimpleName() + " started " + next.getComponent().getShortClassName());
            screen = AppDriver.launch(next);
        }
        // Lets answers still in flight for the last screen reach its views before they are read.
        AppDriver.settle(500);
        System.out.println("Screen waiting for the user: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        File png = new File("target/start-screen.png");
        // The activity is not attached to a real display, so the decor view gets its size here.
        // Exactly 480×800 matches the bitmap below, so the drawing fills it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        backend.stop();
    }

    private static void printTexts(View view) {
        // INVISIBLE and GONE views are skipped together with their whole subtree, as a user would
        // not see them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins, and empty text falls back to the hint in parentheses. With neither, the
            // result is "" and the view is not printed.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint() == null ? "" : "(" + text.getHint() + ")");
            if (!shown.isEmpty()) {
                System.out.println("  [" + view.getClass().getSimpleName() + "] " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
