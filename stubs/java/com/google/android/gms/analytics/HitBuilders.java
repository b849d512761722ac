// Stand-in for Google Analytics for Android (play-services-analytics, not served by the registry): only the members this app calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> params = new HashMap<>();

        public ScreenViewBuilder() {
            params.put("&t", "screenview");
        }

        /**
         * Marks the hit as the start of a new session.
         */
        public ScreenViewBuilder setNewSession() {
            params.put("&sc", "start");
            return this;
        }

        /**
         * Returns a new mutable map on each call.
         */
        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
