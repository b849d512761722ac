/*
 * Builds Cast media descriptions for a single video URL. Both public methods fill movie metadata
 * with a title, a subtitle and one image, mark the stream as buffered, and derive the content type
 * from the URL's extension through getMimeType. createMediaQueueItem wraps the result in a
 * one-element queue array. createMediaInfo returns the bare MediaInfo and also stores the title as
 * the artist.
 */
package com.garrilin.streannott.chromecast;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.common.images.WebImage;

public class ChromeCastUtil {

    public static final String MIME_TYPE_ALL = "*/*";
    public static final String MIME_TYPE_VIDEO_HLS = "application/x-mpegurl";
    public static final String MIME_TYPE_VIDEO_MP4 = "video/mp4";
    public static final String MIME_TYPE_VIDEO_UNKNOWN = "video/unknown";

    /**
     * The returned array always holds exactly one item, built with default queue settings.
     */
    public static MediaQueueItem[] createMediaQueueItem(String mediaUrl, String videoName,
                                                        String description, String imageUrl) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, videoName);
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, description);
        mediaMetadata.addImage(new WebImage(Uri.parse(imageUrl)));

        // The media URL is also the content id, and its content type comes from getMimeType.
        MediaInfo mediaInfo = new MediaInfo.Builder(mediaUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(getMimeType(mediaUrl))
                .setMetadata(mediaMetadata)
                .build();

        MediaQueueItem[] items = new MediaQueueItem[1];
        items[0] = new MediaQueueItem.Builder(mediaInfo).build();

        return  items;
    }

    /**
     * Maps the URL's file extension through the platform MIME table. For example, a URL ending in
     * video.mp4 gives the extension mp4, which the table maps to video/mp4.
     */
    private static String getMimeType(String url) {
        // This value is kept only when the extension lookup returns null.
        String type = MIME_TYPE_ALL;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        // unknown extensions fall back to the HLS type
        if (type == null) {
            type = MIME_TYPE_VIDEO_HLS;
        }

        return type;
    }

    public static MediaInfo createMediaInfo(String mediaUrl, String videoName,
                                            String description, String imageUrl) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, videoName);
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, description);
        mediaMetadata.putString(MediaMetadata.KEY_ARTIST, videoName);
        mediaMetadata.addImage(new WebImage(Uri.parse(imageUrl)));

        MediaInfo mediaInfo = new MediaInfo.Builder(mediaUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(getMimeType(mediaUrl))
                .setMetadata(mediaMetadata)
                .build();

        return  mediaInfo;
    }
}
