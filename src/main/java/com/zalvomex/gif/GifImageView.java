package com.zalvomex.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that can also play an animated GIF from a URL. Still images are set the usual way
 * (setImageDrawable, Picasso); load(url) downloads a GIF and plays it in a loop, honouring the
 * scale type like any other image.
 *
 * The frames are drawn into one bitmap that the view shows. Playing stops while the view is not
 * attached to a window and goes on when it is attached again.
 */
public class GifImageView extends ImageView {

    private static final String TAG = "GifImageView";
    private static final long FRAME_DELAY_MS = 20;

    private Movie mMovie;
    private Bitmap mFrame;
    private long mMovieStart;
    private boolean mRendering = true;
    /**
     * Increased by every load and by stopRendering, so a download that finishes late is dropped.
     */
    private int mLoadId;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            drawFrame();
            if (mMovie != null && mMovie.duration() > 0 && mRendering) {
                postDelayed(this, FRAME_DELAY_MS);
            }
        }
    };

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Downloads the GIF in the background and shows it once it is decoded. What the view shows
     * stays until then. A URL that cannot be loaded or decoded is logged and leaves the view as
     * it is.
     */
    public void load(final String url) {
        final int loadId = ++mLoadId;
        new Thread(() -> {
            final Movie movie = download(url);
            post(() -> {
                if (loadId != mLoadId) {
                    return;
                }
                if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
                    Log.e(TAG, "could not load gif " + url);
                    return;
                }
                setMovie(movie);
            });
        }).start();
    }

    /**
     * Plays the GIF again after stopRendering, and lets later loads play.
     */
    public void continueRendering() {
        mRendering = true;
        if (mMovie != null) {
            removeCallbacks(mNextFrame);
            post(mNextFrame);
        }
    }

    /**
     * Stops playing, drops the GIF and any load still running, so that an image set afterwards is
     * not overwritten by GIF frames.
     */
    public void stopRendering() {
        mRendering = false;
        mLoadId++;
        removeCallbacks(mNextFrame);
        mMovie = null;
    }

    private void setMovie(Movie movie) {
        removeCallbacks(mNextFrame);
        mMovie = movie;
        mMovieStart = 0;
        mFrame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
        drawFrame();
        setImageBitmap(mFrame);
        if (mRendering && movie.duration() > 0) {
            postDelayed(mNextFrame, FRAME_DELAY_MS);
        }
    }

    /**
     * Draws the frame for the time played so far into the shown bitmap.
     */
    private void drawFrame() {
        if (mMovie == null || mFrame == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        int duration = mMovie.duration();
        mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);

        Canvas canvas = new Canvas(mFrame);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mMovie.draw(canvas, 0, 0);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mMovie != null && mRendering) {
            removeCallbacks(mNextFrame);
            post(mNextFrame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mNextFrame);
        super.onDetachedFromWindow();
    }

    private static Movie download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            byte[] bytes = out.toByteArray();
            return Movie.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            Log.e(TAG, "gif download failed " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
