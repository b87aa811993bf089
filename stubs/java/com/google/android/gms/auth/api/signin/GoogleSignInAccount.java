package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for Play services' GoogleSignInAccount: the signed-in account as the sign-in screen
 * described it in its result (GoogleSignIn.EXTRA_*).
 */
public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final String idToken;
    private final String serverAuthCode;

    GoogleSignInAccount(Intent data) {
        // Each extra is read as given, whatever the options asked for, while Play services gives
        // no email unless requestEmail was set.
        email = data.getStringExtra(GoogleSignIn.EXTRA_EMAIL);
        displayName = data.getStringExtra(GoogleSignIn.EXTRA_DISPLAY_NAME);
        idToken = data.getStringExtra(GoogleSignIn.EXTRA_ID_TOKEN);
        serverAuthCode = data.getStringExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE);
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
