/*
 * Blocking network helpers: one downloads and decodes an image at reduced size, and the other
 * follows redirects to find the final address of a URL. Both open an HttpURLConnection, disconnect
 * it in a finally block, and fall back instead of throwing: null for the image, and the given URL
 * for resolution.
 */
package com.zalvomex.exo2player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Helper {
    public static Bitmap getBitmapFromURL(String url) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at half width and height, a quarter of the pixels: a 1920x1080 image comes
            // back as 960x540.
            options.inSampleSize = 2;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream in = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in, new Rect(), options);
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL or a network error, gives null; decodeStream
            // can also return null for data it cannot decode.
            return null;
        }
    }

    public static String resolveURL(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(true);

            // resolve url if link is shortened or redirected
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // After the redirects the connection followed, getURL holds the final address, not
                // the one passed in.
                return connection.getURL().toString();
            } else if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
                String location = connection.getHeaderField("location");
                // A missing location header passes null, which fails in new URL, so the call
                // returns null.
                return resolveURL(location);
            } else if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                String location = connection.getHeaderField("location");
                return resolveURL(location);
            } else if (connection.getResponseCode() == 307) {
                String location = connection.getHeaderField("location");
                return resolveURL(location);
            } else {
                return url;
            }
            } finally {
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return url;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return url;
    }
}
