/*
 * Collects string parameters into one Android Bundle through chained append calls, then hands that
 * Bundle and an event name to AppController.sendFirebaseAnalyticsLog. Each append method stores
 * its argument under one key from AnalyticsConstants and returns the same builder, so calls can be
 * chained in any order before a final buildAndSend.
 */
package com.garrilin.streannott.analytics;

import static com.garrilin.streannott.analytics.AnalyticsConstants.*;

import android.os.Bundle;

import com.garrilin.streannott.application.AppController;

public class FirebaseAnalyticsBundleBuilder {

    /**
     * Created once per builder; putString replaces any earlier value under the same key, so
     * appending the same field twice keeps only the last value.
     */
    private Bundle bundle;

    public FirebaseAnalyticsBundleBuilder() {
        bundle = new Bundle();
    }

    /**
     * Passes this builder's own Bundle and leaves it as it is, so a second call sends the same
     * entries plus any appended since.
     */
    public void buildAndSend(String eventName) {
        AppController.sendFirebaseAnalyticsLog(eventName, bundle);
    }

    /**
     * Stores under Screen; the two-argument form below lets the caller pick the key instead.
     */
    public FirebaseAnalyticsBundleBuilder appendScreen(String screen){
        bundle.putString(KEY_SCREEN, screen);
        return this;
    }

    /**
     * Uses the given key as it stands, so it can write any key, including one another append
     * method also writes, and it then replaces that value.
     */
    public FirebaseAnalyticsBundleBuilder appendScreen(String key, String screen){
        bundle.putString(key, screen);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendCategoryId(String categoryId){
        bundle.putString(KEY_CATEGORY_ID, categoryId);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendCategoryName(String categoryName){
        bundle.putString(KEY_CATEGORY_NAME, categoryName);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendBannerId(String bannerId){
        bundle.putString(KEY_BANNER_ID, bannerId);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendBannerName(String bannerName){
        bundle.putString(KEY_BANNER_NAME, bannerName);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendVodId(String vodId){
        bundle.putString(KEY_VOD_ID, vodId);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendVodName(String vodName){
        bundle.putString(KEY_VOD_NAME, vodName);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendServiceId(String serviceId){
        bundle.putString(KEY_SERVICE_ID, serviceId);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendServiceName(String serviceName){
        bundle.putString(KEY_SERVICE_NAME, serviceName);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendChannelId(String channelId){
        bundle.putString(KEY_CHANNEL_ID, channelId);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendChannelName(String channelName){
        bundle.putString(KEY_CHANNEL_NAME, channelName);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendContentType(String contentType){
        bundle.putString(KEY_CONTENT_TYPE, contentType);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendContentID(String contentID){
        bundle.putString(KEY_CONTENT_ID, contentID);
        return this;
    }

    /**
     * A null argument is stored as a null entry under the key rather than skipped.
     */
    public FirebaseAnalyticsBundleBuilder appendId(String id){
        bundle.putString(KEY_ID, id);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendType(String type){
        bundle.putString(KEY_TYPE, type);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendClickActionURL(String clickActionURL){
        bundle.putString(KEY_CLICK_ACTION_URL, clickActionURL);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendContentName(String contentName){
        bundle.putString(KEY_CONTENT_NAME, contentName);
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendNewsId(String newsId){
        bundle.putString(KEY_NEWS_ID, newsId );
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendNewsTitle(String newsTitle){
        bundle.putString(KEY_NEWS_TITLE, newsTitle );
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendAction(String action){
        bundle.putString(KEY_ACTION, action );
        return this;
    }

    public FirebaseAnalyticsBundleBuilder appendLoginType(String loginType){
        bundle.putString(KEY_LOGIN_TYPE, loginType );
        return this;
    }
}
