// Stand-in for the AppsFlyer SDK's AppsFlyerLib: keeps the dev key and settings it is started with
// and each event, customer user id and uninstall token the app gives it (see
// com.fenvitix.stub.SdkCalls). stop() holds collection until it is resumed; the AppsFlyer id of
// this install is made once, from the time and a random number.
package com.appsflyer;

import android.content.Context;

import com.fenvitix.stub.SdkCalls;

import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static AppsFlyerLib instance;

    private String devKey;
    private boolean debugLog;
    private boolean anonymizeUser;
    private boolean collectAndroidId = true;
    private boolean collectImei = true;
    private boolean stopped;
    private String appsFlyerUid;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    /**
     * The conversion listener is ignored and never called here; AppsFlyer's init reports the
     * install's attribution to it.
     */
    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
        return this;
    }

    public void setDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void anonymizeUser(boolean enabled) {
        anonymizeUser = enabled;
    }

    public void setCollectAndroidID(boolean enabled) {
        collectAndroidId = enabled;
    }

    public void setCollectIMEI(boolean enabled) {
        collectImei = enabled;
    }

    public void setCustomerUserId(String id) {
        SdkCalls.keep("AppsFlyer.setCustomerUserId", id);
    }

    public void updateServerUninstallToken(Context context, String token) {
        SdkCalls.keep("AppsFlyer.updateServerUninstallToken", token);
    }

    /**
     * Fixed text, not AppsFlyer's real version number.
     */
    public String getSdkVersion() {
        return "stand-in";
    }

    public synchronized boolean isStopped() {
        return stopped;
    }

    public void start(Context context) {
        SdkCalls.keep("AppsFlyer.start", devKey, debugLog, anonymizeUser, collectAndroidId, collectImei);
    }

    public void stop(boolean shouldStop, Context context) {
        synchronized (this) {
            stopped = shouldStop;
        }
        SdkCalls.keep("AppsFlyer.stop", shouldStop);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (isStopped()) {
            return;
        }
        SdkCalls.keep("AppsFlyer.logEvent", eventName, eventValues);
    }

    public synchronized String getAppsFlyerUID(Context context) {
        if (appsFlyerUid == null) {
            appsFlyerUid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
        }
        return appsFlyerUid;
    }
}
