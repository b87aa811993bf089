/*
 * Sends analytics events and revenue to Firebase Analytics and fetches Firebase's app instance ID
 * and installation ID. init gets the Firebase instance from the application context of the
 * activity cached by INTLSDK, then starts both ID fetches. reportEvent and reportRevenue copy the
 * string parameters into a Bundle and log them under the event name. If the name is empty, they
 * use a default name. Each ID is cached in a field that a task callback fills later. Its getter
 * returns whatever is cached and starts a new fetch when the cache is empty.
 */
package com.fenvitix.analytics;

import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalytics implements AnalyticsInterface {

    /**
     * Static, so one Firebase instance is shared by every object of this class. It stays null
     * until init runs, and both report methods check it before logging.
     */
    public static com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;

    private static final String DEFAULT_EVENT_NAME = "default_event";

    /**
     * Written only by the completion callback in getInstanceIdAsync, on success. It stays null
     * until the first fetch finishes.
     */
    private String mInstanceId;

    @Override
    public void init() {
        INTLLog.i("Firebase Report init start");
        // INTLSDK.initialize must have cached an activity first, because getActivity returns that
        // cached activity without a fallback.
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(INTLSDK.getActivity().getApplicationContext());
        // Both fetches start here so the IDs may already be cached by the time callers ask for
        // them.
        getInstanceIdAsync();
        getInstallationIdAsync();
        IT.reportPlugin("INTLFirebase", "1.16.02.404", "Firebase", "20.1.1", "");
    }

    @Override
    public void onLoginNotify(INTLAuthResult authResult) {

    }

    @Override
    public void onLogoutNotify() {

    }

    @Override
    public void reportEvent(String from, String eventName, HashMap<String, String> eventParams, String extraJsonStr) {

        INTLLog.i("["+from+"] reportEvent eventName : "+eventName+", params : "+(eventParams != null ? eventParams.toString() : "NULL")+" extraJson : "+extraJsonStr);
        // A null or empty name is logged and replaced with "default_event", so logEvent still
        // receives a name.
        if(!EmptyUtils.isNonEmpty(eventName)){
            INTLLog.e("eventName is null");
            eventName = DEFAULT_EVENT_NAME;
        }

        Bundle params = new Bundle();
        // A null map gives an empty Bundle. Otherwise each entry is stored as a string, keeping
        // the caller's key.
        if(eventParams != null){
            for (Map.Entry<String, String> entry : eventParams.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }

        // Without init the call is dropped with an error log (reportRevenue does the same).
        if(mFirebaseAnalytics == null){
            INTLLog.e("Firebase cannot reportEvent, init first please");
        }else{
            mFirebaseAnalytics.logEvent(eventName, params);
        }
    }

    @Override
    public void reportRevenue(String from, String eventName, String currency, String priceString, HashMap<String, String> eventParams, String extraJsonStr) {

        INTLLog.i("["+from+"] reportRevenue eventName : "+eventName+", params : "+(eventParams != null ? eventParams.toString() : "NULL")+" extraJson : "+extraJsonStr);
        // Same fallback to "default_event" as reportEvent.
        if(!EmptyUtils.isNonEmpty(eventName)){
            INTLLog.e("eventName is null");
            eventName = DEFAULT_EVENT_NAME;
        }

        Bundle params = new Bundle();
        if(eventParams != null){
            for (Map.Entry<String, String> entry : eventParams.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }

        // Written after the caller's params, so these two keys override any same-named entries in
        // eventParams. A price that does not parse as a double is logged and left out.
        params.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.CURRENCY, currency);
        try {
            // For example, a priceString of "4.99" is stored as the double 4.99 under VALUE. A
            // null priceString makes parseDouble throw NullPointerException, which the catch below
            // also handles.
            params.putDouble(com.google.firebase.analytics.FirebaseAnalytics.Param.VALUE,Double.parseDouble(priceString));
        } catch (NumberFormatException | NullPointerException e) {
            INTLLog.e("invalid price : " + priceString);
        }
        if(mFirebaseAnalytics == null){
            INTLLog.e("Firebase cannot reportRevenue, init first please");
        }else{
            mFirebaseAnalytics.logEvent(eventName, params);
        }
    }


    /**
     * Returns the cached ID right away. When the cache is empty, it starts a refetch whose result
     * only arrives later through the callback, so this call still returns null or empty.
     */
    public String getInstanceID(String from) {
        if(EmptyUtils.isEmpty(mInstanceId)){
            getInstanceIdAsync();
        }
        INTLLog.i("[ "+from+"] INTLFirebase getInstanceID is: "+mInstanceId);
        return mInstanceId;
    }

    /**
     * Dereferences mFirebaseAnalytics, so it needs init to have run first. It is called from init
     * and from getInstanceID.
     */
    private void getInstanceIdAsync() {
        mFirebaseAnalytics.getAppInstanceId()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            mInstanceId = task.getResult();
                        } else {
                            INTLLog.e("Firebase: Unable to get Instance ID");
                        }
                    }
                });

    }

    private String  mInstallationId;

    /**
     * Same pattern as getInstanceID: the fetch is asynchronous, so the
     * first call can return null.
     */
    public String getInstallationID(String from) {
        if(EmptyUtils.isEmpty(mInstallationId)){
            getInstallationIdAsync();
        }
        INTLLog.i("[ "+from+"] INTLFirebase getInstallationID is: "+mInstallationId);
        return mInstallationId;
    }

    private void getInstallationIdAsync() {
        // Uses FirebaseInstallations directly, so unlike the instance-ID fetch it does not go
        // through mFirebaseAnalytics.
        FirebaseInstallations.getInstance().getId()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            mInstallationId = task.getResult();
                        } else {
                            INTLLog.e("Firebase: Unable to get Installation ID");
                        }
                    }
                });
    }
}
