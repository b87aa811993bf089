/*
 * Connects the crash interface to Firebase Crashlytics. initCrash fetches a FirebaseAnalytics
 * instance once and sets the user id from the logged-in openid. Logs and custom keys go straight
 * to FirebaseCrashlytics, and reportException turns the given name, message, stack and extra map
 * into one recorded Exception.
 */
package com.fenvitix.crash;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.core.crash.CrashInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.HashMap;
import java.util.Map;

public class FirebaseCrash implements CrashInterface {

    /**
     * Set only by the first initCrash call; later calls reuse it.
     */
    private FirebaseAnalytics mCrashlytics;
    /**
     * Last id given to setCrashUserId, reapplied before each recorded exception.
     */
    private String mUserId;
    final int FIREBASE_LOG_LEVEL_MIN = 0;
    final int FIREBASE_LOG_LEVEL_MAX = 5;

    @Override
    public void initCrash() {
        INTLLog.i("Firebase crash init");
        if (mCrashlytics == null) {
            mCrashlytics = FirebaseAnalytics.getInstance(INTLSDK.getActivity());
        } else {
            INTLLog.e("Firebase crash init failed for mCrashlytics is null");
        }
        setCrashUserId(getOpenId());
        IT.reportPlugin("INTLFirebase","1.16.02.404","Firebase_Crashlytics", "18.2.12","");
    }

    @Override
    public void logCrashInfo(int level, String tag, String log) {
        // The level is only written into the text and does not filter anything, so every call is
        // logged, e.g. level=3, tag=Net, log=timeout.
        String logInfo = new StringBuffer().append("level=").append(level).append(", tag=").append(tag).append(", log=").append(log).toString();
        INTLLog.i("Firebase logInfo: " + " " + logInfo);
        FirebaseCrashlytics.getInstance().log(logInfo);
    }

    @Override
    public void setCrashUserValue(String key, String value) {
        // An empty or null key is skipped and only logged locally.
        if (EmptyUtils.isNonEmpty(key)) {
            INTLLog.i("Firebase crash setVule (" + key + ", " + value + ")");
            FirebaseCrashlytics.getInstance().setCustomKey(key, value);
        } else {
            INTLLog.i("Firebase crash setVule failed, key is null");
        }
    }

    @Override
    public void setCrashUserId(String userId) {
        String theUserId = userId;
        // Null becomes an empty string before it is stored and sent.
        if (theUserId == null) {
            theUserId = "";
        }
        mUserId = theUserId;
        FirebaseCrashlytics.getInstance().setUserId(theUserId);
        INTLLog.i("Firebase userID is: " + theUserId);
    }

    /**
     * Falls back to an empty string rather than Unknown when there is no auth result or its openid
     * is empty.
     */
    private String getOpenId() {
        String openId = "";
        INTLAuthResult authResult = INTLAuth.getAuthResult();
        if (authResult != null && EmptyUtils.isNonEmpty(authResult.openid_)) {
            openId = authResult.openid_;
        }
        INTLLog.i("Firebase get OpenId : " + openId);
        return openId;
    }

    @Override
    public void reportException(int exType, String errorName, String errorMsg, String errorStack,
                                HashMap<String, String> mapData) {
        INTLLog.i("not support reportException");
        // Extra map entries are copied into a Bundle so IT.bundleToJson can render them. A null
        // map gives an empty bundle, which is still converted.
        Bundle mBundle = new Bundle();
        if (mapData != null) {
            for (Map.Entry<String, String> entry : mapData.entrySet()) {
                mBundle.putString(entry.getKey(),entry.getValue());
            }
        }
        String extraInfoJson = IT.bundleToJson(mBundle);
        INTLLog.i("Firebase reportException extraInfoJson: " + extraInfoJson);
        String exceptionContent = "exceptionName:"+ errorName + " exceptionMsg:"+errorMsg + " extraInfo:"+extraInfoJson;

        INTLLog.i("Firebase reportException exceptionContent: " + exceptionContent);
        // The stack text travels as the message of the cause, so it shows as text. The new
        // Exception's own frames point to this method.
        Exception exception = new Exception(exceptionContent,new Throwable(errorStack));
        // Only a non-empty stored id is reapplied.
        if(null != mUserId && !mUserId.isEmpty()) {
            FirebaseCrashlytics.getInstance().setUserId(mUserId);
        }
        FirebaseCrashlytics.getInstance().recordException(exception);
    }
}
