/*
 * Builds an ExoPlayer MediaSource for a stream URI, picking a SmoothStreaming, DASH, HLS or
 * progressive extractor source by stream type. A caller first passes the URI and an explicit or
 * inferred type to setUri, then calls getMediaSource. The call order matters because
 * getMediaSource reads both fields that setUri stores. Every data source factory handed out uses
 * the fixed user agent and the one DefaultBandwidthMeter created in the constructor.
 */
package com.garrilin.streannott.activity.players.preview;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garrilin.streannott.util.Logger;

public class ExoPlayerMediaSourceBuilder {
    /**
     * Fixed user-agent header sent by both data source factories below.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36";

    private Uri uri;
    private int streamType;
    private Context context;

    private DefaultBandwidthMeter bandwidthMeter;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the builder, so
     * that thread must have one. It is handed to ExtractorMediaSource as its event handler.
     */
    private Handler mainHandler = new Handler();

    public ExoPlayerMediaSourceBuilder(Context context) {
        this.context = context;
        bandwidthMeter = new DefaultBandwidthMeter();
    }

    public void setUri(Uri uri, int type) {
        Logger.log("ExoPlayerMediaSourceBuilder streamType " + type);
        this.uri = uri;
        // -1 asks for inference from the extension of the last path segment. For example, a URI
        // ending in playlist.m3u8 yields C.TYPE_HLS, and an unrecognised extension yields
        // C.TYPE_OTHER.
        if (type == -1) {
            streamType = Util.inferContentType(uri.getLastPathSegment());
        } else {
            streamType = type;
        }
    }

    public MediaSource getMediaSource(boolean skipBandwithMeter) {

        MediaSource mediaSource;
        // For SS and DASH, media segments load through getDataSourceFactory. The manifest loads
        // through a DefaultDataSourceFactory that wraps the HTTP factory, and that HTTP factory is
        // where skipBandwithMeter can drop the meter.
        switch (streamType) {
            case C.TYPE_SS:
                mediaSource = new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(getDataSourceFactory(skipBandwithMeter)),
                        new DefaultDataSourceFactory(context, null, getHttpDataSourceFactory(skipBandwithMeter))).createMediaSource(uri);
                break;
            case C.TYPE_DASH:
                mediaSource = new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(getDataSourceFactory(skipBandwithMeter)),
                        new DefaultDataSourceFactory(context, null, getHttpDataSourceFactory(skipBandwithMeter))).createMediaSource(uri);
                break;
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource.Factory(getDataSourceFactory(skipBandwithMeter)).createMediaSource(uri);
                break;
            case C.TYPE_OTHER:
                mediaSource = new ExtractorMediaSource(uri, getDataSourceFactory(skipBandwithMeter), new DefaultExtractorsFactory(), mainHandler, null);
                break;
            // Any other value, including an explicit type argument that is not one of the four
            // cases, ends here with an exception.
            default: {
                throw new IllegalStateException("Unsupported type: " + streamType);
            }
        }

        return mediaSource;
    }

    /**
     * Builds a DefaultDataSourceFactory with the fixed user agent and the shared meter. It serves
     * http(s) URIs as well as local file, asset and content URIs.
     */
    private DataSource.Factory getDataSourceFactory(boolean skipBandwithMeter) {

        return new DefaultDataSourceFactory(context, USER_AGENT, bandwidthMeter);
    }

    /**
     * Returns a plain HTTP factory. When skipBandwithMeter is true it gets no meter, so its
     * transfers do not feed the shared bandwidth estimate.
     */
    private DataSource.Factory getHttpDataSourceFactory(boolean skipBandwithMeter) {

        return new DefaultHttpDataSourceFactory(USER_AGENT, skipBandwithMeter ? null : bandwidthMeter);
    }

}
