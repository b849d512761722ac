package com.zalvomex.insidechat.model;

/**
 * Reply of the topic lookup: the ARN of the SNS topic with the requested name.
 */
public class ARN {

    private String arn;

    public String getArn() {
        return arn;
    }
}
