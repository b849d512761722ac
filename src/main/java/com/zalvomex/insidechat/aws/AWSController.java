package com.zalvomex.insidechat.aws;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.zalvomex.insidechat.model.AWSKey;

/**
 * Builds the SNS client of the chat (us-east-1) from the temporary key held by
 * AWSKeyManagerSingletone. The client is kept until the key changes.
 */
public class AWSController {

    /**
     * Region and account of the chat's SNS resources (the platform application and the topics).
     */
    static final String SNS_ARN_PREFIX = "arn:aws:sns:us-east-1:000000000000:";

    /**
     * The SNS server; null for the region's own endpoint.
     */
    private static String endpoint;
    private static AWSKey clientKey;
    private static AmazonSNSClient snsClient;

    /**
     * Must not run on the main thread when the returned client is used. Without a key it asks for
     * one and throws IllegalStateException.
     */
    public static synchronized AmazonSNSClient getSNSClient() {
        AWSKey key = AWSKeyManagerSingletone.getInstance().getAWSKey();
        if (key == null) {
            AWSKeyManagerSingletone.getInstance().refresh();
            throw new IllegalStateException("No AWS key");
        }
        if (snsClient == null || key != clientKey) {
            snsClient = new AmazonSNSClient(new BasicSessionCredentials(key.getAccessKeyId(), key.getSecretAccessKey(), key.getSessionToken()));
            snsClient.setRegion(Region.getRegion(Regions.US_EAST_1));
            if (endpoint != null) {
                snsClient.setEndpoint(endpoint);
            }
            clientKey = key;
        }
        return snsClient;
    }

    public static synchronized void setEndpoint(String endpoint) {
        AWSController.endpoint = endpoint;
        snsClient = null;
    }

    /**
     * A call that AWS refused because the temporary key ran out asks for a new key.
     */
    public static void onRequestFailed(Exception e) {
        if (e instanceof AmazonServiceException && "ExpiredToken".equals(((AmazonServiceException) e).getErrorCode())) {
            AWSKeyManagerSingletone.getInstance().refresh();
        }
    }
}
