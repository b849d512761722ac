package com.garrilin.streannott.analytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garrilin.streannott.application.AppController;
import com.garrilin.streannott.util.Logger;

import java.util.Map;

/**
 * Wraps the Tracker from AppController. The instance is created on the first getInstance call,
 * with no locking.
 */
public class GoogleAnalyticsSingleton {
    private static GoogleAnalyticsSingleton mInstance;

    private final Tracker mTracker;

    private GoogleAnalyticsSingleton() {
        mTracker = AppController.getTracker();
    }

    public static GoogleAnalyticsSingleton getInstance() {

        if(mInstance == null)
            mInstance = new GoogleAnalyticsSingleton();

        return mInstance;
    }

    /**
     * Send analytics event to Google Analytics State
     *
     * @param screenName Screen name
     * @param Title      Event title
     * @param appControl App installer id
     */
    public void sendScreenNameToAnalytics(String screenName, String Title, String appControl) {
        Logger.log("sendScreenNameToAnalytics " + screenName);

        // Values set on the Tracker stay on it and go with every later hit. For example, a page
        // set by sendLearnMoreToAnalytics is still attached when this method sends, unless
        // overwritten.
        mTracker.setScreenName(screenName);
        mTracker.setTitle(Title);
        mTracker.setAppName("YOUR_APP_ID");
        mTracker.setAppInstallerId(appControl);

        //Android screen colors
        mTracker.setScreenColors("android");

        // setNewSession marks each of these hits as starting a new session.
        Map<String, String> params = new HitBuilders.ScreenViewBuilder().setNewSession().build();

        mTracker.send(params);
    }

    /**
     * Send end session state to google analytics
     */
    public void endSessionAnalytics() {
        Map<String, String> params = new HitBuilders.ScreenViewBuilder().setNewSession().build();
        Logger.log("endSessionAnalytics ");
        // "&sc" is the session control field. This overwrites the "start" that setNewSession put
        // in, so the hit ends the session instead.
        params.put("&sc", "end");
        mTracker.send(params);
    }

    /**
     * Send play inside ad state to google analytics
     */
    public void sendPlayInsideAdToAnalytics(String appControl, String screenName, String Title, String rootCategory) {

        mTracker.setClientId(appControl);
        mTracker.setScreenName(screenName);
        mTracker.setTitle(Title);
        mTracker.setPage(rootCategory);
        mTracker.setAppName("YOUR_APP_ID");
        // The installer id field is used as a tag for the kind of event, here "PlayInsideAd".
        mTracker.setAppInstallerId("PlayInsideAd");

        //Android screen colors
        mTracker.setScreenColors("android");

        Map<String, String> params = new HitBuilders.ScreenViewBuilder().setNewSession().build();
        mTracker.send(params);
    }

    /**
     * Send state when click learn more in analytics
     */
    public void sendLearnMoreToAnalytics(String appControl, String screenName, String Title, String rootCategory) {
        mTracker.setClientId(appControl);
        mTracker.setScreenName(screenName);
        mTracker.setTitle(Title);
        mTracker.setPage(rootCategory);
        mTracker.setAppName("YOUR_APP_ID");
        // The same field tags this hit as "LearnMore".
        mTracker.setAppInstallerId("LearnMore");

        //Android screen colors
        mTracker.setScreenColors("android");

        Map<String, String> params = new HitBuilders.ScreenViewBuilder().setNewSession().build();
        mTracker.send(params);
    }

    /**
     * Send state when start inside live event in analytics
     */
    public void sendInsideLiveEventToAnalytics(String Title) {
        mTracker.setTitle(Title);
        mTracker.setAppName("YOUR_APP_ID");
        mTracker.setAppInstallerId("StartInsideLiveEvent");

        //Android screen colors
        mTracker.setScreenColors("android");

        Map<String, String> params = new HitBuilders.ScreenViewBuilder().setNewSession().build();
        mTracker.send(params);
    }

    /**
     * Send state when click one notification in analytics
     */
    public void sendClickNotificationToAnalytics(String Title, String Id) {
        // These fields are sent with the hit below.
        mTracker.setAppName("YOUR_APP_ID");
        mTracker.setTitle(Title);
        mTracker.setClientId(Id);
        mTracker.setAppInstallerId("DeepLinkNotification");

        //Android screen colors
        mTracker.setScreenColors("android");

        Map<String, String> params = new HitBuilders.ScreenViewBuilder().setNewSession().build();
        mTracker.send(params);
    }
}
