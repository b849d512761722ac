// Stand-in for Facebook Login (facebook-login, com.facebook.login) and Google Sign-In
// (play-services-auth, com.google.android.gms.auth.api.signin), which are not on the build:
// every sign-in ends at once as cancelled, so no social token reaches services/public/social/*.
package com.garrilin.streannott.social;

public final class SocialSignIn {

    public interface Callback {
        void onCancel();
    }

    private SocialSignIn() {
    }

    public static void facebook(Callback callback) {
        callback.onCancel();
    }

    public static void google(Callback callback) {
        callback.onCancel();
    }
}
