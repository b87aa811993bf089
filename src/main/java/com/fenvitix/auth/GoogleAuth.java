/*
 * Signs users in and out with Google Sign-In and reports outcomes through the IT callback bridge.
 * The constructor builds a single GoogleSignInClient from the configured client key, requesting
 * either an ID token or, when OAuth2 is configured, a server auth code. login checks Play
 * services, then, like autoLogin, stores its params in mParams and calls signIn. signIn answers
 * the auto-login method id from the cached auth result, and otherwise tries a silent sign-in
 * before falling back to the interactive sign-in activity. That activity's result returns through
 * a handler queued in GoogleLifeCycleObserver. An account reaching handleSignInSuccess produces
 * token JSON on observer 106, while error results go to observerID, which logout switches from 101
 * to 105 and signIn resets.
 */
package com.fenvitix.auth;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fenvitix.GoogleLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.core.INTLMethodID;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.auth.AutoLoginInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAuth implements AuthInterface, AutoLoginInterface {
    private static final String GOOGLE_USE_OAUTH2_ANDROID = "GOOGLE_USE_OAUTH2_ANDROID";
    /**
     * Status code that handleSignInFailed treats as a cancellation rather than an error.
     */
    private static final int GOOGLE_SIGN_IN_CANCEL_CODE = 12501; // 用户取消登录
    /**
     * Request code passed to startActivityForResult; the queued handler ignores results carrying
     * any other code.
     */
    private static final int GOOGLE_SIGN_IN_REQUEST_CODE = 9001;
    private static final String GOOGLE_LOGOUT_NEED_CONNECT = "GOOGLE_LOGOUT_NEED_CONNECT";
    private static final String GOOGLE_EVERY_LOGIN_CHOICE_USER = "GOOGLE_EVERY_LOGIN_CHOICE_USER";
    /**
     * Channel id stamped on every plugin result this class sends.
     */
    private static final int INTL_GOOGLE_CHANNELID = 6;
    public static final String INTL_GOOGLE_PLUGIN = "INTLGoogle";
    public static final String INTL_GOOGLE_CHANNEL = "Google";
    private static final String INTL_GOOGLE_CLIENT_KEY = "GOOGLE_CLIENT_KEY_ANDROID";
    /**
     * Built only in the constructor; stays null when no activity existed then or when building the
     * options threw.
     */
    private GoogleSignInClient mGoogleAuthApiClient;
    public static final String GOOGLE_PACKAGE_NAME = "com.google.android.gms";
    // login report 类型
    private final String INTL_GOOGLE_LOGIN_REPORT_TYPE = "GoogleAuth";

    public static final String GOOGLE_PLAY_SERVICES_VERSION = "auth:16.0.1" + "games:16.0.0";

    /**
     * for callback
     */
    int observerID = 101;
    /**
     * Set in the constructor from config; decides whether handleSignInSuccess requires a server
     * auth code or an ID token.
     */
    private boolean useAuth2 = false;
    /**
     * Shared with the asynchronous callbacks, which read method_id_ and seq_id_ from this field
     * when they fire, not when the call started.
     */
    private INTLBaseParams mParams = new INTLBaseParams();

    public GoogleAuth(String seq_id) {
        INTLLog.i("[ " + seq_id + " ] google Login init start");
        // Without an activity the client is not created, and only the init report below runs.
        if (INTLSDK.getActivity() != null) {
            try {
                GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestId().requestProfile().requestEmail();
                String clientAppKey = INTLConfig.getConfig(INTL_GOOGLE_CLIENT_KEY, "");
                useAuth2 = INTLConfig.getConfig(GOOGLE_USE_OAUTH2_ANDROID, false);
                // With an empty key neither token is requested, so a later sign-in fails the token
                // check in handleSignInSuccess with code 13.
                if (EmptyUtils.isEmpty(clientAppKey)) {
                    INTLLog.i("[ " + seq_id + " ] config : " + INTL_GOOGLE_CLIENT_KEY + " is empty");
                } else {
                    // The true flag asks Google to force a refresh-token-capable code on each
                    // request.
                    if (useAuth2) {
                        // If you need request server auth code
                        builder.requestServerAuthCode(clientAppKey, true);
                    } else {
                        // default do not use oauth 2 ,get idToken
                        builder.requestIdToken(clientAppKey);
                    }
                }
                GoogleSignInOptions gso = builder.build();
                // The application context is used so the client does not hold on to the activity.
                mGoogleAuthApiClient = GoogleSignIn.getClient(INTLSDK.getActivity().getApplicationContext(), gso);
            }catch (Exception e) {
                INTLLog.i("[ " + seq_id + " ] gms build api failed : " +  e.getMessage());
            }
        } else {
            INTLLog.i("[ " + seq_id + " ] must execute INTLSDK.initialize() first !!!");
        }
        // 仅用于打点 ：init
        IT.reportPlugin(INTL_GOOGLE_PLUGIN, "1.16.02.001", INTL_GOOGLE_CHANNEL,GOOGLE_PLAY_SERVICES_VERSION ,seq_id );
    }


    @Override
    public void login(INTLBaseParams params, String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ] Google login is start");
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int playStatus = googleApiAvailability.isGooglePlayServicesAvailable(INTLSDK.getActivity().getApplicationContext());
        // Any non-SUCCESS status ends login with code 9999, the status as third code and Google's
        // error string, before mParams is replaced.
        if (playStatus != ConnectionResult.SUCCESS) {
            INTLLog.i("[ " + params.seq_id_ + " ] GoogleApiAvailability : " + playStatus);
            INTLAuthResult intlAuthResult = new INTLAuthResult(params.method_id_, 9999);
            intlAuthResult.third_code_ = playStatus;
            intlAuthResult.third_msg_ = GoogleApiAvailability.getInstance().getErrorString(playStatus);
            IT.onPluginRetCallback(101, intlAuthResult, params.seq_id_);
            return;
        }

        mParams = params;
        INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_ +
                ", login with permissions : " + permissions + ", extra : " + params.extra_json_);

        signIn();
    }

    public void signIn() {

        INTLLog.i("[ " + mParams.seq_id_ + " ] google auth connected，start silentSignIn login... ");
        // Resetting to 101 undoes a previous logout's switch to 105, so errors from this sign-in
        // go to 101 again.
        observerID = 101;

        // For the auto-login method id no Google call is made: the cached channel_info_ from
        // INTLAuth.getAuthResult() is sent back as plugin data on 106.
        if (mParams.method_id_ == INTLMethodID.INTL_METHOD_ID_AUTH_AUTOLOGIN) {
            INTLLog.i("[ " + mParams.seq_id_ + " ] google auth connected，mActionFlag is autoLogin");
            INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(mParams.method_id_);
            INTLAuthResult authResult = INTLAuth.getAuthResult();
            pluginResult.channel_ = INTL_GOOGLE_CHANNEL;
            pluginResult.channelid_ = INTL_GOOGLE_CHANNELID;
            pluginResult.plugin_data_ = authResult.channel_info_;
            IT.onPluginRetCallback(106, pluginResult, mParams.seq_id_);
        } else {
            // A logout method id arriving here is handled as a sign-out, with no login attempt.
            if (mParams.method_id_ == INTLMethodID.INTL_METHOD_ID_AUTH_LOGOUT) {
                INTLLog.i("[ " + mParams.seq_id_ + " ] google auth connected，mActionFlag is logout");
                googleLogout(mParams.seq_id_);
                return;
            }
            // 每次登录都让用户重新选择账号
            if (INTLConfig.getConfig(GOOGLE_EVERY_LOGIN_CHOICE_USER, false)) {
                // Signing out drops the cached account so the user is asked to choose again. The
                // signOut task is not awaited before silentSignIn starts.
                mGoogleAuthApiClient.signOut();
            }
            // Any ApiException from the silent attempt, whatever its status code, switches to the
            // interactive flow in handleSilentSignFailed.
            Task<GoogleSignInAccount> task = mGoogleAuthApiClient.silentSignIn();
            task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    try {
                        GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
                        handleSignInSuccess(signInAccount, mParams.seq_id_);
                    }catch (ApiException e) {
                        handleSilentSignFailed(mParams.seq_id_);
                    }
                }
            });
        }
    }

    @Override
    public void autoLogin(INTLBaseParams params, String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ] Google autoLogin in plugin");

        mParams = params;
        signIn();
    }

    /**
     * Reports INTLResult(107, 0) on observer 105 only once the signOut task completes, or
     * INTLResult(107, 3, 3, message) there when the task failed.
     */
    public void googleLogout(final String seq_id) {
        INTLLog.i("[ " + seq_id + " ] google signOut");
        mGoogleAuthApiClient.signOut()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        INTLLog.i("[ " + seq_id + " ] sign out result : " + task.isSuccessful());
                        if (!task.isSuccessful()) {
                            INTLResult intlResult = new INTLResult(INTLMethodID.INTL_METHOD_ID_AUTH_LOGOUT, 3, 3, "google sign out error : " + task.getException().getMessage());
                            IT.onPluginRetCallback(105, intlResult, seq_id);
                            return;
                        }
                        // 终结流程
                        INTLLog.i("[ " + seq_id + " ] logout success");
                        INTLResult intlResult = new INTLResult(INTLMethodID.INTL_METHOD_ID_AUTH_LOGOUT, 0);
                        IT.onPluginRetCallback(105, intlResult, seq_id);
                    }
                });
    }

    @Override
    public void logout(final INTLBaseParams params) {
        // Until the next sign-in, handleSignInSuccess and handleSignInFailed report their error
        // results on observer 105 instead of 101.
        observerID = 105;

        try {
            // if connection
            if (GoogleSignIn.getLastSignedInAccount(INTLSDK.getActivity().getApplicationContext()) != null) {
                INTLLog.i("[  " + params.seq_id_ + " ] isConnected when logout");
                // In debug builds access is also revoked, without waiting for that task before
                // signing out.
                if (IT.isDebug()) {
                    INTLLog.i("[ " + params.seq_id_ + " ] you are in DEBUG mode, revoke google access !");
                    mGoogleAuthApiClient.revokeAccess();
                }
                googleLogout(params.seq_id_);
            } else {
                INTLLog.i("[  " + params.seq_id_ + " ] don not connected when logout");
                // 无论如何终结流程
                INTLLog.i("[ " + params.seq_id_ + " ] logout success directly");
                INTLResult intlResult = new INTLResult(INTLMethodID.INTL_METHOD_ID_AUTH_LOGOUT, 0);
                IT.onPluginRetCallback(105, intlResult, params.seq_id_);
            }
        } catch (Exception e) {
            // Any exception here, e.g. from a missing activity or client, is reported on 105 as
            // code 3 with third code 3.
            INTLLog.i("[ " + params.seq_id_ + " ] google sign out error : " + e.getMessage());
            INTLResult intlResult = new INTLResult(INTLMethodID.INTL_METHOD_ID_AUTH_LOGOUT, 3, 3, "google sign out error : " + e.getMessage());
            IT.onPluginRetCallback(105, intlResult, params.seq_id_);
        }
        // 仅用于打点 ：logout
        IT.reportLog(INTL_GOOGLE_LOGIN_REPORT_TYPE, params.seq_id_);
    }


    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel google");
        // Delegates to INTLAuth using the Play services package name, with the config default as
        // the fallback.
        return INTLAuth.getPluginAuthOverTime(GOOGLE_PACKAGE_NAME, INTLConfig.DEFAULT_AUTH_OVERTIME);
    }


    /**
     * Checks run in order: a null account fails with code 3 and third code -1; then, depending on
     * useAuth2, an empty server auth code or an empty ID token fails with code 13. These failures
     * go to observerID, and only a passing account yields the plugin result on 106.
     */
    private void handleSignInSuccess(GoogleSignInAccount signInAccount, String seq_id) {
        INTLLog.i("[ " + seq_id + " ] in handleConnectSuccess");
        if (signInAccount == null) {
            INTLLog.i("[ " + seq_id + " ] GoogleSignInAccount is null");
            INTLAuthResult authResult = new INTLAuthResult(mParams.method_id_, 3, -1, "GoogleSignInAccount is null");
            IT.onPluginRetCallback(observerID, authResult, seq_id);
            return;
        }

        if (useAuth2) {
            if (EmptyUtils.isEmpty(signInAccount.getServerAuthCode())) {
                INTLLog.i("[ " + seq_id + " ] server auth code is empty, please check your "+ INTL_GOOGLE_CLIENT_KEY + " config");
                INTLAuthResult authResult = new INTLAuthResult(mParams.method_id_, 13, 13, "server auth code is empty, please check your "+ INTL_GOOGLE_CLIENT_KEY + " config");
                IT.onPluginRetCallback(observerID, authResult, seq_id);
                return;
            }
        }else {
            if (EmptyUtils.isEmpty(signInAccount.getIdToken())) {
                INTLLog.i("[ " + seq_id + " ] idToken is empty, please check your "+ INTL_GOOGLE_CLIENT_KEY + "and " + GOOGLE_USE_OAUTH2_ANDROID + " config");
                INTLAuthResult authResult = new INTLAuthResult(mParams.method_id_, 13, 13, "idToken is empty, please check your "+ INTL_GOOGLE_CLIENT_KEY + "and " + GOOGLE_USE_OAUTH2_ANDROID + " config");
                IT.onPluginRetCallback(observerID, authResult, seq_id);
                return;
            }
        }


        // Both "code" and "id_token" are written, but only the token requested in the constructor
        // was checked above. "app_id" is the configured client key.
        INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(mParams.method_id_);
        pluginResult.channel_ = INTL_GOOGLE_CHANNEL;
        pluginResult.channelid_ = INTL_GOOGLE_CHANNELID;
        JSONObject jsonObject = new JSONObject();
        try {
            String googleAppId = INTLConfig.getConfig(INTL_GOOGLE_CLIENT_KEY, "");
            jsonObject.put("code", signInAccount.getServerAuthCode());
            jsonObject.put("id_token", signInAccount.getIdToken());
            jsonObject.put("app_id", googleAppId);
            pluginResult.plugin_data_ = jsonObject.toString();
        } catch (JSONException e) {
            INTLLog.i(" json op error : " + e.getMessage());
        }

        INTLLog.i("[ " + seq_id + " ] display name : " + signInAccount.getDisplayName() + ", email : " + signInAccount.getEmail());
        INTLLog.i("[ " + seq_id + " ] pluginResult : " + pluginResult.toString());
        // Success always uses observer 106, regardless of observerID.
        IT.onPluginRetCallback(106, pluginResult, seq_id);
    }


    private void handleSignInFailed(Task<GoogleSignInAccount> task, ApiException e, String seq_id) {
        // Cancellation is either a cancelled task or status 12501; both report code 2 with the
        // status code as third code. Any other status is reported as 9999 with Google's message.
        if (task.isCanceled() || e.getStatusCode() == GOOGLE_SIGN_IN_CANCEL_CODE) {
            INTLLog.i("[ " + seq_id + " ] handleConnectFailed cancel, status code : " + e.getStatusCode() + ", status message : " + e.getMessage());
            INTLAuthResult intlAuthResult = new INTLAuthResult(mParams.method_id_, 2, e.getStatusCode(), "Cancelled");
            IT.onPluginRetCallback(observerID, intlAuthResult, seq_id);
        } else {
            INTLLog.i("[ " + seq_id + " ] handleConnectFailed error, status code : " + e.getStatusCode() + ", status message : " + e.getMessage());
            INTLAuthResult intlAuthResult = new INTLAuthResult(mParams.method_id_, 9999, e.getStatusCode(), e.getMessage());
            IT.onPluginRetCallback(observerID, intlAuthResult, seq_id);

        }
    }

    private void handleSilentSignFailed(final String seqID) {
        INTLLog.i("[ " + seqID + " ] in handleSilentSignFailed");
        // The handler is queued before the activity starts so the result cannot arrive unhandled.
        // It removes itself only after processing request code 9001, so results with other codes
        // leave it in place.
        GoogleLifeCycleObserver.mActivityMessageQueue.put(GoogleLifeCycleObserver.GOOGLE_LOGIN_CALLBACK, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                INTLLog.i("[ " + seqID + "] onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);
                if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    try {
                        GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
                        handleSignInSuccess(signInAccount, seqID);
                    }catch (ApiException e) {
                        handleSignInFailed(task, e, seqID);
                    }
                    GoogleLifeCycleObserver.mActivityMessageQueue.delete(GoogleLifeCycleObserver.GOOGLE_LOGIN_CALLBACK);
                }
            }
        });

        Intent signInIntent = mGoogleAuthApiClient.getSignInIntent();
        // Launched from the current activity; its result returns through GoogleLifeCycleObserver
        // to the handler queued above.
        INTLSDK.getActivity().startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE);
    }

}
