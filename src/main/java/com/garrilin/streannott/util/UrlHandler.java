/*
 * Supplies the server endpoints the app calls, preferring values configured on AppController and
 * falling back to fixed defaults.
 */
package com.garrilin.streannott.util;

import com.garrilin.streannott.application.AppController;

public class UrlHandler {
    //region public methods

    public static String getBaseUrl() {
        if (!android.text.TextUtils.isEmpty(AppController.getServerBaseUrl()))
            return AppController.getServerBaseUrl();
        return "https://ott.platform.example/web/";
    }

    public static String getLoadbalancerUrl() {
        if (!android.text.TextUtils.isEmpty(AppController.getLoadbalancerUrl()))
            return AppController.getLoadbalancerUrl();
        return "https://ott.platform.example/loadbalancer/";
    }

    public static String getBuyWebUrl() {
        if (!android.text.TextUtils.isEmpty(AppController.getBuyWebUrl()))
            return AppController.getBuyWebUrl();
        return "https://ott.platform.example/web/buy";
    }

    public static String getInsideAdUrl() {
        if (!android.text.TextUtils.isEmpty(AppController.getInsideAdUrl()))
            return AppController.getInsideAdUrl();
        return "http://unsecure.platform.example/inside-ad-ima?";
    }

    //endregion
}
