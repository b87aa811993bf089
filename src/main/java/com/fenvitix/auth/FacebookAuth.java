/*
 * Runs Facebook login and logout through the Facebook SDK's LoginManager and turns each outcome
 * into a plugin result for the IT callback bridge. login first clears any existing session and
 * builds the permission list. It then parks an activity-result handler in
 * FacebookLifeCycleObserver's queue, so the login activity's result reaches this login's
 * CallbackManager, registers success, cancel and error callbacks, and starts the login UI. Success
 * sends the access token and configured app id on observer 106. Failures go through notifyError,
 * which sends them to observer 101, or wraps them as plugin results on 106 when the extra JSON
 * asks for errors to be handled internally.
 */
package com.fenvitix.auth;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenvitix.FacebookLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.common.FacebookUtil;
import com.fenvitix.core.INTLMethodID;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuth implements AuthInterface {
    // login report 类型
    private final String FACEBOOK_LOGIN_REPORT_TYPE = "FacebookAuth";
    /**
     * Boolean key read from params.extra_json_; its value decides which observer notifyError
     * reports failures to.
     */
    private final String HANDLE_ERROR_INTERNALLY =  "handleErrorInternally";

    /**
     * Initializing FacebookUtil here sets the SDK up before the first login call uses
     * LoginManager.
     */
    public FacebookAuth(String seq_id) {
        INTLLog.i("[ " + seq_id + "] Facebook Login initialize start");
        FacebookUtil.initialize(seq_id);
    }


    /**
     * @param permissions normal, can be null.
     * @description 弹出Facebook登陆界面
     */
    @Override
    public void login(final INTLBaseParams params, String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_ +
                ", login with permissions : " + permissions + ", extra : " + params.extra_json_);
        // Read once and captured by every callback below, so all error paths of this login use the
        // same routing.
        final boolean handleErrorInternally = IT.getJsonBoolean(params.extra_json_, HANDLE_ERROR_INTERNALLY);

        try {
            // Logging out first means login starts without a cached session. If it throws, a 1501
            // error is reported and login returns before any callback is registered.
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
            handleWebViewError(params, e.getMessage(), handleErrorInternally);
            return;
        }

        List<String> permissionList = new ArrayList<String>();
        if (EmptyUtils.isNonEmpty(permissions)) {
            // Splits on commas and the whitespace around them, e.g. " email , user_friends " gives
            // ["email", "user_friends"].
            Collections.addAll(permissionList, permissions.trim().split("\\s*,\\s*"));
        }
        // Also reached when splitting leaves nothing, e.g. permissions "," splits to an empty
        // array, so the defaults below are used.
        if (permissionList.size() == 0) {
            // email and public_profile permission by default
            permissionList.add("email");
            permissionList.add("public_profile");
        }
        INTLLog.i("[ " + params.seq_id_ + " ] facebook permission list : " + Arrays.deepToString(permissionList.toArray()));

        // A new CallbackManager per login; only the handler queued below forwards activity results
        // to it.
        final CallbackManager callbackManager = CallbackManager.Factory.create();

        // The handler is stored under one fixed key, so a newer login replaces it. It removes
        // itself after the first activity result or on destroy.
        FacebookLifeCycleObserver.mActivityMessageQueue.put(FacebookLifeCycleObserver.FACEBOOK_LOGIN_CALLBACK, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                INTLLog.i("[ " + params.seq_id_ + " ] onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                callbackManager.onActivityResult(requestCode, resultCode, data);
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(FacebookLifeCycleObserver.FACEBOOK_LOGIN_CALLBACK);
            }

            @Override
            public void onDestroy() {
                INTLLog.i("[ " + params.seq_id_ + " ] onDestroy");
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(FacebookLifeCycleObserver.FACEBOOK_LOGIN_CALLBACK);
            }
        });

        // Callbacks are bound to this login's callbackManager, so only results passed through the
        // queued handler reach them.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        INTLLog.i("[ " + params.seq_id_ + " ] onSuccess");
                        notifyLoginParams(params.seq_id_, params.method_id_, loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        INTLLog.i("[ " + params.seq_id_ + " ] onCancel");
                        // Cancellation is reported with code 2 and third code 2.
                        INTLAuthResult authResult = new INTLAuthResult(params.method_id_, 2, 2, "Cancelled");
                        notifyError(authResult, params.seq_id_, handleErrorInternally);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        INTLLog.w("[ " + params.seq_id_ + " ] onError,  msg : " + error.getMessage());
                        // SDK errors use code 9999 with third code -1 and the SDK's message.
                        INTLAuthResult authResult = new INTLAuthResult(params.method_id_, 9999, "facebook error occur", -1, error.getMessage());
                        notifyError(authResult, params.seq_id_, handleErrorInternally);
                    }
                });
        try {
            // A failure to start the login UI is reported with third code 11 instead of -1.
            LoginManager.getInstance().logInWithReadPermissions(INTLSDK.getActivity(), permissionList);
        }catch (Exception e) {
            INTLLog.w("[ " + params.seq_id_ + " ] logInWithReadPermissions error, message : " + e.getMessage());
            INTLAuthResult authResult = new INTLAuthResult(params.method_id_, 9999, "facebook error occur", 11, e.getMessage());
            notifyError(authResult, params.seq_id_, handleErrorInternally);
        }
        // 仅用于打点 ：login
        IT.reportLog(FACEBOOK_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    /**
     * Builds a 1501 error, used as both code and third code, for a failing LoginManager.logOut,
     * and routes it like any other error.
     */
    private void handleWebViewError(INTLBaseParams params, String msg, boolean handleError) {
        INTLAuthResult authResult = new INTLAuthResult(params.method_id_, 1501,
                "facebook error occur", 1501, msg);
        notifyError(authResult, params.seq_id_, handleError);
    }

    @Override
    public void logout(final INTLBaseParams params) {
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
            // Passing false sends logout failures to observer 101, whatever the login's extra JSON
            // said.
            handleWebViewError(params, e.getMessage(), false);
            return;
        }

        INTLLog.i("[ " + params.seq_id_ + " ] logout success");
        INTLResult intlResult = new INTLResult(INTLMethodID.INTL_METHOD_ID_AUTH_LOGOUT, 0);
        IT.onPluginRetCallback(105, intlResult, params.seq_id_);
    }

    @Override
    public int getAuthOverTime() {
        INTLLog.i("getAuthOverTime from channel faceBook");
        // Delegates to INTLAuth using the Facebook package name, with the config default as the
        // fallback.
        return INTLAuth.getPluginAuthOverTime(FacebookUtil.FACEBOOK_PACKAGE_NAME, INTLConfig.DEFAULT_AUTH_OVERTIME);
    }

    /**
     * plugin_data_ becomes JSON with "access_token" and "app_id", the app id coming from config
     * with "" as default. On a JSONException plugin_data_ stays unset, but the result is still
     * sent on 106.
     */
    private void notifyLoginParams(String seq_id, int methodID, AccessToken accessToken){
        INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(methodID);
        pluginResult.channel_ = FacebookUtil.FACEBOOK_CHANNEL;
        pluginResult.channelid_ = FacebookUtil.FACEBOOK_CHANNELID;
        JSONObject jsonObject = new JSONObject();
        try {
            String fb_app_id = INTLConfig.getConfig(FacebookUtil.FACEBOOK_APP_ID, "");
            jsonObject.put("access_token", accessToken.getToken());
            jsonObject.put("app_id", fb_app_id);
            pluginResult.plugin_data_ = jsonObject.toString();
        }catch (JSONException e) {
            INTLLog.w("[ " + seq_id + " ] login json op error: " + e.getMessage());
        }
        INTLLog.i("[ " + seq_id + " ] methodID : " + methodID + ", pluginResult : " + pluginResult.toString() + ", graph domain : " + accessToken.getGraphDomain());
        IT.onPluginRetCallback(106, pluginResult, seq_id);
    }

    private void notifyError(INTLAuthResult intlAuthResult, String seq_id, boolean handleError) {
        // Without internal handling the raw auth result goes to observer 101.
        if(!handleError) {
            IT.onPluginRetCallback(101, intlAuthResult, seq_id);
            return;
        }

        try {
            // With internal handling the error is converted to JSON and rebuilt as a
            // Facebook-tagged plugin result on 106. A conversion failure is only logged, so no
            // callback fires.
            JSONObject resultJson = intlAuthResult.toJSONObject();
            INTLAuthPluginResult authPluginResult = new INTLAuthPluginResult(resultJson);
            authPluginResult.channel_ = FacebookUtil.FACEBOOK_CHANNEL;
            authPluginResult.channelid_ = FacebookUtil.FACEBOOK_CHANNELID;
            IT.onPluginRetCallback(106, authPluginResult, seq_id);
        }catch (JSONException e) {
            INTLLog.w("[ " + seq_id + " ] notifyError JSON parse error: " + e.getMessage());
        }
    }

}
