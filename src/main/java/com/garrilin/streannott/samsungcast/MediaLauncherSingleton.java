package com.garrilin.streannott.samsungcast;

import android.content.Context;

import androidx.annotation.Nullable;

import com.samsung.multiscreen.Service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The media session on the connected Samsung TV: which TV (service), what is streaming (title,
 * subtitle, thumbnail), whether it plays and where. The mini controller reads it and sends its
 * buttons here; observers hear about playing state, progress and newly started streams.
 * While no TV is connected (service is null) the playback commands do nothing.
 */
public class MediaLauncherSingleton {

    private static MediaLauncherSingleton mInstance;

    private final List<OnPlayerStateChangedObserver> playerStateObservers = new CopyOnWriteArrayList<>();
    private final List<OnProgressStateObserver> progressObservers = new CopyOnWriteArrayList<>();
    private final List<OnStreamingStartedObserver> streamingStartedObservers = new CopyOnWriteArrayList<>();

    private Service service;
    private String title;
    private String subtitle;
    private String thumbnail;
    /**
     * null while the playing state is unknown.
     */
    private Boolean playing;
    private int currentProgress;
    private int duration;

    private MediaLauncherSingleton() {
    }

    /**
     * Callers pass the application context, which the SDK's media launcher works in; the SDK
     * stand-in has no launcher, so it is not used.
     */
    public static synchronized MediaLauncherSingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MediaLauncherSingleton();
        }
        return mInstance;
    }

    /**
     * The connected TV, or null.
     */
    public Service getService() {
        return service;
    }

    @Nullable
    public Boolean isVideoPlayerPlaying() {
        return playing;
    }

    /**
     * The playback position in milliseconds.
     */
    public int getCurrentProgress() {
        return currentProgress;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * The URL of the streaming item's image.
     */
    public String getThumbnail() {
        return thumbnail;
    }

    public void play() {
        if (service == null) {
            return;
        }
        setPlaying(true);
    }

    public void pause() {
        if (service == null) {
            return;
        }
        setPlaying(false);
    }

    /**
     * @param position the target position in milliseconds
     */
    public void seekTo(int position) {
        if (service == null) {
            return;
        }
        currentProgress = position;
        for (OnProgressStateObserver observer : progressObservers) {
            observer.onProgressUpdated(currentProgress, duration);
        }
    }

    /**
     * Ends the session with the TV: the service and what was streaming are forgotten and the
     * playing state becomes unknown.
     */
    public void disconnect() {
        service = null;
        title = null;
        subtitle = null;
        thumbnail = null;
        currentProgress = 0;
        duration = 0;
        setPlaying(null);
    }

    private void setPlaying(Boolean isPlaying) {
        playing = isPlaying;
        for (OnPlayerStateChangedObserver observer : playerStateObservers) {
            observer.onStateChanged(isPlaying);
        }
    }

    public void registerObserver(OnPlayerStateChangedObserver observer) {
        playerStateObservers.add(observer);
    }

    public void registerObserver(OnProgressStateObserver observer) {
        progressObservers.add(observer);
    }

    public void registerObserver(OnStreamingStartedObserver observer) {
        streamingStartedObservers.add(observer);
    }

    public void removeObserver(OnPlayerStateChangedObserver observer) {
        playerStateObservers.remove(observer);
    }

    public void removeObserver(OnProgressStateObserver observer) {
        progressObservers.remove(observer);
    }

    public void removeObserver(OnStreamingStartedObserver observer) {
        streamingStartedObservers.remove(observer);
    }
}
