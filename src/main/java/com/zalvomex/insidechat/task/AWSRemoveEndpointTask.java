/*
 * Deletes an SNS platform endpoint off the main thread. doInBackground takes the first argument as
 * the endpoint ARN, asks the SNS client from AWSController to delete it, and returns true on
 * success.
 */
package com.zalvomex.insidechat.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.amazonaws.services.sns.model.DeleteEndpointRequest;
import com.zalvomex.insidechat.aws.AWSController;

public class AWSRemoveEndpointTask extends AsyncTask<String, Void, Boolean> {

    Context context;

    public AWSRemoveEndpointTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        if (strings.length < 1) {
            return false;
        }
        String arn = strings[0];
        if (TextUtils.isEmpty(arn)) return false;
        try {
            DeleteEndpointRequest del = new DeleteEndpointRequest();
            del.setEndpointArn(arn);
            AWSController.getSNSClient().deleteEndpoint(del);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
