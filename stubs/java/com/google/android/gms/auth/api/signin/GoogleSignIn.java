package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for Play services' GoogleSignIn. The sign-in screen (GoogleSignInClient.getSignInIntent)
 * answers with the account in the EXTRA_* extras, or with EXTRA_STATUS_CODE when it failed; no
 * answer at all means the player closed it (SIGN_IN_CANCELLED). The account of the last sign-in
 * stays signed in, for this process, until signOut.
 */
public final class GoogleSignIn {
    public static final String EXTRA_STATUS_CODE = "status_code";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_SERVER_AUTH_CODE = "server_auth_code";
    private static final int SIGN_IN_CANCELLED = 12501;

    /**
     * Kept in memory only, so it is lost with the process; Play services keeps the last account
     * across restarts.
     */
    static volatile GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        if (data == null) {
            source.setException(new ApiException(new Status(SIGN_IN_CANCELLED, "SIGN_IN_CANCELLED")));
        } else if (data.getIntExtra(EXTRA_STATUS_CODE, 0) != 0) {
            source.setException(new ApiException(new Status(data.getIntExtra(EXTRA_STATUS_CODE, 0))));
        } else {
            signedInAccount = new GoogleSignInAccount(data);
            source.setResult(signedInAccount);
        }
        return source.getTask();
    }
}
