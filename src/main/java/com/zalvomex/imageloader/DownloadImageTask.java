package com.zalvomex.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image (the single execute argument is its URL), stores it in the cache when one
 * is given, and hands it to the callback on the main thread. A failed download gives null.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private static final String TAG = "DownloadImageTask";

    private final ImageCache mCache;
    private final Resources mResources;
    private final ImageLoaderCallback mCallback;

    public DownloadImageTask(ImageCache cache, Resources resources, ImageLoaderCallback callback) {
        mCache = cache;
        mResources = resources;
        mCallback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        String url = urls[0];
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            Log.e(TAG, "doInBackground: " + url, e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "doInBackground: " + url, e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (mCache != null) {
            if (bitmap != null) {
                mCache.addBitmapToCache(url, new BitmapDrawable(mResources, bitmap));
            } else {
                // The download is no longer in progress, so a later request may try again.
                mCache.getUrls().remove(url);
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (mCallback != null) {
            mCallback.imageReady(bitmap);
        }
    }

    public interface ImageLoaderCallback {
        void imageReady(Bitmap newImg);
    }
}
