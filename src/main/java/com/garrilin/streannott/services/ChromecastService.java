/*
 * Keeps a foreground media notification in step with the current Google Cast session and turns the
 * notification's buttons into remote playback commands. Every request arrives through
 * onStartCommand: the "startChromecastService" action reads the current session and its media,
 * then a worker thread builds the pending intents and the notification and either enters the
 * foreground state or re-posts it. The button actions seek, play, pause or end the session. A
 * handler loop rebuilds the notification every two seconds, a progress listener refreshes the seek
 * bar, and session and cast listeners either rerun the start path or stop the service; onDestroy
 * and onTaskRemoved undo the registrations and the foreground state.
 */
package com.garrilin.streannott.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.media.app.NotificationCompat;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.garrilin.streannott.R;
import com.garrilin.streannott.chromecast.ExpandedControlsActivity;
import com.garrilin.streannott.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ChromecastService extends Service {

    private static final String TAG = ChromecastService.class.getSimpleName();
    /**
     * Fixed id used by startForeground and by every notify call, so each rebuild or progress
     * refresh replaces the one notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 2131523;

    /**
     * Action strings carried by the pending intents that the notification buttons send back to
     * this service; onStartCommand compares the incoming action against them.
     */
    private static final String REWIND_ACTION = "rewindAction";
    private static final String PLAY_ACTION = "playAction";
    private static final String PAUSE_ACTION = "pauseAction";
    private static final String FAST_FORWARD_ACTION = "fastForwardAction";
    private static final String STOP_ACTION = "stopAction";
    private static final String MAIN_ACTION = "mainAction";
    /**
     * Playback states chosen by getState and read by both layout builders to decide which of play,
     * pause or the progress indicator is visible.
     */
    private static final int BUFFERING = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;

    private CastContext mCastContext;
    private CastSession mCastSession;
    private Context mContext;
    private MediaInfo mediaInfo;
    /**
     * Last state computed by updateMediaData; createNotification passes it to both layouts, so it
     * must be refreshed before a notification is built.
     */
    private int state;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    private PendingIntent pendingIntent;
    private PendingIntent pRewindIntent;
    private PendingIntent pplayIntent;
    private PendingIntent ppauseIntent;
    private PendingIntent pffIntent;
    private PendingIntent pStopIntent;
    /**
     * Holds the most recently built expanded layout so the progress listener can set its seek bar
     * between full rebuilds.
     */
    private RemoteViews expandedNotificationView;
    private Notification notification;
    /**
     * Time in milliseconds of the last progress-driven re-post; the progress listener uses it to
     * throttle re-posts to one per two seconds.
     */
    private long lastNotificationUpdate = 0;
    /**
     * Set once startForeground has been called, so later builds re-post through
     * NotificationManager instead of calling startForeground again.
     */
    private boolean foreground = false;

    private Handler handler;
    private Runnable runnable;
    /**
     * Guards setListener so the progress, cast and session listeners are registered only once per
     * service instance, however many start intents arrive.
     */
    private boolean listenersSet;
    /**
     * The session the progress and cast listeners were attached to; onDestroy removes them from
     * this session, because mCastSession may since have been replaced by onApplicationConnected.
     */
    private CastSession listenerSession;
    private RemoteMediaClient.ProgressListener progressListener;
    private Cast.Listener castListener;
    /**
     * Written in onDestroy and read by the background notification thread so it does not post a
     * notification after the service is gone.
     */
    private volatile boolean destroyed;

    /**
     * Downloads an image over HTTP and decodes it; it returns null when an IOException occurs or
     * when BitmapFactory cannot decode the data. It blocks on the network, and in this class it is
     * reached only through getNotification on the worker threads.
     */
    public static Bitmap getBitmapFromURL(String strURL)
    {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    // The inner finally closes the stream and the outer one disconnects, so both
                    // run whether decoding returns a bitmap or throws.
                    return BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
           Log.e(TAG, "getBitmapFromURL: ", e);
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service supports only being started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The handler and the two-second refresh loop are created only on the first command; later
        // commands reuse them.
        if(handler == null){
            handler = new Handler();
            startCastCheckerHandler();
        }
        // Stored because the anonymous runnables and helper methods use mContext to build intents
        // and to reach CastContext.
        mContext = this;
        Log.i(TAG, "onStartCommand");

        // Start path: it refreshes the session and media, registers listeners once, then builds
        // and posts the notification on a worker thread. onApplicationConnected sends this same
        // action to rerun it.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("startChromecastService")) {
            mCastContext = CastContext.getSharedInstance(mContext);

            if (mCastContext != null) {
                mCastSession = mCastContext.getSessionManager().getCurrentCastSession();

                if (mCastSession != null) {
                    if(!listenersSet) {
                        setListener(mCastContext);
                        listenersSet = true;
                    }

                    // A session without loaded media clears mediaInfo, which makes the worker
                    // thread below return before any notification is built.
                    if (mCastSession.getRemoteMediaClient() != null) {
                        if(mCastSession.getRemoteMediaClient().getMediaInfo() != null){
                            updateMediaData();
                        }else{
                            mediaInfo = null;
                        }

                    }
                }
            }

            // Runs off the calling thread because getNotification may download the cover image
            // through getBitmapFromURL.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // With no current session there is nothing to control, so the service stops
                    // itself.
                    if (mCastSession == null) {
                        stopSelf();
                        return;
                    }

                    if(mediaInfo == null){
                        return;
                    }

                    Intent mainIntent = new Intent(mContext, ExpandedControlsActivity.class);
                    mainIntent.setAction(MAIN_ACTION);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    // Every pending intent uses request code 0, but each intent carries a
                    // different action, so each button gets its own pending intent.
                    pendingIntent = PendingIntent.getActivity(mContext, 0, mainIntent, 0);

                    Intent rewindIntent = new Intent(mContext, ChromecastService.class);
                    rewindIntent.setAction(REWIND_ACTION);
                    pRewindIntent = PendingIntent.getService(mContext, 0, rewindIntent, 0);

                    Intent playIntent = new Intent(mContext, ChromecastService.class);
                    playIntent.setAction(PLAY_ACTION);
                    pplayIntent = PendingIntent.getService(mContext, 0,
                            playIntent, 0);

                    Intent pauseIntent = new Intent(mContext, ChromecastService.class);
                    pauseIntent.setAction(PAUSE_ACTION);
                    ppauseIntent = PendingIntent.getService(mContext, 0,
                            pauseIntent, 0);

                    Intent fastForwardIntent = new Intent(mContext, ChromecastService.class);
                    fastForwardIntent.setAction(FAST_FORWARD_ACTION);

                    pffIntent = PendingIntent.getService(mContext, 0, fastForwardIntent, 0);

                    Intent stopIntent = new Intent(mContext, ChromecastService.class);
                    stopIntent.setAction(STOP_ACTION);

                    pStopIntent = PendingIntent.getService(mContext, 0, stopIntent, 0);

                    // getNotification returns null if building fails, and in that case neither
                    // startForeground nor notify is attempted.
                    notification = getNotification();

                    try{
                        if(notification != null){
                            // The first successful build promotes the service to the foreground;
                            // later builds only replace the posted notification under the same id.
                            if(!foreground){
                                foreground = true;
                                startForeground(NOTIFICATION_ID, notification);
                            }else{
                                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                if(mNotificationManager != null){
                                    mNotificationManager.notify(NOTIFICATION_ID, notification);
                                }
                            }
                        }
                    }catch (Exception e){
                        Log.e(TAG, "startForeground: ", e);
                    }

                }
            }).start();

        } else if (intent != null && intent.getAction() != null && intent.getAction().equals(REWIND_ACTION)) {
            Log.i(TAG, "Clicked Rewind");
            if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {
                // Rewind jumps back 30 seconds from the estimated current position, for example
                // 95000 ms seeks to 65000 ms.
                mCastSession.getRemoteMediaClient()
                        .seek(mCastSession.getRemoteMediaClient()
                                .getApproximateStreamPosition() - 30000);
            }
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals(PLAY_ACTION)) {
            Log.i(TAG, "Clicked Play");
            // Play is sent only while the receiver reports paused, so tapping it in any other
            // state has no effect.
            if (mCastSession != null && mCastSession.getRemoteMediaClient() != null && mCastSession.getRemoteMediaClient().isPaused()) {
                mCastSession.getRemoteMediaClient().play();
            }
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals(PAUSE_ACTION)) {
            Log.i(TAG, "Clicked Play");
            // Pause is sent only while the receiver reports playing.
            if (mCastSession != null && mCastSession.getRemoteMediaClient() != null && mCastSession.getRemoteMediaClient().isPlaying()) {
                mCastSession.getRemoteMediaClient().pause();
            }
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals(FAST_FORWARD_ACTION)) {
            Log.i(TAG, "Clicked Fast Forward");
            if (mCastSession != null && mCastSession.getRemoteMediaClient() != null) {

                // Fast forward jumps 30 seconds ahead, for example 95000 ms seeks to 125000 ms.
                mCastSession.getRemoteMediaClient()
                        .seek(mCastSession.getRemoteMediaClient()
                                .getApproximateStreamPosition() + 30000);
            }
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("stopChromecastService")) {
            Log.i(TAG, "Received Stop Foreground Intent");
            // This action only stops this service; the cast session itself is left running.
            stopForeground(true);
            stopSelf();
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals(STOP_ACTION)) {
            Log.i(TAG, "Clicked Stop");

            // The stop button halts playback on the receiver and then ends the session with
            // stopCasting set to true. The session listener then gets its ending callbacks and
            // stops this service.
            if (mCastSession != null) {
                mCastSession.getRemoteMediaClient().stop();
            }

            mCastContext = CastContext.getSharedInstance(mContext);
            mCastContext.getSessionManager().endCurrentSession(true);
        }

        // START_STICKY asks the system to recreate the service after it is killed; the restart
        // then arrives with a null intent, which matches none of the branches above.
        return START_STICKY;
    }

    /**
     * Refreshes mediaInfo and state from the current session's remote client. Any exception, such
     * as a null session or client, leaves mediaInfo null, and getState then falls back to
     * BUFFERING.
     */
    private void updateMediaData() {
        try{
            mediaInfo = mCastSession.getRemoteMediaClient().getMediaInfo();
        }catch (Exception e){
            mediaInfo = null;
        }

        state = getState();
    }

    /**
     * Paused is checked first, then playing; any other receiver status, such as loading or idle,
     * counts as BUFFERING, which shows the progress indicator. An exception also yields BUFFERING.
     */
    private int getState() {
        try{
            if (mCastSession.getRemoteMediaClient().isPaused()) {
                return PAUSED;
            }else if (mCastSession.getRemoteMediaClient().isPlaying()){
                return PLAYING;
            }else{
                return BUFFERING;
            }
        }catch (Exception e){
            e.printStackTrace();
            return BUFFERING;
        }



    }

    /**
     * Collects the texts and image for the notification from mediaInfo's metadata and builds it
     * with createNotification. Any exception is logged and null is returned, and every caller
     * checks for null before posting.
     */
    private Notification getNotification() {
        try{
            String artistName;
            String channelName;
            String programName;
            Bitmap bitmapHeader = BitmapFactory.decodeResource(getResources(),
                    R.mipmap.default_channel_logo);

            // All three texts start as the app name, so any metadata key that is absent keeps that
            // default.
            programName = channelName = artistName = mContext.getString(R.string.app_name);

            if(mediaInfo != null) {
                if(mediaInfo.getMetadata() != null){
                    if(mediaInfo.getMetadata().getImages() != null && mediaInfo.getMetadata().getImages().size() > 0){
                        // Only the first image of the metadata is used; a failed download falls
                        // back to the bundled logo.
                        bitmapHeader = getBitmapFromURL(mediaInfo.getMetadata().getImages().get(0).getUrl().toString());
                        if (bitmapHeader == null) {
                            bitmapHeader = BitmapFactory.decodeResource
                                    (this.getResources(), R.mipmap.default_channel_logo);
                        }
                    }

                    // The title key fills channelName, which createNotification uses only as the
                    // channel description; the subtitle and artist keys fill the texts that are
                    // shown.
                    if(mediaInfo.getMetadata().containsKey(MediaMetadata.KEY_TITLE)){
                        channelName = mediaInfo.getMetadata().getString(MediaMetadata.KEY_TITLE);
                    }

                    if(mediaInfo.getMetadata().containsKey(MediaMetadata.KEY_SUBTITLE)){
                        programName = mediaInfo.getMetadata().getString(MediaMetadata.KEY_SUBTITLE);
                    }

                    if(mediaInfo.getMetadata().containsKey(MediaMetadata.KEY_ARTIST)){
                        artistName = mediaInfo.getMetadata().getString(MediaMetadata.KEY_ARTIST);
                    }
                }
            }

            return createNotification(artistName, programName, channelName, bitmapHeader, pendingIntent);
        }catch (Exception e){
            Log.e(TAG, "getNotification: ", e);
        }
        return null;


    }

    /**
     * Registers the notification channel on Android O and later, then builds a media-style ongoing
     * notification whose compact and expanded views come from the two layout builders. The artist
     * name becomes the content title and the subtitle the content text.
     */
    private Notification createNotification(final String artistName, final String programName,
                                            final String channelName, final Bitmap bitmapHeader,
                                            final PendingIntent contentIntent) {
        androidx.core.app.NotificationCompat.Builder notificationBuilder;
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "5806a36b2cdc30eb9619f678Cromecast";

        // Channels exist only from Android O; on older versions the channel id passed to the
        // builder has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every rebuild; creating a channel with an id that already exists keeps
            // the user's channel settings and updates only its name and description.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Chromecast " + getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);

            channel.setDescription(channelName);
            channel.enableLights(true);
            channel.setLightColor(Color.BLACK);
            channel.enableVibration(false);
            // Low importance plus no sound and no vibration keeps the frequent rebuilds silent.
            channel.setSound(null, null);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(channel);
            }
        }

        notificationBuilder = new androidx.core.app.NotificationCompat.Builder(mContext, channelId);
        notificationBuilder.setSmallIcon(R.mipmap.default_channel_logo)
                .setContentIntent(contentIntent)
                .setStyle(new NotificationCompat.MediaStyle())
                .setContentTitle(artistName)
                .setContentText(programName)
                .setCustomContentView(prepareNotificationlayout(artistName, bitmapHeader, state))
                .setCustomBigContentView(prepareNotificationLayoutExpanded(artistName, programName,  bitmapHeader, state))
                .setOngoing(true)
                .setLights(Color.BLACK, 500, 500)
                .setDefaults(0);

        return notificationBuilder.build();
    }

    /**
     * Create the extended notification layout, setting the correct title, thumbnail, program name and
     * channel name
     * @param programName - String shown as the notification title
     * @param channelName - String shown as the notification description
     * @param bitmapHeader - corresponding channel bitmap
     * @param state - playback state (buffering, playing or paused)
     * @return RemoteViews
     */
    private RemoteViews prepareNotificationLayoutExpanded(final String programName, final String channelName,
                                                                      final Bitmap bitmapHeader,
                                                                      final int state) {
        // A new RemoteViews is built on every call, so the visibility and click targets always
        // reflect the current state and the latest pending intents.
        RemoteViews expandedNotificationView = new RemoteViews(getPackageName(), R.layout.chromecast_notification_expanded_layout);
        expandedNotificationView.setTextViewText(R.id.chromecast_notification_title, programName);
        expandedNotificationView.setTextViewText(R.id.chromecast_notification_description, channelName);
        expandedNotificationView.setImageViewBitmap(R.id.chromecast_notification_iv,
                bitmapHeader);
        // The click targets are the pending intents built on the worker thread, so this layout
        // must be built after they are assigned, as getNotification is.
        expandedNotificationView.setOnClickPendingIntent(R.id.chromecast_notification_stop,
                pStopIntent);
        expandedNotificationView.setOnClickPendingIntent(R.id.chromecast_notification_play,
                pplayIntent);
        expandedNotificationView.setOnClickPendingIntent(R.id.chromecast_notification_pause,
                ppauseIntent);
        expandedNotificationView.setOnClickPendingIntent(R.id.chromecast_notification_rewind,
                pRewindIntent);
        expandedNotificationView.setOnClickPendingIntent(R.id.chromecast_notification_ff,
                pffIntent);


        try{
            // Only one of play, pause and the progress indicator is shown: BUFFERING shows the
            // indicator, PLAYING shows pause, PAUSED shows play. Any other value leaves the
            // layout's own defaults.
            switch (state) {
                case ChromecastService.BUFFERING:
                    expandedNotificationView.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
                    expandedNotificationView.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
                    expandedNotificationView.setViewVisibility(R.id.chromecast_notification_play_progress, View.VISIBLE);
                    break;
                case ChromecastService.PLAYING:
                    expandedNotificationView.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
                    expandedNotificationView.setViewVisibility(R.id.chromecast_notification_pause, View.VISIBLE);
                    expandedNotificationView.setViewVisibility(R.id.chromecast_notification_play_progress, View.GONE);

                    break;
                case ChromecastService.PAUSED:
                    expandedNotificationView.setViewVisibility(R.id.chromecast_notification_play, View.VISIBLE);
                    expandedNotificationView.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
                    expandedNotificationView.setViewVisibility(R.id.chromecast_notification_play_progress, View.GONE);
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            // On an exception the view falls back to the buffering look, so neither button is left
            // visible by mistake.
            expandedNotificationView.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
            expandedNotificationView.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
            expandedNotificationView.setViewVisibility(R.id.chromecast_notification_play_progress, View.VISIBLE);
            e.printStackTrace();
        }

        // Saved into the field so the progress listener can update this same view's seek bar until
        // the next rebuild replaces it.
        this.expandedNotificationView = expandedNotificationView;
        return expandedNotificationView;
    }

    /**
     * Builds the compact view with the same button wiring and the same state rules as the expanded
     * view, but without a seek bar or description.
     */
    private RemoteViews prepareNotificationlayout(final String programName, final Bitmap bitmapHeader, final int state) {
        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.chromecast_notification_layout);
        notificationView.setTextViewText(R.id.chromecast_notification_name, programName);
        notificationView.setImageViewBitmap(R.id.chromecast_notification_background, bitmapHeader);
        notificationView.setOnClickPendingIntent(R.id.chromecast_notification_stop, pStopIntent);
        notificationView.setOnClickPendingIntent(R.id.chromecast_notification_play, pplayIntent);
        notificationView.setOnClickPendingIntent(R.id.chromecast_notification_pause, ppauseIntent);
        notificationView.setOnClickPendingIntent(R.id.chromecast_notification_rewind, pRewindIntent);
        notificationView.setOnClickPendingIntent(R.id.chromecast_notification_ff, pffIntent);

        try{
            switch (state) {
                case ChromecastService.BUFFERING:
                    notificationView.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
                    notificationView.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
                    notificationView.setViewVisibility(R.id.chromecast_notification_play_progress, View.VISIBLE);
                    break;
                case ChromecastService.PLAYING:
                    notificationView.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
                    notificationView.setViewVisibility(R.id.chromecast_notification_pause, View.VISIBLE);
                    notificationView.setViewVisibility(R.id.chromecast_notification_play_progress, View.GONE);

                    break;
                case ChromecastService.PAUSED:
                    notificationView.setViewVisibility(R.id.chromecast_notification_play, View.VISIBLE);
                    notificationView.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
                    notificationView.setViewVisibility(R.id.chromecast_notification_play_progress, View.GONE);
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            notificationView.setViewVisibility(R.id.chromecast_notification_play, View.GONE);
            notificationView.setViewVisibility(R.id.chromecast_notification_pause, View.GONE);
            notificationView.setViewVisibility(R.id.chromecast_notification_play_progress, View.VISIBLE);
            e.printStackTrace();
        }


        return notificationView;
    }

    /**
     * Method used to set a global listener for the Google Chromecast
     * @param context - the cast context
     */
    private void setListener(CastContext context) {
        // The listeners are attached to this session object, so it is remembered for removal in
        // onDestroy.
        listenerSession = mCastSession;
        progressListener = new RemoteMediaClient.ProgressListener() {
            @Override
            public void onProgressUpdated(long progressMs, long durationMs) {
                try{
                    // Throttle: the view is updated only when more than 2000 ms have passed since
                    // the last update, for example a last update at 10000 skips a callback at
                    // 11500 and accepts one at 12001. It also needs a built view and notification.
                    if (expandedNotificationView != null && lastNotificationUpdate + 2000 <
                            System.currentTimeMillis() && notification != null) {

                        // The stream duration and position in milliseconds are cast to int, giving
                        // the bar's maximum and current value.
                        expandedNotificationView.setProgressBar(R.id.chromecast_notification_seekbar,
                                (int) mCastSession.getRemoteMediaClient().getStreamDuration(),
                                (int) progressMs, false);

                        lastNotificationUpdate = System.currentTimeMillis();

                        NotificationManager mNotificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (mNotificationManager != null && notification != null) {
                            // Re-posts the stored notification under the same id so the
                            // notification shows the updated seek bar without a full rebuild.
                            mNotificationManager.notify(NOTIFICATION_ID, notification);
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        };
        // The second argument is the update interval in milliseconds, here set to the current
        // stream position at registration time.
        mCastSession.getRemoteMediaClient().addProgressListener(progressListener, mCastSession.getRemoteMediaClient().getApproximateStreamPosition());

        castListener = new Cast.Listener() {
            @Override
            public void onApplicationStatusChanged() {
                super.onApplicationStatusChanged();
                if (mCastSession != null) {
                    try {
                        Log.d(TAG, "onApplicationStatusChanged: " + mCastSession.getApplicationStatus());
                        // A status change reruns the start path through onApplicationConnected, so
                        // the notification is rebuilt for the new receiver status.
                        onApplicationConnected(mCastSession);
                    } catch (Exception e) {

                    }

                }
            }

            @Override
            public void onApplicationDisconnected(int errorCode) {
                super.onApplicationDisconnected(errorCode);
                Log.d(TAG, "onApplicationDisconnected: ");
                try {
                    // A disconnected receiver app leaves nothing to control, so the notification
                    // is removed and the service stops.
                    stopForeground(true);
                    stopSelf();
                } catch (Exception e) {

                }
            }
        };
        mCastSession.addCastListener(castListener);

        // Ending, ended, suspended and failed sessions stop the service; starting, started and
        // resumed sessions rerun the start path; resuming only logs.
        mSessionManagerListener = new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionEnded(CastSession castSession, int i) {
                onApplicationDisconnected();
                Log.d(TAG, "onSessionEnded: ");
            }

            @Override
            public void onSessionResumeFailed(CastSession castSession, int i) {
                onApplicationDisconnected();
                Log.d(TAG, "onSessionResumeFailed: ");
            }

            @Override
            public void onSessionResumed(CastSession castSession, boolean b) {
                onApplicationConnected(castSession);
                Log.d(TAG, "onSessionResumed: ");
            }

            @Override
            public void onSessionResuming(CastSession castSession, String s) {

                Log.d(TAG, "onSessionResuming: ");
            }

            @Override
            public void onSessionStartFailed(CastSession castSession, int i) {
                onApplicationDisconnected();
                Log.d(TAG, "onSessionStartFailed: ");
            }

            @Override
            public void onSessionStarted(CastSession castSession, String s) {
                onApplicationConnected(castSession);
                Log.d(TAG, "onSessionStarted: ");
            }

            @Override
            public void onSessionStarting(CastSession castSession) {
                onApplicationConnected(castSession);
                Log.d(TAG, "onSessionStarting: ");
            }

            @Override
            public void onSessionEnding(CastSession castSession) {
                onApplicationDisconnected();
                Log.d(TAG, "onSessionEnding: ");
            }

            @Override
            public void onSessionSuspended(CastSession castSession, int i) {
                onApplicationDisconnected();
                Log.d(TAG, "onSessionSuspended: ");
            }

            private void onApplicationDisconnected() {
                Log.d(TAG, "onApplicationDisconnected: ");

                try {
                    stopForeground(true);
                    stopSelf();
                } catch (Exception e) {

                }
            }
        };

        // Registered on the shared session manager and removed again in onDestroy.
        context.getSessionManager().addSessionManagerListener(
                mSessionManagerListener, CastSession.class);
    }

    /**
     * going to be called when the cast application is already connected
     * @param castSession - the connected session, kept if not null
     */
    private void onApplicationConnected(CastSession castSession) {
        // Adopts the given session when it is not null, then sends the start action back to this
        // service so onStartCommand refreshes media data and the notification.
        Logger.log("Chromecast onApplicationConnected");
        if (castSession != null) {
            mCastSession = castSession;
        }

        Intent disconnectIntent = new Intent(mContext, ChromecastService.class);
        disconnectIntent.setAction("startChromecastService");

        // Starting an already running service delivers the intent to onStartCommand again instead
        // of creating a second instance.
        startService(disconnectIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before cleanup so that a background notification thread still running skips its
        // notify call.
        destroyed = true;

        // Removes every listener that setListener registered; each one is guarded because
        // setListener runs only when a session existed at start.
        if (mCastContext != null && mCastContext.getSessionManager() != null && mSessionManagerListener != null) {
            mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        }

        if (listenerSession != null) {
            if (progressListener != null && listenerSession.getRemoteMediaClient() != null) {
                listenerSession.getRemoteMediaClient().removeProgressListener(progressListener);
            }
            if (castListener != null) {
                listenerSession.removeCastListener(castListener);
            }
        }

        if(handler != null){
            // Stops the two-second refresh loop, which otherwise keeps posting itself.
            handler.removeCallbacks(runnable);
        }

        Log.i(TAG, "In onDestroy");
        try{
            stopForeground(true);
        }catch (Exception e){
            
        }
    }

    /**
     * Schedules the refresh runnable two seconds ahead. The runnable calls this method again at
     * its end, so it repeats every two seconds until onDestroy removes it or no session is left.
     */
    private void startCastCheckerHandler() {
        if (handler != null) {
            if(runnable == null){
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The session is checked after updateMediaData; updateMediaData tolerates
                        // a null session by catching the exception.
                        updateMediaData();

                        if(mCastSession == null){
                            stopForeground(true);
                            stopSelf();
                            return;
                        }

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // The rebuild runs on a new thread because getNotification may
                                    // download an image.
                                    notification = getNotification();

                                    NotificationManager mNotificationManager =
                                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    if (mNotificationManager != null && notification != null && !destroyed) {
                                        mNotificationManager.notify(NOTIFICATION_ID, notification);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        // Re-arms the loop; the runnable object is created only once and reused on
                        // every post.
                        startCastCheckerHandler();
                    }
                };
            }

            handler.postDelayed(runnable, 2000);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // When the user removes the app's task, playback is stopped on the receiver and the
        // session ended with casting stopped, so nothing keeps playing without the app.
        if(mCastSession != null && mCastSession.getRemoteMediaClient() != null){
            mCastSession.getRemoteMediaClient().stop();
        }

        mCastContext = CastContext.getSharedInstance(mContext);
        mCastContext.getSessionManager().endCurrentSession(true);

        // The notification is removed and the service stopped directly, without waiting for the
        // session callbacks.
        stopForeground(true);
        stopSelf();
    }
}
