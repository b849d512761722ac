package com.zalvomex.insidechat.aws;

import android.text.TextUtils;

import com.zalvomex.insidechat.model.AWSKey;
import com.zalvomex.insidechat.task.AWSCreateEndpointTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds what the chat needs for SNS: the temporary AWS key (fetched by the app, which is asked for a
 * new one through RefreshCallback), the device's FCM token and ids, and the platform endpoint ARN
 * once it is created. Endpoint requests made before the key and the token are known wait for them.
 * Callbacks run on the main thread.
 */
public class AWSKeyManagerSingletone {

    public interface RefreshCallback {
        void refresh();
    }

    private static AWSKeyManagerSingletone instance;

    private AWSKey awsKey;
    private RefreshCallback refreshCallback;
    private String deviceId;
    private String fcmToken;
    private String googleApiId;
    private String endpointARN;
    private boolean creatingEndpoint;
    private final List<AWSCreateEndpointTask.CreateEndpointCallback> pendingCallbacks = new ArrayList<>();

    private AWSKeyManagerSingletone() {
    }

    public static synchronized AWSKeyManagerSingletone getInstance() {
        if (instance == null) {
            instance = new AWSKeyManagerSingletone();
        }
        return instance;
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    /**
     * Asks the app for a new AWS key.
     */
    public void refresh() {
        if (refreshCallback != null) {
            refreshCallback.refresh();
        }
    }

    public AWSKey getAWSKey() {
        return awsKey;
    }

    public void setAWSKey(AWSKey awsKey) {
        this.awsKey = awsKey;
        createEndpointIfReady();
    }

    /**
     * @param deviceId    the device's id, stored with the endpoint
     * @param fcmToken    the FCM registration token the endpoint delivers to
     * @param googleApiId names the SNS platform application of the app
     */
    public void prepare(String deviceId, String fcmToken, String googleApiId) {
        this.deviceId = deviceId;
        this.fcmToken = fcmToken;
        this.googleApiId = googleApiId;
        createEndpointIfReady();
    }

    public String getEndpointARN() {
        return endpointARN;
    }

    /**
     * Calls back with the endpoint ARN, creating the endpoint first if there is none yet.
     */
    public void getEndPointTask(AWSCreateEndpointTask.CreateEndpointCallback callback) {
        if (!TextUtils.isEmpty(endpointARN)) {
            callback.success(endpointARN);
            return;
        }
        pendingCallbacks.add(callback);
        createEndpointIfReady();
    }

    private void createEndpointIfReady() {
        if (creatingEndpoint || pendingCallbacks.isEmpty() || awsKey == null || TextUtils.isEmpty(fcmToken)) {
            return;
        }
        creatingEndpoint = true;
        new AWSCreateEndpointTask(AWSController.SNS_ARN_PREFIX + "app/GCM/" + googleApiId, fcmToken, deviceId,
                new AWSCreateEndpointTask.CreateEndpointCallback() {
                    @Override
                    public void success(String endpointArn) {
                        creatingEndpoint = false;
                        endpointARN = endpointArn;
                        List<AWSCreateEndpointTask.CreateEndpointCallback> callbacks = new ArrayList<>(pendingCallbacks);
                        pendingCallbacks.clear();
                        for (AWSCreateEndpointTask.CreateEndpointCallback c : callbacks) {
                            c.success(endpointArn);
                        }
                    }

                    @Override
                    public void error() {
                        creatingEndpoint = false;
                        List<AWSCreateEndpointTask.CreateEndpointCallback> callbacks = new ArrayList<>(pendingCallbacks);
                        pendingCallbacks.clear();
                        for (AWSCreateEndpointTask.CreateEndpointCallback c : callbacks) {
                            c.error();
                        }
                    }
                }).execute();
    }
}
