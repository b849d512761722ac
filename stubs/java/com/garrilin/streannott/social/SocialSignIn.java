// Stand-in for Facebook Login (facebook-login, com.facebook.login) and Google Sign-In
// (play-services-auth, com.google.android.gms.auth.api.signin), which are not on the build:
// each sign-in answers at once with the network's profile from the settings below and a fresh
// access token, which the app sends to services/public/social/*.
package com.garrilin.streannott.social;

import java.util.UUID;

public final class SocialSignIn {

    /** The signed-in user of each network: e-mail, first name, last name. */
    private static final String[] FACEBOOK_PROFILE = {"facebook.viewer@example.com", "Fay", "Booker"};
    private static final String[] GOOGLE_PROFILE = {"google.viewer@example.com", "Gus", "Gold"};

    public interface Callback {
        void onSuccess(Profile profile);
    }

    /** A network's user as the sign-in answers it, with the access token of this sign-in. */
    public static final class Profile {
        private final String email;
        private final String firstName;
        private final String lastName;
        private final String token;

        private Profile(String[] settings) {
            this.email = settings[0];
            this.firstName = settings[1];
            this.lastName = settings[2];
            this.token = UUID.randomUUID().toString();
        }

        public String getEmail() {
            return email;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getToken() {
            return token;
        }
    }

    private SocialSignIn() {
    }

    public static void facebook(Callback callback) {
        callback.onSuccess(new Profile(FACEBOOK_PROFILE));
    }

    public static void google(Callback callback) {
        callback.onSuccess(new Profile(GOOGLE_PROFILE));
    }
}
