package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for Play services' GoogleSignInOptions: what the sign-in asks Google for (the account's
 * id, profile and email, an id token or a server auth code for the game's server client id).
 */
public class GoogleSignInOptions {
    /**
     * These default options request nothing in this stub, while Play services' DEFAULT_SIGN_IN
     * asks for the account's id and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().build();

    private boolean requestId;
    private boolean requestProfile;
    private boolean requestEmail;
    private String idTokenClientId;
    private String serverAuthCodeClientId;
    private boolean forceCodeForRefreshToken;

    private GoogleSignInOptions() {
    }

    /** Asks the sign-in screen for what these options request. */
    void putInto(Intent intent) {
        intent.putExtra("request_id", requestId)
                .putExtra("request_profile", requestProfile)
                .putExtra("request_email", requestEmail)
                .putExtra("id_token_client_id", idTokenClientId)
                .putExtra("server_auth_code_client_id", serverAuthCodeClientId)
                .putExtra("force_code_for_refresh_token", forceCodeForRefreshToken);
    }

    public static final class Builder {
        private final GoogleSignInOptions options = new GoogleSignInOptions();

        private Builder() {
        }

        public Builder(GoogleSignInOptions from) {
            options.requestId = from.requestId;
            options.requestProfile = from.requestProfile;
            options.requestEmail = from.requestEmail;
            options.idTokenClientId = from.idTokenClientId;
            options.serverAuthCodeClientId = from.serverAuthCodeClientId;
            options.forceCodeForRefreshToken = from.forceCodeForRefreshToken;
        }

        public Builder requestId() {
            options.requestId = true;
            return this;
        }

        public Builder requestProfile() {
            options.requestProfile = true;
            return this;
        }

        public Builder requestEmail() {
            options.requestEmail = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            options.idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId, boolean forceCodeForRefreshToken) {
            options.serverAuthCodeClientId = serverClientId;
            options.forceCodeForRefreshToken = forceCodeForRefreshToken;
            return this;
        }

        public GoogleSignInOptions build() {
            return new Builder(options).options;
        }
    }
}
