/*
 * Loads bitmaps for URLs into ImageViews, or to a callback when no view is given, looking first in
 * the memory cache, then the disk cache, and otherwise starting a DownloadImageTask. Each setImage
 * call marks the view with a fresh token in a weak map, and later retries and attach listeners
 * check that token so only the newest request for a view acts. A shared URL set seeded from the
 * cache stops a second view request for the same URL from downloading again; it retries after a
 * delay instead. Downloads wait for the view to be attached to a window, and a task not yet
 * started is cancelled on detach.
 */
package com.zalvomex.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ImageLoader {

    private static final String TAG = "ImageLoader";
    private final ImageCache cache;
    private final Context mContext;
    private Set<String> urls;
    private GetImageCallback mCallback;
    /**
     * Holds the token from each view's latest setImage call; keys are weak so a discarded view is
     * not held, and tokens are compared by identity.
     */
    private final Map<ImageView, Object> mBindings = new WeakHashMap<>();

    private static ImageLoader mInstance;

    public ImageLoader(Context context) {
        cache = ImageCache.getInstance(new ImageCache.ImageCacheParams(context,
                context.getPackageName()));
        // The disk cache is initialised before its URL set is read to seed urls.
        cache.initDiskCache();
        urls = cache.getUrls();
        mContext = context;
    }

    /**
     * Created lazily without locking; the context of the first call is kept and later contexts are
     * ignored.
     */
    public static ImageLoader getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new com.zalvomex.imageloader.ImageLoader(context);
        }
        return mInstance;
    }

    public void setImage(final ImageView imageView, final String url){
        setImage( imageView,  url,true);
    }

    /**
     * With useCache false, both cache lookups and the in-progress check are skipped, and the task
     * gets no cache.
     */
    public void setImage(final ImageView imageView, final String url, final boolean useCache){
        // Each call rebinds the view, so what an earlier call left waiting for it is dropped.
        final Object binding = new Object();
        if (imageView != null)
            mBindings.put(imageView, binding);
        if (useCache) {
            if (getImageFromCache(imageView, url)) return;
            if (getImageFromDisk(imageView, url)) return;
        }
        Log.d(TAG, "setImage: " + url);
        // Example: two views ask for the same uncached URL; the first adds it to urls and
        // downloads, the second lands here and retries 500 ms after attach, looping until a cache
        // lookup hits or the URL leaves urls, unless a newer call rebinds the view.
        if (imageView != null && (useCache && urls.contains(url))) {
            //don't attempt download while one is in progress
            View.OnAttachStateChangeListener retry = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    imageView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A view rebound in the meantime is skipped, so a stale retry cannot
                            // overwrite a newer image.
                            if (mBindings.get(imageView) == binding)
                                setImage(imageView, url);
                        }
                    }, 500);
                    // One-shot, so later attaches do not schedule more retries.
                    imageView.removeOnAttachStateChangeListener(this);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            };
            // An attached view has a window token, so retry at once; otherwise wait for attach.
            if (imageView.getWindowToken() != null)
                retry.onViewAttachedToWindow(imageView);
            else
                imageView.addOnAttachStateChangeListener(retry);
            return;
        }
        // Recorded before the task starts so requests that follow see the URL as in progress.
        if (useCache)
            urls.add(url);

        final DownloadImageTask imgTask =
                new DownloadImageTask((useCache) ? cache : null, mContext.getResources(),
                        new DownloadImageTask.ImageLoaderCallback() {
                            @Override
                            public void imageReady(Bitmap newImg) {
                                if (newImg != null) {
                                    if (imageView != null) {
                                        imageView.invalidate();
                                        imageView.setImageBitmap(newImg);
                                        imageView.requestLayout();
                                    }else{
                                        // With no view, the result goes to the shared mCallback
                                        // set by getImage.
                                        mCallback.bitmap(newImg);
                                    }
                                }

                            }
                        });
        if (imageView != null) {
            imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    if (mBindings.get(imageView) != binding) {
                        // The view has been bound again since, so this task is dropped.
                        imageView.removeOnAttachStateChangeListener(this);
                        // Only a task that never started is cancelled, and its URL is released so
                        // another request can download it; a running task is left to finish.
                        if (imgTask.getStatus() == AsyncTask.Status.PENDING) {
                            imgTask.cancel(false);
                            if (useCache)
                                urls.remove(url);
                        }
                        return;
                    }
                    if (imgTask.isCancelled()) {
                        execute(imgTask, url);
                    } else if (imgTask.getStatus() != AsyncTask.Status.FINISHED && imgTask.getStatus() != AsyncTask.Status.RUNNING) {
                        execute(imgTask, url);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    // Only a task not yet started is cancelled; the attach listener stays
                    // registered and tries it again on reattach.
                    if (imgTask.getStatus() == AsyncTask.Status.PENDING) {
                        imgTask.cancel(false);
                    }
                }
            });
            // An unattached view leaves the start to its attach listener.
            if (imageView.getWindowToken() != null) {
                execute(imgTask, url);
            }
        }else{
            execute(imgTask, url);
        }
    }

    private boolean getImageFromDisk(ImageView imageView, String url) {
        Bitmap newImg = cache.getBitmapFromDiskCache(url);
        if (newImg != null) {
            if(imageView!=null) {
                imageView.setImageBitmap(newImg);
            }else{
                mCallback.bitmap(newImg);
            }
            return true;
        }
        return false;
    }

    private boolean getImageFromCache(ImageView imageView, String url) {
        BitmapDrawable newImg = cache.getBitmapFromMemCache(url);
        if (newImg != null) {
            if(imageView!=null) {
                imageView.setImageDrawable(newImg);
            }else{
                mCallback.bitmap(newImg.getBitmap());
            }
            return true;
        }
        return false;
    }

    private void execute(DownloadImageTask imgTask, String url) {
        try {
            // If the thread pool call throws, it falls back to the default executor; a second
            // failure is swallowed and the image stays unset.
            imgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } catch (Exception e) {
            try {
                imgTask.execute(url);
            } catch (Exception e2) {
                //ignore
            }
        }
    }

    public void removeImageFromCache(String image) {
        if (cache != null) {
            // Clearing runs on a new thread, off the caller's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    cache.clearImageFromCache(image);
                }
            }).start();
        }
    }

    public void getImage(String url, @NonNull GetImageCallback callback){
        // Because this single field is shared, a result arriving after a later getImage call goes
        // to that later callback.
        mCallback = callback;
        setImage(null, url);
    }
    public interface GetImageCallback {
        void bitmap(Bitmap bitmap);
    }

}
