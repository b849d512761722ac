package com.garrilin.streannott.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.garrilin.streannott.R;
import com.garrilin.streannott.model.content.TicketReservation;
import com.garrilin.streannott.model.user.Device;

/**
 * Network state and the URLs of streams and downloads. Streams are requested from the load
 * balancer, which redirects to the server that serves them (the player follows redirects); API
 * downloads go to the server base URL. Both come from UrlHandler.
 */
public class ConnectionHelper {

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showNetworkProblemDialog(Context context) {
        Helper.showAlert(context, context.getString(R.string.network_problem_title),
                context.getString(R.string.network_problem_text), context.getString(R.string.ok));
    }

    /**
     * @return "wifi", "ethernet" or "lte" (any mobile network) for the active connection; "wifi"
     * when the type is unknown
     */
    public static String getConnectionType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        if (networkInfo != null) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ethernet";
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_WIMAX:
                    return "lte";
            }
        }
        return "wifi";
    }

    //region stream URLs

    public static String getChannelURL(String channelId) {
        return UrlHandler.getLoadbalancerUrl() + "channel/" + channelId;
    }

    /**
     * @param externalStreamType the publishing point's external stream type; null or empty for a
     *                           stream of the platform itself
     */
    public static String getRadioURL(String radioId, String externalStreamType) {
        String url = UrlHandler.getLoadbalancerUrl() + "radio/" + radioId;
        if (!android.text.TextUtils.isEmpty(externalStreamType)) {
            url += "?externalStreamType=" + Uri.encode(externalStreamType);
        }
        return url;
    }

    public static String getVodURL(String vodId) {
        return UrlHandler.getLoadbalancerUrl() + "vod/" + vodId;
    }

    public static String getEpisodeURL(String showId, String episodeId) {
        return UrlHandler.getLoadbalancerUrl() + "show/" + showId + "/episode/" + episodeId;
    }

    /**
     * A recorded TV program of the channel archive.
     */
    public static String getProgramURL(String programId) {
        return UrlHandler.getLoadbalancerUrl() + "tvprogram/" + programId;
    }

    /**
     * One of the user's own recordings.
     */
    public static String getRecordingURL(String recordingId) {
        return UrlHandler.getLoadbalancerUrl() + "recording/" + recordingId;
    }

    /**
     * An inside-live event's stream, by the event id.
     */
    public static String getInsideLiveURL(String streamingId) {
        return UrlHandler.getLoadbalancerUrl() + "insidelive/" + streamingId;
    }

    /**
     * Adds what the load balancer needs to the stream URL: the access token, the device (MAC address
     * and kind), the connection type ("wifi", "ethernet" or "lte", rewritten by the player when the
     * network changes) and, when above 0, the start position in ms.
     */
    public static Uri generateURL(Uri streamUri, long startPosition, Device device, String connectionType, Context context) {
        Uri.Builder builder = streamUri.buildUpon();
        String token = SharedPreferencesHelper.getAccessToken();
        if (token != null) {
            builder.appendQueryParameter("token", token);
        }
        if (device != null) {
            if (device.getMacAddress() != null) {
                builder.appendQueryParameter("deviceId", device.getMacAddress());
            }
            if (device.getKind() != null) {
                builder.appendQueryParameter("deviceKind", device.getKind());
            }
        }
        if (connectionType != null) {
            builder.appendQueryParameter("connection", connectionType);
        }
        if (startPosition > 0) {
            builder.appendQueryParameter("start", String.valueOf(startPosition));
        }
        return builder.build();
    }

    /**
     * generateURL for the stored device and the current connection, from the start.
     */
    public static Uri generateURL(Context context, String url) {
        return generateURL(Uri.parse(url), 0L, SharedPreferencesHelper.getDevice(), getConnectionType(context), context);
    }

    //endregion

    //region downloads

    /**
     * The ticket's .pkpass file; the download must send the Authorization header.
     */
    public static String getTicketURL(TicketReservation reservation) {
        return UrlHandler.getBaseUrl() + "services/user/reservations/" + reservation.getId() + "/pkpass";
    }

    /**
     * Base URL (ending in "/") of the selfie-ad upload API.
     */
    public static String getUploadSelfieAdURL() {
        return UrlHandler.getBaseUrl();
    }

    //endregion
}
