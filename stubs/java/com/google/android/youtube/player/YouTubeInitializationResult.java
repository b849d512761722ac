// Stand-in for the YouTube Android Player API (not served by the registry): only the members this app calls.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING,
    SERVICE_DISABLED
}
