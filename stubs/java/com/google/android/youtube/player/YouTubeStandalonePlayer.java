// Stand-in for the YouTube Android Player API (not served by the registry): only the members this app calls.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

/**
 * Builds view intents for the YouTube watch page, which the YouTube app (or a browser) opens. The
 * developer key, start time, autoplay and lightbox arguments have no effect.
 */
public final class YouTubeStandalonePlayer {

    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
                                           int timeMillis, boolean autoplay, boolean lightboxMode) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
    }

    /**
     * Opens the video at startIndex. The rest of the list is not queued.
     */
    public static Intent createVideosIntent(Activity activity, String developerKey, List<String> videoIds,
                                            int startIndex, int timeMillis, boolean autoplay, boolean lightboxMode) {
        return createVideoIntent(activity, developerKey, videoIds.get(startIndex), timeMillis, autoplay, lightboxMode);
    }
}
