/*
 * Classifies the connection on each broadcast and drives the player activity from the result.
 * Ethernet outranks Wi-Fi, which outranks mobile, and a Wi-Fi link that is metered or on a hotspot
 * address is treated as cellular. The receiver keeps no state: it reads and writes the activity's
 * networkStatus, errorDialog, mVideoView and wait handler. The new state is compared with the
 * stored one before being stored, so networkStatus must always hold the last state seen for the
 * transition checks to work.
 */
package com.garrilin.streannott.activity.players;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.garrilin.streannott.R;
import com.garrilin.streannott.util.ConnectionHelper;
import com.garrilin.streannott.util.Helper;
import com.garrilin.streannott.util.Logger;
import com.garrilin.streannott.util.SharedPreferencesHelper;

/**
 * Turns connectivity broadcasts into one of "Wi-Fi", "3G" or "noNetwork", reacts when that differs
 * from activity.networkStatus, then restarts the stream with the current connection type placed in
 * its URL, unless cellular data with cellular playback off keeps it stopped.
 */
class NetworkReceiver extends BroadcastReceiver {

    final LivePlayerWithAdsActivity activity;

    NetworkReceiver(LivePlayerWithAdsActivity activity) {
        this.activity = activity;
    }

    /**
     * Reads the coarse State (CONNECTED, DISCONNECTED and so on) of one legacy network type.
     */
    private static State stateOf(ConnectivityManager connectivityManager, int type) {
        NetworkInfo info = connectivityManager.getNetworkInfo(type);
        return info != null ? info.getState() : null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("NetworkReceiver OTT onReceive");
        // A null intent is ignored entirely: networkStatus keeps its old value and nothing is
        // restarted.
        if (intent != null) {
            try {

                // get the different network states
                State mobileNetwork = null;
                State wifiNetwork = null;
                State ethernetNetwork = null;
                String networkState = null;

                // If the service is unavailable, all three states stay null and classification
                // falls through to noNetwork, so the Wi-Fi branch never touches the null manager.
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    try {

                        // getNetworkInfo can return null for a radio type the device lacks, and
                        // that state then stays null, which counts as not connected. Each type
                        // is read on its own, so a missing radio still leaves the others set.
                        wifiNetwork = stateOf(connectivityManager, ConnectivityManager.TYPE_WIFI);
                        mobileNetwork = stateOf(connectivityManager, ConnectivityManager.TYPE_MOBILE);
                        ethernetNetwork = stateOf(connectivityManager, ConnectivityManager.TYPE_ETHERNET);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Ethernet is checked first and reported as Wi-Fi, so a device with both a cable
                // and cellular counts as Wi-Fi.
                if (ethernetNetwork != null && ethernetNetwork == State.CONNECTED) {
                    networkState = "Wi-Fi";
                } else if (wifiNetwork != null && State.CONNECTED == wifiNetwork) {
                    // get a handle to wifi manager and obtain the wifi address
                    WifiManager wifiManager = (WifiManager) activity.getApplicationContext().
                            getSystemService(Context.WIFI_SERVICE);
                    String ipAddress = null;
                    if (wifiManager != null) {
                        ipAddress = Formatter.formatIpAddress(wifiManager.
                                getConnectionInfo().getIpAddress());
                    }
                    // metered networks and 172.20.10.x addresses (phone hotspot) count as cellular
                    if (connectivityManager.isActiveNetworkMetered() == false &&
                            (ipAddress == null || ipAddress.contains("172.20.10.") == false)) {
                        networkState = "Wi-Fi";
                    } else {
                        networkState = "3G";
                    }

                } else if (mobileNetwork != null && State.CONNECTED == mobileNetwork) {
                    networkState = "3G";
                } else {
                    networkState = "noNetwork";
                }

                Logger.log("NetworkReceiver OTT  networkStatus 1 " + activity.networkStatus);

                // On the first broadcast networkStatus is null, so this block is skipped. The
                // state is stored and the URL rewrite still runs, even on cellular with cellular
                // playback off.
                if (activity.networkStatus != null) {
                    Logger.log("NetworkReceiver OTT  networkStatus 1 " + activity.networkStatus);
                    if (activity.networkStatus.equals(networkState) == false) {
                        if (networkState.equals("noNetwork")) {
                            // The alert and stop wait 10 seconds and happen only if networkStatus
                            // is still noNetwork by then. A brief drop followed by a broadcast
                            // that stores another state therefore shows nothing.
                            activity.waitForNetworkHandler.postDelayed(() -> {
                                try {
                                    if (activity.networkStatus.equals("noNetwork")) {
                                        // A new alert is shown when none exists or the earlier one
                                        // is no longer showing; in both cases playback is stopped.
                                        if (activity.errorDialog == null) {
                                            activity.errorDialog = Helper.showAlert(activity, activity.getString(R.string.network_problem_title),
                                                    activity.getString(R.string.network_problem_text),
                                                    activity.getString(R.string.ok));
                                            activity.mVideoView.stop();
                                        } else {
                                            if (!activity.errorDialog.isShowing()) {
                                                activity.errorDialog = Helper.showAlert(activity, activity.getString(R.string.network_problem_title),
                                                        activity.getString(R.string.network_problem_text),
                                                        activity.getString(R.string.ok));
                                            }
                                            activity.mVideoView.stop();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }, 10000);
                        } else if (networkState.equals("3G") && (!activity.networkStatus.equals("3G") && SharedPreferencesHelper.getUseCellularDataForPlayback() == false)) {
                            activity.mVideoView.stop();
                            activity.showCellularAlert();
                        } else if (activity.networkStatus.equals("noNetwork")) {
                            if (activity.errorDialog != null) {
                                activity.errorDialog.dismiss();
                            }
                        }
                    }
                    if (networkState.equals("3G") && SharedPreferencesHelper.getUseCellularDataForPlayback() == false) {
                        // on cellular data with cellular playback off, after the move onto it and on
                        // every later broadcast, the stream stays stopped: no URL rewrite below restarts it
                        activity.networkStatus = networkState;
                        return;
                    }
                }

                // Stored before the rewrite so an earlier delayed noNetwork check sees the newest
                // state. This also runs for noNetwork itself.
                activity.networkStatus = networkState;

                String currentConnectionType = null;
                String currentUrl = null;

                if (activity.mVideoView != null) {
                    currentUrl = activity.mVideoView.getCurrentUrl();

                    currentConnectionType = ConnectionHelper.getConnectionType(activity);

                    // Only a local player is rewritten; while a cast session is connected the URL
                    // is left alone. The first of lte, ethernet or wifi found is replaced at every
                    // occurrence with the helper's type. For example, …/wifi/x becomes …/lte/x if
                    // the helper returns lte. A URL with none of these tokens is not restarted.
                    if (currentUrl != null && (activity.mCastSession == null || !activity.mCastSession.isConnected())) {
                        if (currentUrl.contains("lte")) {
                            activity.mVideoView.restartStream(Uri.parse(currentUrl.replace("lte", currentConnectionType)));
                        } else if (currentUrl.contains("ethernet")) {
                            activity.mVideoView.restartStream(Uri.parse(currentUrl.replace("ethernet", currentConnectionType)));
                        } else if (currentUrl.contains("wifi")) {
                            activity.mVideoView.restartStream(Uri.parse(currentUrl.replace("wifi", currentConnectionType)));
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure above is logged rather than thrown out of onReceive, and the nested
                // try also covers the logging call itself.
                try {
                    Logger.logError("NetworkReceiver OTT error ", e);
                } catch (Exception ex) {
                    Logger.logError("NetworkReceiver OTT error ", ex);
                }
            }
        }
    }
}
