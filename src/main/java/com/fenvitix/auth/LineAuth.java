/*
 * Connects the generic auth interface to the LINE SDK for login, logout and the auth timeout. The
 * constructor makes sure LineUtil has built its shared LineApiClient and keeps a copy of it. Login
 * checks the OS gate and the client, then registers an activity-result handler in
 * LineLifeCycleObserver's queue, builds the scope list and starts LINE's login activity. The
 * registered handler later turns the LineLoginResult into a success or error result for
 * IT.onPluginRetCallback. Logout runs the client's logout on a new thread, so its result also
 * arrives asynchronously.
 */
package com.fenvitix.auth;

import android.content.Intent;
import android.os.Build;

import com.fenvitix.LineLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.common.LineUtil;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class LineAuth implements AuthInterface {

    private final String LINE_LOGIN_REPORT_TYPE = "LineLogin";
    /**
     * The same value is passed to startActivityForResult and compared in the handler's
     * onActivityResult; the handler ignores results with any other request code, so both uses must
     * stay equal.
     */
    private final int LINE_LOGIN_REQUEST_CODE = 14;
    /**
     * Stays null when LineUtil could not build a client (no activity or empty LINE_CHANNEL_ID);
     * login and logout then report the 17/13 configuration error instead of calling LINE.
     */
    private LineApiClient lineApiClient;

    /**
     * LineUtil.initialize builds the static client only while it is null, so several LineAuth
     * instances share one client. The copy is taken only here, so a client built after this
     * constructor runs is not seen by this instance.
     */
    public LineAuth(String seqID) {
        INTLLog.i("[ " + seqID + "] LineLogin initialize start ");
        if (lineApiClient == null) {
            LineUtil.initialize(seqID);
            lineApiClient = LineUtil.lineApiClient;
        }
    }

    @Override
    public void login(final INTLBaseParams params, String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_ + ", Line login with permissions : " + permissions + ", extra : " + params.extra_json_);

        // The OS check runs only when LINE_CHECK_SDK_VERSION_ENABLE is on. Below JELLY_BEAN_MR1
        // login ends at once with 7/-1, before the handler is registered, no intent is started and
        // reportLog is not reached.
        if (LineUtil.checkSDKVersionIsEnable()) {
            INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 1 ");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                INTLLog.w("[ " + params.seq_id_ + " ] line login need android os >= 4.2 !");
                INTLAuthResult result = new INTLAuthResult(params.method_id_, 7, -1);
                result.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                result.channel_ = LineUtil.INTL_LINE_CHANNEL;
                IT.onPluginRetCallback(101, result, params.seq_id_);
                return;
            }
        } else
            INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 0 ");

        /* 檢查lineApiClient是否初始化成功 */
        if (lineApiClient == null) {
            INTLAuthResult result = new INTLAuthResult(params.method_id_, 17, 13,
                    "make sure LINE_CHANNEL_ID in 'assets/INTLConfig.ini'"
            );
            result.channel_ = LineUtil.INTL_LINE_CHANNEL;
            result.channelid_ = LineUtil.INTL_LINE_CHANNELID;
            IT.onPluginRetCallback(101, result, params.seq_id_);
            return;
        }

        /*login結果回調設定*/
        setLineLoginCallback(params.seq_id_, params.method_id_);

        List<Scope> permissionScope = new ArrayList<>();
        // An empty permissions string falls back to the default pair of PROFILE and OPENID_CONNECT
        // scopes.
        if (EmptyUtils.isEmpty(permissions)) {
            permissionScope.add(Scope.PROFILE);
            permissionScope.add(Scope.OPENID_CONNECT);
        } else {
            // The string is split on commas with no trimming, so "profile,openid" becomes
            // ["profile", "openid"] before Scope.convertToScopeList. If the conversion throws,
            // login ends with 1000/1000 carrying the exception message, and no intent is started.
            String[] permission_Array = permissions.split(",");
            ArrayList<String> permissionList = new ArrayList<>();
            Collections.addAll(permissionList, permission_Array);
            try {
                permissionScope = Scope.convertToScopeList(permissionList);
            } catch (Exception e) {
                INTLLog.e("[ " + params.seq_id_ + " ] catch exception : " + e.getMessage());
                INTLAuthResult result = new INTLAuthResult(params.method_id_, 1000, 1000,
                        "catch exception : " + e.getMessage());
                result.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                result.channel_ = LineUtil.INTL_LINE_CHANNEL;
                IT.onPluginRetCallback(101, result, params.seq_id_);
                return;
            }
        }

        try {

            // An exception while building the params, creating the intent or starting the activity
            // is caught below and reported as 9999 with 1000 and the exception message.
            LineAuthenticationParams.Builder params_builder = new LineAuthenticationParams.Builder().scopes(permissionScope);
            INTLLog.i("[ " + params.seq_id_ + " ] lineLogin with permission : " + Arrays.deepToString(permissionScope.toArray()));
            // The channel ID is read again from config here. INTLSDK.getActivity() both creates
            // the intent and launches it, so the result comes back to that activity.
            Intent loginIntent = LineLoginApi.getLoginIntent(INTLSDK.getActivity(), LineUtil.getLineChannelID(), params_builder.build());//發出line login intent
            INTLSDK.getActivity().startActivityForResult(loginIntent, LINE_LOGIN_REQUEST_CODE);
        } catch (Exception e) {
            INTLLog.e("[ " + params.seq_id_ + " ] loginWithPermissions error, Exception : " + e.getMessage());
            INTLAuthResult result = new INTLAuthResult(params.method_id_, 9999,
                    "line error occur",
                    1000, e.getMessage());
            result.channel_ = LineUtil.INTL_LINE_CHANNEL;
            result.channelid_ = LineUtil.INTL_LINE_CHANNELID;
            IT.onPluginRetCallback(101, result, params.seq_id_);
        }
        // Runs after a launched intent and after the caught launch exception, but not after the
        // earlier returns.
        IT.reportLog(LINE_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    @Override
    public void logout(final INTLBaseParams params) {
        // Applies the same OS gate and null-client check as login, but reports through 105 with a
        // plain INTLResult rather than an INTLAuthResult.
        if (LineUtil.checkSDKVersionIsEnable()) {
            INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 1 ");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                INTLLog.i("[ " + params.seq_id_ + " ] line login need android os >= 4.2 !");
                IT.onPluginRetCallback(105, new INTLResult(params.method_id_, 7, -1), params.seq_id_);
                return;
            }
        } else
            INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 0 ");

        if (lineApiClient == null) {
            IT.onPluginRetCallback(105, new INTLResult(params.method_id_, 17, 13,
                    "make sure LINE_CHANNEL_ID in 'assets/INTLConfig.ini'"), params.seq_id_);
            return;
        }

        // LineApiClient.logout runs off the calling thread. The success result (code 0) is sent
        // from the worker thread once logout returns, so the caller gets it after logout() itself
        // has already returned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LineApiClient lineApiClient_ = lineApiClient;
                lineApiClient_.logout();
                IT.onPluginRetCallback(105, new INTLResult(params.method_id_, 0), params.seq_id_);
                INTLLog.i("[ " + params.seq_id_ + " ] Line logout success");
            }
        }).start();
    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel line");
        // Looks up the timeout under the LINE app's package name and passes
        // INTLConfig.DEFAULT_AUTH_OVERTIME as the fallback.
        return INTLAuth.getPluginAuthOverTime("jp.naver.line.android", INTLConfig.DEFAULT_AUTH_OVERTIME);
    }

    /**
     * Stores an IActivityEventHandler under LINE_LOGIN_CALLBACK. seqID and methodId are captured,
     * so the result is tagged with the login call that registered the handler.
     */
    private void setLineLoginCallback(final String seqID, final int methodId) {
        INTLLog.i("[ " + seqID + " ] setLineLoginCallback is start");
        LineLifeCycleObserver.mActivityMessageQueue.put(LineLifeCycleObserver.LINE_LOGIN_CALLBACK, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                INTLLog.i("[ " + seqID + " ] setLineLoginCallback onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);

                // The entry is deleted before the result is read, so one launched login is
                // answered only once. Results with other request codes leave the handler in place.
                if (requestCode == LINE_LOGIN_REQUEST_CODE) {
                    LineLifeCycleObserver.mActivityMessageQueue.delete(LineLifeCycleObserver.LINE_LOGIN_CALLBACK);
                    LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                    INTLLog.i("[ " + seqID + " ] result.getResponseCode() : " + result.getResponseCode());

                    // SUCCESS sends 106 with plugin_data_ holding JSON with only the access token,
                    // e.g. {"access_token":"<token>"}. CANCEL sends 2, and every other response
                    // code sends 9999; both pass the response code's ordinal as the second code.
                    switch (result.getResponseCode()) {
                        case SUCCESS:
                            INTLAuthPluginResult authPluginResult = new INTLAuthPluginResult(methodId);
                            authPluginResult.channel_ = LineUtil.INTL_LINE_CHANNEL;
                            authPluginResult.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                            JSONObject jsonObject = new JSONObject();
                            // Login success
                            try {
                                // If reading the credential or token, or building the JSON,
                                // throws, a 1000/1000 error goes out through 101 and break skips
                                // the 106 success call below.
                                jsonObject.put("access_token", result.getLineCredential().getAccessToken().getTokenString());
                                authPluginResult.plugin_data_ = jsonObject.toString();
                            } catch (Exception e) {
                                INTLLog.e("[ " + seqID + " ] catch exception : " + e.getMessage());
                                INTLAuthResult authResult = new INTLAuthResult(methodId, 1000, 1000,
                                        "catch excption : " + e.getMessage());
                                authResult.channel_ = LineUtil.INTL_LINE_CHANNEL;
                                authResult.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                                IT.onPluginRetCallback(101, authResult, seqID);
                                break;
                            }
                            INTLLog.i("[ " + seqID + " ] pluginResult = " + authPluginResult.toString());
                            IT.onPluginRetCallback(106, authPluginResult, seqID);

                            break;

                        case CANCEL:
                            // Login canceled by user.
                            INTLLog.i("[ " + seqID + " ] Line Login Cancel by user");
                            // The ordinal follows the declaration order of the LINE SDK's
                            // response-code enum, so it changes if that enum is reordered.
                            INTLAuthResult authResultCancel = new INTLAuthResult(methodId, 2, result.getResponseCode().ordinal(),
                                    "line login canceled ");
                            authResultCancel.channel_ = LineUtil.INTL_LINE_CHANNEL;
                            authResultCancel.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                            IT.onPluginRetCallback(101, authResultCancel, seqID);

                            break;

                        default:
                            // Login failed due to other error.
                            INTLLog.i("[ " + seqID + " ] An authentication agent error occurred.");
                            INTLAuthResult authResultAutioExcept = new INTLAuthResult(methodId, 9999, result.getResponseCode().ordinal(),
                                    "An authentication agent error occurred. ");
                            authResultAutioExcept.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                            authResultAutioExcept.channel_ = LineUtil.INTL_LINE_CHANNEL;
                            IT.onPluginRetCallback(101, authResultAutioExcept, seqID);

                    }
                }
            }

            @Override
            public void onDestroy() {
                INTLLog.i("[ " + seqID + " ] setLineLoginCallback onDestroy");
                LineLifeCycleObserver.mActivityMessageQueue.delete(LineLifeCycleObserver.LINE_LOGIN_CALLBACK);
            }
        });
    }
}
