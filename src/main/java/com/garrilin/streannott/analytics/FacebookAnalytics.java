package com.garrilin.streannott.analytics;

import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.garrilin.streannott.application.AppController;

/**
 * Static helpers that fill a Bundle with standard App Events parameters and log through the logger
 * held by AppController.
 */
public class FacebookAnalytics {

    /**
     * Logs a customer's activity for analytics and event reporting.
     *
     * @param contentType protocol of the viewed content.
     * @param content Details about the viewed content, such as the URL or title.
     * @param contentId ID of the viewed content
     * @param currency Currency (in ISO 4217 format such as "USD") for the value (an amount) that is attached to this content view.
     * @param valueToSum Numerical value that is attached to this content view. Set to '0' if not applicable.
     */
    public static void logViewedContentEvent(String contentType, String content, String contentId, String currency, double valueToSum){
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        // The currency goes with valueToSum to describe the amount. Strings are put as given,
        // including null.
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);

        AppController.getFacebookLogger().logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT,
                valueToSum,
                params);
    }

    /**
     * Logs a customer's activity for analytics and event reporting.
     *
     * @param registrationMethod name of the registration method
     */
    public static void logCompletedRegistrationEvent(String registrationMethod){
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);

        // This event carries no value-to-sum, only the method parameter.
        AppController.getFacebookLogger().logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION,
                params);
    }

    /**
     * Logs a customer's activity for analytics and event reporting.
     *
     * @param contentType protocol of the rated content.
     * @param content Details about the rated content, such as the URL or title.
     * @param contentId ID of the rated content
     * @param maxRatingValue maximum value for the numeric rating.
     * @param valueToSum Numerical rating value that is attached to this content view.
     */
    public static void logRatedEvent(String contentType, String content, String contentId, int maxRatingValue, double valueToSum){
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        // The maximum is stored as an int, while the rating itself goes in valueToSum, for example
        // 4 out of a max of 5.
        params.putInt(AppEventsConstants.EVENT_PARAM_MAX_RATING_VALUE,maxRatingValue);

        AppController.getFacebookLogger().logEvent(AppEventsConstants.EVENT_NAME_RATED,
                valueToSum,
                params);
    }
}
