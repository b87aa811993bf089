package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for Play services' GoogleSignInClient: the sign-in screen's intent, the silent sign-in
 * with the account already signed in, and signing out (which fails without Play services).
 */
public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    private static final int SIGN_IN_REQUIRED = 4;

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The Play services sign-in screen; GoogleSignIn.getSignedInAccountFromIntent reads its result. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN).setPackage(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_PACKAGE);
        options.putInto(intent);
        return intent;
    }

    /** Succeeds with the account signed in on this device, else fails with SIGN_IN_REQUIRED. */
    public Task<GoogleSignInAccount> silentSignIn() {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        // Returns the stored account unchanged; Play services may refresh its tokens.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account != null) {
            source.setResult(account);
        } else {
            source.setException(new ApiException(new Status(SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED")));
        }
        return source.getTask();
    }

    /** Forgets the account; the task fails with Play services' error when they are not there. */
    public Task<Void> signOut() {
        GoogleSignIn.signedInAccount = null;
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int code = availability.isGooglePlayServicesAvailable(context);
        if (code != ConnectionResult.SUCCESS) {
            source.setException(new ApiException(new Status(code, availability.getErrorString(code))));
        } else {
            source.setResult(null);
        }
        return source.getTask();
    }

    /** Signs out; the stand-in keeps no grant apart from the signed-in account. */
    public Task<Void> revokeAccess() {
        // Only signs out; Play services also revokes the app's granted scopes.
        return signOut();
    }
}
