package com.garrilin.streannott.background.retrofit;

/**
 * Instagram API (base https://api.instagram.com/v1/). No endpoint is called by the app.
 */
public interface ApiInterfaceInstagram {
}
