package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager. A login starts the Facebook login screen for a
 * result (ACTION_LOGIN with the app id and the permissions); the screen answers RESULT_OK with
 * EXTRA_ACCESS_TOKEN (and EXTRA_GRAPH_DOMAIN), EXTRA_ERROR on a failure, or RESULT_CANCELED when
 * the player backs out. The answer reaches the callback through the CallbackManager the app hands
 * the activity result to.
 */
public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_GRAPH_DOMAIN = "graph_domain";
    public static final String EXTRA_ERROR = "error_message";
    public static final int LOGIN_REQUEST_CODE = 0xFB01;

    private static final LoginManager instance = new LoginManager();
    private volatile AccessToken currentAccessToken;

    LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /** Forgets the token of the last login. */
    public void logOut() {
        // Only clears this manager's token; Facebook's logOut also clears the current AccessToken
        // and Profile.
        currentAccessToken = null;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return onLoginResult(resultCode, data, callback);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first");
        }
        Intent intent = new Intent(ACTION_LOGIN)
                .putExtra(EXTRA_APP_ID, FacebookSdk.getApplicationId())
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK && token != null) {
            currentAccessToken = new AccessToken(token, data.getStringExtra(EXTRA_GRAPH_DOMAIN));
            callback.onSuccess(new LoginResult(currentAccessToken));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("the login screen answered without an access token"));
        }
        return true;
    }
}
