package com.zalvomex.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Two-level bitmap cache shared by every ImageLoader: an in-memory LRU of drawables and a folder
 * of PNG files in the app's cache directory, both keyed by image URL.
 */
public class ImageCache {

    private static final String TAG = "ImageCache";

    private static ImageCache mInstance;

    private final ImageCacheParams mParams;
    private final LruCache<String, BitmapDrawable> mMemoryCache;
    /**
     * URLs that have been handed to a download. ImageLoader adds to it and reads it to avoid
     * downloading one URL twice at the same time.
     */
    private final Set<String> mUrls = Collections.synchronizedSet(new HashSet<String>());

    private ImageCache(ImageCacheParams params) {
        mParams = params;
        mMemoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // In kilobytes, like memCacheSize.
                return Math.max(1, value.getBitmap().getByteCount() / 1024);
            }
        };
    }

    /**
     * The first params passed build the cache; later params are ignored.
     */
    public static synchronized ImageCache getInstance(ImageCacheParams params) {
        if (mInstance == null) {
            mInstance = new ImageCache(params);
        }
        return mInstance;
    }

    public void initDiskCache() {
        if (!mParams.diskCacheDir.exists()) {
            mParams.diskCacheDir.mkdirs();
        }
    }

    public Set<String> getUrls() {
        return mUrls;
    }

    /**
     * Stores the image in memory and on disk.
     */
    public void addBitmapToCache(String url, BitmapDrawable drawable) {
        if (url == null || drawable == null) {
            return;
        }
        mMemoryCache.put(url, drawable);
        OutputStream out = null;
        try {
            out = new FileOutputStream(getDiskFile(url));
            drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e(TAG, "addBitmapToCache: " + url, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public BitmapDrawable getBitmapFromMemCache(String url) {
        if (url == null) {
            return null;
        }
        return mMemoryCache.get(url);
    }

    /**
     * Reads the image from disk, or returns null when it was never stored.
     */
    public Bitmap getBitmapFromDiskCache(String url) {
        if (url == null) {
            return null;
        }
        File file = getDiskFile(url);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Forgets the image in memory and on disk, so the next request downloads it again.
     */
    public void clearImageFromCache(String url) {
        if (url == null) {
            return;
        }
        mMemoryCache.remove(url);
        getDiskFile(url).delete();
        mUrls.remove(url);
    }

    private File getDiskFile(String url) {
        return new File(mParams.diskCacheDir, hashKeyForDisk(url));
    }

    /**
     * URLs hold characters a file name cannot, so the file is named after the MD5 of the URL.
     */
    private static String hashKeyForDisk(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }

    public static class ImageCacheParams {
        final File diskCacheDir;
        /**
         * In kilobytes: an eighth of the memory the app may use.
         */
        final int memCacheSize;

        /**
         * @param uniqueName the name of the cache folder inside the app's cache directory
         */
        public ImageCacheParams(Context context, String uniqueName) {
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
            memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        }
    }
}
