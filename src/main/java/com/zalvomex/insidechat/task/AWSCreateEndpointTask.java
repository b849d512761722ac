/*
 * AsyncTask that makes a single createPlatformEndpoint call. doInBackground sends it on a worker
 * thread with the client from AWSController, and onPostExecute then picks the callback on the main
 * thread.
 */
package com.zalvomex.insidechat.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.zalvomex.insidechat.aws.AWSController;

/**
 * Registers the device's FCM token as an endpoint of the SNS platform application. The callback
 * gets the endpoint ARN, or error() when the call throws.
 */
public class AWSCreateEndpointTask extends AsyncTask<Void, Void, String> {

    public interface CreateEndpointCallback {
        void success(String endpointArn);

        void error();
    }

    private final String platformApplicationArn;
    private final String token;
    /**
     * Attached as given to the new endpoint.
     */
    private final String customUserData;
    private final CreateEndpointCallback callback;

    public AWSCreateEndpointTask(String platformApplicationArn, String token, String customUserData, CreateEndpointCallback callback) {
        this.platformApplicationArn = platformApplicationArn;
        this.token = token;
        this.customUserData = customUserData;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            CreatePlatformEndpointRequest request = new CreatePlatformEndpointRequest()
                    .withPlatformApplicationArn(platformApplicationArn)
                    .withToken(token)
                    .withCustomUserData(customUserData);
            return AWSController.getSNSClient().createPlatformEndpoint(request).getEndpointArn();
        } catch (Exception e) {
            // Failures are reported to AWSController before being turned into a null result.
            AWSController.onRequestFailed(e);
            // Null is the failure signal that onPostExecute checks for.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String endpointArn) {
        // isEmpty covers both the null from a thrown call and an empty ARN, so error() also runs
        // when the service returns no ARN.
        if (TextUtils.isEmpty(endpointArn)) {
            callback.error();
        } else {
            callback.success(endpointArn);
        }
    }
}
